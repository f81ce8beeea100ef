/*
 * Starts the plain test home in embedded Tomcat and checks which /resource paths SysDefaultServlet
 * answers. Without a session it serves only paths that match a pattern in its static ignorePaths
 * list. With a signed-in session it serves files from the session's data area folder under the
 * container's resource folder.
 */
package dravedor.erp.framework.core;

import static org.junit.Assert.assertEquals;

import dravedor.erp.TestHome;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SysDefaultServletTest {

    private WebTestSupport server;

    @Before
    public void start() throws Exception {
        server = new WebTestSupport(TestHome.create());
        // One file is written into the dev data area folder and one into a public folder beside
        // it.
        TestHome.write(new File(server.containerDir(), "resource/dev/a.txt"), "dev file");
        TestHome.write(new File(server.containerDir(), "resource/public/p.txt"), "public file");
    }

    @After
    public void stop() throws Exception {
        // ignorePaths is static and shared, so the patterns a test adds are removed before the
        // server stops.
        SysDefaultServlet.ignorePaths.clear();
        server.stop();
    }

    @Test
    public void servesDataAreaResourcesOnlyAfterSignIn() throws Exception {
        int port = server.port;
        // Without a cookie both paths get 403 until the public pattern is added.
        assertEquals("403:", WebTestSupport.get(port, "/resource/a.txt", null));
        assertEquals("403:", WebTestSupport.get(port, "/resource/public/p.txt", null));
        SysDefaultServlet.ignorePaths.add("/resource/public/.*");
        assertEquals("200:public file", WebTestSupport.get(port, "/resource/public/p.txt", null));

        String cookie = server.login("admin", "admin");
        // After sign-in with data area dev, /resource/a.txt maps to resource/dev/a.txt. Naming dev
        // in sysDataArea gives the same file, while another area or a path outside /resource gives
        // 500.
        assertEquals("200:dev file", WebTestSupport.get(port, "/resource/a.txt", cookie));
        assertEquals("200:dev file", WebTestSupport.get(port, "/resource/a.txt?sysDataArea=dev", cookie));
        assertEquals("500:", WebTestSupport.get(port, "/resource/a.txt?sysDataArea=other", cookie));
        assertEquals("500:", WebTestSupport.get(port, "/dev/a.txt", cookie));
    }
}
