/*
 * Stores a WebSocket endpoint config on the current thread through ThreadLocalManager and reads it
 * back, so later code on the same thread can reach it.
 */
package dravedor.erp.framework.core;

import javax.websocket.EndpointConfig;

/**
 * 存储WebSocket连接相关的EndpointConfig到当前线程
 */
public class WebSocketContextHolder {
    public static void setEndpointConfig(EndpointConfig endpointConfig) {
        ThreadLocalManager.setProperty(ThreadConstants.WEB_SOCKET_CONTEXT, endpointConfig);
    }
    
    public static EndpointConfig getEndpointConfig() {
        return (EndpointConfig)ThreadLocalManager.getProperty(ThreadConstants.WEB_SOCKET_CONTEXT);
    }
}
