/*
 * Lifecycle contract for installing and tearing down the web entry points.
 */
package dravedor.erp.framework.spring;

/**
 * ERP Web应用的Web入口：请求过滤器、WebSocket端点与服务Servlet
 */
public interface WebManager {

    void initialize();

    void destroy();
}
