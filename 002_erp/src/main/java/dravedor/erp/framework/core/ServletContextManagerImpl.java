/*
 * Wraps the ServletContext given at construction. Filters are added through servlet dynamic
 * registration, which the servlet API only allows before the context has finished initialising.
 */
package dravedor.erp.framework.core;

import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.ServletContext;

/**
 * 持有ERP Web应用的ServletContext，过滤器在应用启动期间加入
 */
public class ServletContextManagerImpl implements ServletContextManager {

    private ServletContext servletContext;

    public ServletContextManagerImpl(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    @Override
    public ServletContext getServletContext() {
        return servletContext;
    }

    @Override
    public void addFilter(String filterName, Class<? extends Filter> filterClass, EnumSet<DispatcherType> dispatcherTypes,
            String[] urlPatterns, boolean isMatchAfter) {
        // isMatchAfter true places these mappings after the mappings declared in the deployment
        // descriptor; addFilter returns null if the name is already registered.
        servletContext.addFilter(filterName, filterClass).addMappingForUrlPatterns(dispatcherTypes, isMatchAfter, urlPatterns);
    }
}
