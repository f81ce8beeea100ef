/*
 * Event whose source is a fixed string and which carries no other payload.
 */
package dravedor.erp.framework.event;

/**
 * 服务器停止事件
 */
public class ServerStoppedEvent extends ApplicationEvent {
    private static final long serialVersionUID = 1L;

    public ServerStoppedEvent() {
        super("DravedorERP");
    }
}
