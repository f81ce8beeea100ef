package dravedor.erp.framework.core;

/**
 * 线程变量（ThreadLocalManager）中使用的属性名称
 */
public final class ThreadConstants {
    /** 本次请求的会话跟踪标识 */
    public static final String DRAVEDOR_SESSION_ID = "Dravedor_Session_Id";
    /** 后台服务会话的用户会话标识 */
    public static final String USER_SESSION_ID = "Dravedor_User_Session_Id";
    /** WebSocket连接的EndpointConfig */
    public static final String WEB_SOCKET_CONTEXT = "Dravedor_Web_Socket_Context";
}
