/*
 * Base event type. Subclasses must pass a non-null source, because EventObject rejects null.
 */
package dravedor.erp.framework.event;

import java.util.EventObject;

/**
 * 应用事件基类
 */
public abstract class ApplicationEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public ApplicationEvent(Object source) {
        super(source);
    }
}
