/*
 * Runs a test home in Tomcat with a second user added to its config and checks how the dev data
 * area's WebSocketManager routes messages. Three sockets connect, one for admin, one for bob and
 * one without a session, behind a registered model that has no connection. The test checks
 * heartbeat echo and that client text reaches the signed-in sockets. It then checks
 * MessageRun.dispatch by user, by session id and by broadcast to signed-in sockets, and that
 * closing a socket removes it from the set.
 */
package dravedor.erp.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;

import dravedor.erp.TestHome;
import dravedor.erp.framework.message.MessageObject;
import dravedor.erp.framework.message.MessageRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;


import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;

public class WebSocketModelTest {

    private WebTestSupport server;

    @After
    public void stop() throws Exception {
        server.stop();
    }

    @Test
    public void deliversToSignedInSocketsOfTheDataArea() throws Exception {
        File home = TestHome.create();
        File config = new File(home, "Project/Server/DravedorERP/WEB-INF/config/Dravedor.xml");
        String xml = FileUtils.readFileToString(config, StandardCharsets.UTF_8);
        // Inserts a property for user bob ahead of admin's by splitting at admin's property name;
        // bob then signs in with the same password as admin.
        FileUtils.writeStringToFile(config, xml.replace("user.admin\">", "user.bob\">8c6976e5b5410415bde908bd4dee15dfb167a9c873fc4bb8a81f6f2ab448a918</property>\n"
                + "<property name=\"dravedor.framework.security.user.admin\">"), StandardCharsets.UTF_8);
        server = new WebTestSupport(home);

        // a registered socket that fails to send, ahead of the others
        WebSocketManager manager = ObjectContainer.getInstance(WebSocketManager.class, "dev");
        manager.addWebSocket(new WebSocketModel());
        String adminCookie = server.login("admin", "admin");
        // Pulls the JSESSIONID value out of the cookie string so admin can be addressed by session
        // id.
        String adminSessionId = adminCookie.replaceAll(".*JSESSIONID=([^;]*).*", "$1");
        WebTestSupport.Client admin = server.connect(adminCookie);
        WebTestSupport.Client bob = server.connect(server.login("bob", "admin"));
        WebTestSupport.Client anonymous = server.connect(null);
        // Sockets register asynchronously, so this polls up to 100 times, 50 ms apart, until the
        // set holds three entries.
        for (int i = 0; i < 100 && manager.getWebSocketSet().size() < 3; i++) {
            Thread.sleep(50);
        }
        assertEquals(3, manager.getWebSocketSet().size());

        // A HeartBeat text comes back only to its sender.
        anonymous.session.getBasicRemote().sendText("HeartBeat");
        assertEquals("HeartBeat", anonymous.next());
        // Text sent by admin reaches both signed-in sockets, admin's own included, and not the
        // anonymous one.
        admin.session.getBasicRemote().sendText("hello");
        assertEquals("hello", admin.next());
        assertEquals("hello", bob.next());

        // to holds comma pairs joined by "|"; bob is reached through the pair naming him, and
        // admin through the pair carrying his real session id after one with a made-up id.
        MessageRun.dispatch(message("userSessionId,bob", false, "to bob"));
        assertEquals("to bob", JSON.parseObject(bob.next(), MessageObject.class).content);
        MessageRun.dispatch(message("other,admin|" + adminSessionId + ",admin", false, "to admin"));
        assertEquals("to admin", JSON.parseObject(admin.next(), MessageObject.class).content);
        // With broadcast set, the unknown user in to does not matter: both signed-in sockets
        // receive, the anonymous one gets nothing, and no extra copies arrive.
        MessageRun.dispatch(message("userSessionId,nobody", true, "to all"));
        assertEquals("to all", JSON.parseObject(admin.next(), MessageObject.class).content);
        assertEquals("to all", JSON.parseObject(bob.next(), MessageObject.class).content);
        assertNull(anonymous.received.poll(300, TimeUnit.MILLISECONDS));
        assertNull(admin.received.poll());
        assertNull(bob.received.poll());

        // Closing admin's socket shrinks the set to two once the server has handled the close.
        admin.session.close();
        for (int i = 0; i < 100 && manager.getWebSocketSet().size() > 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, manager.getWebSocketSet().size());
    }

    /**
     * Sets only the public fields to, broadcast and content; every other field keeps its default.
     */
    private static MessageObject message(String to, boolean broadcast, String content) {
        MessageObject message = new MessageObject();
        message.to = to;
        message.broadcast = broadcast;
        message.content = content;
        return message;
    }
}
