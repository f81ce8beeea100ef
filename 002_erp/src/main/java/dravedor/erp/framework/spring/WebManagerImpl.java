/*
 * Installs three web entry points at startup: a filter on every URL that binds the current request
 * to HttpContext, a WebSocketModel endpoint on the container's ServerContainer, and a servlet at
 * /service. The servlet parses the request body into a Command, passes it to
 * ServiceDispatcher.callWithCommand and writes the result back as JSON. initialize needs
 * ServletContextManager already in ObjectContainer and must run while the servlet context still
 * accepts new filters and servlets.
 */
package dravedor.erp.framework.spring;

import com.alibaba.fastjson.JSON;

import dravedor.erp.framework.core.Command;
import dravedor.erp.framework.core.HttpContext;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.core.ServiceDispatcher;
import dravedor.erp.framework.core.ServletContextManager;
import dravedor.erp.framework.core.ThreadLocalManager;
import dravedor.erp.framework.core.WebSocketModel;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ExceptionConstants;
import dravedor.erp.framework.exception.ExceptionPolicy;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.websocket.DeploymentException;
import javax.websocket.server.ServerContainer;

import org.apache.commons.io.IOUtils;

/**
 * 在应用启动期间加入：将请求绑定到HttpContext的过滤器、WebSocketModel端点、读取Command（JSON）并以JSON返回结果的/service
 */
public class WebManagerImpl implements WebManager {

    @Override
    public void initialize() {
        ServletContextManager servletContextManager = ObjectContainer.getInstance(ServletContextManager.class);
        ServletContext servletContext = servletContextManager.getServletContext();
        servletContextManager.addFilter("httpContextFilter", HttpContextFilter.class, null, new String[] { "/*" }, true);
        // The container publishes its ServerContainer as a context attribute under the class name;
        // a DeploymentException becomes an ERPException so startup fails.
        try {
            ((ServerContainer) servletContext.getAttribute(ServerContainer.class.getName())).addEndpoint(WebSocketModel.class);
        } catch (DeploymentException e) {
            throw new ERPException("注册WebSocket端点失败", e);
        }
        servletContext.addServlet("service", ServiceServlet.class).addMapping("/service");
    }

    /**
     * 过滤器、端点和Servlet随Web应用停止
     */
    @Override
    public void destroy() {
    }

    /**
     * 请求期间将请求绑定到HttpContext，结束时清除线程变量
     */
    public static class HttpContextFilter implements Filter {

        @Override
        public void init(FilterConfig filterConfig) {
        }

        @Override
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
                throws IOException, ServletException {
            // Binding comes before the chain and unbinding sits in finally, so a pooled thread
            // never carries this request or leftover thread-local values into the next request,
            // even when the chain throws.
            HttpContext.bind((HttpServletRequest) request);
            try {
                chain.doFilter(request, response);
            } finally {
                HttpContext.unbind();
                ThreadLocalManager.clear();
            }
        }

        @Override
        public void destroy() {
        }
    }

    /**
     * 服务调用：请求体为Command的JSON，调用出错时返回500及错误信息
     */
    public static class ServiceServlet extends HttpServlet {
        private static final long serialVersionUID = 1L;

        @Override
        protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
            // 登录以HttpSession的标识注册用户会话
            request.getSession();
            // The encoding must be set before getReader is called, or the body is decoded with the
            // container default.
            request.setCharacterEncoding("UTF-8");
            response.setContentType("application/json;charset=UTF-8");
            try {
                // Only RuntimeException is caught: a malformed body (fastjson's JSONException) or
                // a dispatch failure goes to the service exception policy and gets a 500 with its
                // message; IOException reaches the container.
                Command command = JSON.parseObject(IOUtils.toString(request.getReader()), Command.class);
                response.getWriter().write(JSON.toJSONString(ServiceDispatcher.callWithCommand(command)));
            } catch (RuntimeException e) {
                ExceptionPolicy.handleException(e, ExceptionConstants.SERVICE_EXCEPTION_POLICY);
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            }
        }
    }
}
