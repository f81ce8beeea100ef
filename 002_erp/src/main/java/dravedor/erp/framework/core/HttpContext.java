/*
 * Holds the current request for each thread so code without access to the request can reach the
 * HTTP session. Callers bind before handling a request and unbind afterwards. getSession falls
 * back to the WebSocket endpoint config when no request is bound.
 */
package dravedor.erp.framework.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.websocket.EndpointConfig;

/**
 * 当前线程的Http上下文：请求线程上为过滤器绑定的请求，WebSocket线程上为握手时放入EndpointConfig的HttpSession
 */
public class HttpContext {

    /**
     * All state is per thread; the shared instance holds none.
     */
    private static final ThreadLocal<HttpServletRequest> requests = new ThreadLocal<HttpServletRequest>();

    private static final HttpContext instance = new HttpContext();

    public static HttpContext current() {
        return instance;
    }

    public static void bind(HttpServletRequest request) {
        requests.set(request);
    }

    public static void unbind() {
        // Without this call, a thread reused from a pool would still see the previous request.
        requests.remove();
    }

    /**
     * 绑定请求的会话（不新建），否则为WebSocket握手时的会话，都没有时为null
     */
    public HttpSession getSession() {
        HttpServletRequest request = requests.get();
        if (request != null) {
            // getSession(false) returns null rather than creating a session. The WebSocket
            // fallback is not tried while a request is bound.
            return request.getSession(false);
        }
        EndpointConfig endpointConfig = WebSocketContextHolder.getEndpointConfig();
        return endpointConfig == null ? null
                : (HttpSession) endpointConfig.getUserProperties().get(HttpSession.class.getName());
    }
}
