/*
 * Add, remove and list the WebSocket connections.
 */
package dravedor.erp.framework.core;

import java.util.Set;

/**
 * 账套的WebSocket连接
 */
public interface WebSocketManager {

    void addWebSocket(WebSocketModel webSocket);

    void removeWebSocket(WebSocketModel webSocket);

    Set<WebSocketModel> getWebSocketSet();
}
