/*
 * Contract for the Dravedor home directory, the ERP web app directory and the configuration read
 * from that app.
 */
package dravedor.erp.framework.core;

import java.io.File;

/**
 * Dravedor运行环境：Dravedor目录、ERP Web应用目录及其配置（WEB-INF/config/Dravedor.xml）
 */
public interface DravedorEnvironment {

    Configuration getConfiguration();

    File getContainerDir();

    File getDravedorDir();
}
