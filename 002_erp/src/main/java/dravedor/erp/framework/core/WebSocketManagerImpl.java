/*
 * Keeps connections in a copy-on-write set. Adding or removing while another thread iterates never
 * throws ConcurrentModificationException. Iterators see a snapshot, and duplicates under equals
 * are ignored.
 */
package dravedor.erp.framework.core;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 每个账套一个实例，保存该账套已登录用户的WebSocket连接
 */
public class WebSocketManagerImpl implements WebSocketManager {

    private Set<WebSocketModel> webSockets = new CopyOnWriteArraySet<WebSocketModel>();

    @Override
    public void addWebSocket(WebSocketModel webSocket) {
        webSockets.add(webSocket);
    }

    @Override
    public void removeWebSocket(WebSocketModel webSocket) {
        webSockets.remove(webSocket);
    }

    @Override
    public Set<WebSocketModel> getWebSocketSet() {
        // Returns the live set itself, so callers that change it change this manager's state.
        return webSockets;
    }
}
