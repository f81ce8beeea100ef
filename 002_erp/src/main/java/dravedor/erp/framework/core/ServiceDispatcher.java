/*
 * Executes a Command by reflection. Argument type names are resolved to classes and the public
 * method is looked up by name and parameter types. The declared return type must match the
 * command's, and the method is invoked on a new instance made with the no-argument constructor.
 * Failures surface as ERPException.
 */
package dravedor.erp.framework.core;

import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.security.UserSession;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 服务分发：按Command的类名构造服务对象，按方法名及参数类型找到方法并调用
 */
public class ServiceDispatcher {

    public static Object callWithCommand(Command command) {
        // A null argType list means a no-argument call, and argValue is then never read.
        int count = command.argType == null ? 0 : command.argType.size();
        Class<?>[] types = new Class<?>[count];
        Object[] args = new Object[count];
        try {
            for (int i = 0; i < count; i++) {
                types[i] = getType(command.argType.get(i));
                args[i] = command.argValue.get(i);
            }
            Class<?> serviceClass = Class.forName(command.className, true, Thread.currentThread().getContextClassLoader());
            Method method = serviceClass.getMethod(command.methodName, types);
            // An exact class match is required, so a method declared to return a subclass of the
            // stated type is rejected.
            if (method.getReturnType() != getType(command.returnType)) {
                throw new ERPException(String.format("服务方法%s.%s的返回类型不是%s", command.className,
                        command.methodName, command.returnType));
            }
            return method.invoke(serviceClass.newInstance(), args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof ERPException) {
                throw (ERPException) e.getCause();
            }
            throw new ERPException("服务调用出现异常：" + command.className + "." + command.methodName, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new ERPException("无法调用服务：" + command.className + "." + command.methodName, e);
        }
    }

    /**
     * Only these four short names are recognised; any other name must be a fully qualified class
     * name, and it is loaded without running static initialisers.
     */
    private static Class<?> getType(String name) throws ClassNotFoundException {
        if ("String".equals(name)) return String.class;
        if ("Object".equals(name)) return Object.class;
        if ("UserSession".equals(name)) return UserSession.class;
        if ("void".equals(name)) return void.class;
        return Class.forName(name, false, Thread.currentThread().getContextClassLoader());
    }
}
