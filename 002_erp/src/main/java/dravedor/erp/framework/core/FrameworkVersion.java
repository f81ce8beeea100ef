/*
 * Singleton that reports the framework version; getVersion returns the fixed string "1.0".
 */
package dravedor.erp.framework.core;

/**
 * 框架版本
 */
public class FrameworkVersion {

    private static final FrameworkVersion instance = new FrameworkVersion();

    public static FrameworkVersion getInstance() {
        return instance;
    }

    public String getVersion() {
        return "1.0";
    }
}
