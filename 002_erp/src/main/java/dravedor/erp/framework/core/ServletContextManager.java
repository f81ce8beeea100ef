/*
 * Access to the web application's ServletContext, plus filter registration.
 */
package dravedor.erp.framework.core;

import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.ServletContext;

/**
 * ERP Web应用的ServletContext
 */
public interface ServletContextManager {

    ServletContext getServletContext();

    void addFilter(String filterName, Class<? extends Filter> filterClass, EnumSet<DispatcherType> dispatcherTypes,
            String[] urlPatterns, boolean isMatchAfter);
}
