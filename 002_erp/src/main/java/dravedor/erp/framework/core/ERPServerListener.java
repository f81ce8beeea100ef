/*
 * Ties the ERP server's life to the web app: it starts with the ServletContext when the app starts
 * and stops when the app is destroyed.
 */
package dravedor.erp.framework.core;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * WEB-INF/web.xml注册的监听器：Web应用启动时启动ERP服务器，停止时停止
 */
public class ERPServerListener implements ServletContextListener {

    @Override
    public void contextInitialized(ServletContextEvent event) {
        ERPServer.start(event.getServletContext());
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        ERPServer.stop();
    }
}
