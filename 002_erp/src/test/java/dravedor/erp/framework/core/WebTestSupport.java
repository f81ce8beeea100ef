/*
 * Wraps one embedded Tomcat started by ERPLauncher for a home directory and gives tests HTTP and
 * web socket clients on loopback. The port is picked when the object is built, so each instance
 * starts its own server. login posts a JSON service call and turns the Set-Cookie headers into one
 * Cookie value, which get and connect send back. Client collects every text frame into a queue
 * that tests read with a five-second timeout, and stop shuts the server down.
 */
package dravedor.erp.framework.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.ContainerProvider;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;

import org.apache.catalina.startup.Tomcat;

/**
 * Runs the ERP web app of a test home in embedded Tomcat on a free port and talks to it over
 * HTTP and web sockets on loopback: sign-in through /service, GETs and sockets with the session cookie.
 */
public class WebTestSupport {

    /**
     * Format string for the user id and password; it calls login on the user session service with
     * four argument types and dev as the last argument, the data area the other tests expect.
     */
    public static final String LOGIN = "{\"classType\":\"service\",\"className\":\"dravedor.erp.framework.services.UserSessionService\","
            + "\"methodName\":\"login\",\"argType\":[\"String\",\"String\",\"Object\",\"String\"],"
            + "\"argValue\":[\"%s\",\"%s\",null,\"dev\"],\"returnType\":\"UserSession\"}";

    public final File home;
    /**
     * Field initializers run before the constructor body, so the port is chosen before Tomcat
     * starts on it.
     */
    public final int port = freePort();
    private Tomcat tomcat;

    public WebTestSupport(File home) throws Exception {
        this.home = home;
        tomcat = ERPLauncher.start(home, port);
    }

    public File containerDir() {
        return new File(home, "Project/Server/DravedorERP");
    }

    public void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    public static int freePort() {
        // Binding port 0 makes the OS pick a free port, which is read and then released when the
        // socket closes.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs in through /service; returns the Cookie header value of the new session. */
    public String login(String userId, String password) throws IOException {
        HttpURLConnection connection = open(port, "/service", null);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(String.format(LOGIN, userId, password).getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 throws with that code.
        if (connection.getResponseCode() != 200) {
            throw new IllegalStateException("login failed: " + connection.getResponseCode());
        }
        StringBuilder cookie = new StringBuilder();
        // Keeps only the name=value part of each Set-Cookie and joins the parts with "; " into one
        // Cookie header value.
        List<String> setCookies = connection.getHeaderFields().get("Set-Cookie");
        for (String setCookie : setCookies) {
            cookie.append(cookie.length() == 0 ? "" : "; ").append(setCookie.split(";")[0]);
        }
        return cookie.toString();
    }

    /** GET: status code and body ("403:" etc.). */
    public static String get(int port, String path, String cookie) throws IOException {
        HttpURLConnection connection = open(port, path, cookie);
        int status = connection.getResponseCode();
        // Error bodies are never read, so a 4xx or 5xx result is just the status and a colon, as
        // in "403:".
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null && status < 400) {
            byte[] buffer = new byte[4096];
            // Copies the body in 4096-byte chunks until read returns no more bytes.
            for (int n; (n = in.read(buffer)) > 0;) {
                body.write(buffer, 0, n);
            }
            in.close();
        }
        return status + ":" + new String(body.toByteArray(), StandardCharsets.UTF_8);
    }

    private static HttpURLConnection open(int port, String path, String cookie) throws IOException {
        // Always plain HTTP on loopback with the default GET; a null cookie sends no Cookie
        // header.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        return connection;
    }

    /** Opens a socket on /websocket_erp sending the cookie (if any) with the handshake. */
    public Client connect(final String cookie) throws Exception {
        Client client = new Client();
        // The configurator adds the cookie to the handshake request headers so the server sees the
        // signed-in session; without a cookie the socket is anonymous.
        ClientEndpointConfig config = ClientEndpointConfig.Builder.create().configurator(new ClientEndpointConfig.Configurator() {
            @Override
            public void beforeRequest(Map<String, List<String>> headers) {
                if (cookie != null) {
                    headers.put("Cookie", Collections.singletonList(cookie));
                }
            }
        }).build();
        // connectToServer returns once the handshake is done; the session is kept so tests can
        // send and close.
        client.session = ContainerProvider.getWebSocketContainer().connectToServer(client, config,
                URI.create("ws://127.0.0.1:" + port + "/websocket_erp"));
        return client;
    }

    /**
     * Endpoint for one client socket; onOpen registers a whole-text handler, so every incoming
     * message is queued in received in arrival order.
     */
    public static class Client extends Endpoint {
        public Session session;
        public final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

        @Override
        public void onOpen(Session session, EndpointConfig config) {
            session.addMessageHandler(new MessageHandler.Whole<String>() {
                @Override
                public void onMessage(String message) {
                    received.add(message);
                }
            });
        }

        /**
         * Waits up to five seconds for the next message and returns null on timeout, so a missing
         * message fails the assertion instead of hanging the test.
         */
        public String next() throws InterruptedException {
            return received.poll(5, TimeUnit.SECONDS);
        }
    }
}
