/*
 * Plain data holder for one service call: the class and method to call by name, argument type
 * names with their values, and the name of the return type.
 */
package dravedor.erp.framework.core;

import java.util.List;

/**
 * 服务调用命令：由ServiceDispatcher按类名、方法名及参数类型调用
 */
public class Command {
    public String classType;
    public String className;
    public String methodName;
    /** 参数类型：String、Object、UserSession，或类的全名 */
    public List<String> argType;
    public List<Object> argValue;
    /** 返回类型：同参数类型，另有void */
    public String returnType;
}
