/*
 * Static lookups: the home directory from the g3.dir system property, WEB-INF under the container
 * directory, and the debug flag from the general configuration.
 */
package dravedor.erp.framework.core;

import java.io.File;

/**
 * 框架环境：Dravedor目录由系统属性g3.dir指定，基础目录为ERP应用的WEB-INF
 */
public class FrameworkEnvironment {

    public static File getDravedorDir() {
        // If g3.dir is unset, getProperty returns null and new File(null) throws
        // NullPointerException.
        return new File(System.getProperty("g3.dir"));
    }

    public static File getBaseDir() {
        return new File(ObjectContainer.getInstance(DravedorEnvironment.class).getContainerDir(), "WEB-INF");
    }

    public static boolean isDebug() {
        // Boolean.valueOf is true only for "true" in any letter case. A missing property or any
        // other text gives false.
        return Boolean.valueOf(ObjectContainer.getInstance(DravedorEnvironment.class).getConfiguration()
                .getSection("general-configuration").getProperty("dravedor.framework.debug"));
    }
}
