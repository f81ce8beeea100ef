/*
 * Copies the handshake's HttpSession into the endpoint config's user properties, keyed by the
 * HttpSession class name, so the endpoint can read it later. When there is no session nothing is
 * stored.
 */
package dravedor.erp.framework.core;

import javax.servlet.http.HttpSession;
import javax.websocket.HandshakeResponse;
import javax.websocket.server.HandshakeRequest;
import javax.websocket.server.ServerEndpointConfig;

/**
 * 握手时将HttpSession放入EndpointConfig的用户属性，供WebSocket连接取得当前会话
 */
public class WebSocketHttpSessionConfigurator extends ServerEndpointConfig.Configurator {

    @Override
    public void modifyHandshake(ServerEndpointConfig config, HandshakeRequest request, HandshakeResponse response) {
        HttpSession httpSession = (HttpSession) request.getHttpSession();
        if (httpSession != null) {
            config.getUserProperties().put(HttpSession.class.getName(), httpSession);
        }
    }
}
