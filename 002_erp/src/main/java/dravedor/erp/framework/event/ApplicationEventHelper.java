/*
 * Keeps one static listener list for the whole process. Each published event goes synchronously to
 * every listener whose declared event type matches it.
 */
package dravedor.erp.framework.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.core.GenericTypeResolver;

/**
 * 应用事件的注册与发布：事件只发送给类型参数与之匹配的监听器
 */
public class ApplicationEventHelper {

    /**
     * CopyOnWriteArrayList lets listeners be added while a publish is iterating. That iteration
     * sees the list as it was when it started.
     */
    private static List<ApplicationListener<?>> listeners = new CopyOnWriteArrayList<ApplicationListener<?>>();

    public static void addApplicationListener(ApplicationListener<?> listener) {
        listeners.add(listener);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void publishApplicationEvent(ApplicationEvent event) {
        for (ApplicationListener listener : listeners) {
            // The event type is resolved from the generic declaration on the listener's class.
            // When the type argument cannot be resolved, the result is null and the listener
            // receives every event.
            Class<?> eventType = GenericTypeResolver.resolveTypeArgument(listener.getClass(), ApplicationListener.class);
            if (eventType == null || eventType.isInstance(event)) {
                listener.onApplicationEvent(event);
            }
        }
    }
}
