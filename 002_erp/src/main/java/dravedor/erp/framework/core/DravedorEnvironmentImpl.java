/*
 * Resolves the directories again on every call, but reads the configuration only once and keeps
 * it. Where the web app directory comes from depends on whether a ServletContextManager is
 * registered in ObjectContainer.
 */
package dravedor.erp.framework.core;

import java.io.File;

/**
 * Web容器中ERP应用目录为ServletContext的根目录，否则（如Designer）为Dravedor目录下的Project/Server/DravedorERP
 */
public class DravedorEnvironmentImpl implements DravedorEnvironment {

    private Configuration configuration;

    @Override
    public synchronized Configuration getConfiguration() {
        // The configuration is built once under the lock from the container directory at that
        // moment. Later edits to Dravedor.xml are not seen.
        if (configuration == null) {
            configuration = new Configuration(new File(getContainerDir(), "WEB-INF/config/Dravedor.xml"));
        }
        return configuration;
    }

    @Override
    public File getContainerDir() {
        ServletContextManager servletContextManager = ObjectContainer.getInstance(ServletContextManager.class);
        // With no ServletContextManager registered (null here), the app directory is derived from
        // the Dravedor home.
        if (servletContextManager != null) {
            // getRealPath("/") gives the web app root on disk.
            return new File(servletContextManager.getServletContext().getRealPath("/"));
        }
        return new File(getDravedorDir(), "Project/Server/DravedorERP");
    }

    @Override
    public File getDravedorDir() {
        return FrameworkEnvironment.getDravedorDir();
    }
}
