/*
 * Typed listener that ApplicationEventHelper calls for matching events.
 */
package dravedor.erp.framework.event;

/**
 * 应用事件监听器，只接收类型参数E的事件
 */
public interface ApplicationListener<E extends ApplicationEvent> {

    void onApplicationEvent(E event);
}
