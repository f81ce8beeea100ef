/*
 * Covers sign-in and session handling: password and token login through LoginHelper on a test web
 * server, the H5 session manager's bookkeeping by id and type, and a Redis session store shared by
 * two servers. Refusals are expected as WARN ERPExceptions, checked through assertRefused. stop()
 * clears thread-local state and stops whichever servers a test started.
 */
package dravedor.erp.framework.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dravedor.erp.TestHome;
import dravedor.erp.framework.core.FrameworkManager;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.core.ThreadConstants;
import dravedor.erp.framework.core.ThreadLocalManager;
import dravedor.erp.framework.core.WebTestSupport;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;

public class LoginHelperTest {

    private WebTestSupport server;
    /**
     * Second server, started as a separate JVM by the Redis test only; it stays null otherwise.
     */
    private Process otherServer;

    @After
    public void stop() throws Exception {
        ThreadLocalManager.clear();
        if (otherServer != null) {
            otherServer.destroy();
            otherServer.waitFor();
        }
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void signsInByPasswordAndTokenAndSignsOut() throws Exception {
        server = new WebTestSupport(TestHome.create());
        // The session goes into the UserSessionManager kept under the last argument, "dev", and
        // becomes the thread's current session.
        UserSession session = LoginHelper.login("admin", "admin", "client", "dev");
        assertEquals("admin", session.getUserId());
        assertSame(session, UserSession.current());
        assertRefused(() -> LoginHelper.login("admin", "wrong", null, "dev"));
        // A wrong password and an unknown last argument are both refused.
        assertRefused(() -> LoginHelper.login("admin", "admin", null, "nowhere"));

        // A token login with an existing session id gives a new session, with its own id, for the
        // same user.
        UserSession byToken = LoginHelper.loginByToken(session.getUserSessionId(), null, "dev");
        assertEquals("admin", byToken.getUserId());
        assertNotEquals(session.getUserSessionId(), byToken.getUserSessionId());
        assertRefused(() -> LoginHelper.loginByToken("service_wrong", null, "dev"));
        // The overloads that take a function return what the function makes of the new session.
        assertEquals("in:admin", LoginHelper.login("admin", "admin", null, "dev", s -> "in:" + s.getUserId()));
        String tokenSessionId = LoginHelper.loginByToken(byToken.getUserSessionId(), null, "dev", s -> s.getUserSessionId());

        // logout clears the current session and unregisters only the last token session; the first
        // password session stays in the manager.
        LoginHelper.logout();
        assertNull(UserSession.current());
        UserSessionManager manager = ObjectContainer.getInstance(UserSessionManager.class, "dev");
        assertNull(manager.getSession(tokenSessionId));
        assertSame(session, manager.getSession(session.getUserSessionId()));
    }

    @Test
    public void h5SessionsAreKeptByTypeAndId() throws Exception {
        TestHome.create();
        FrameworkManager.registerObjects();
        H5SessionManagerImpl manager = new H5SessionManagerImpl();
        UserSession user = new UserSession("abc", "admin", SessionType.User);
        UserSession service = new UserSession("service_1", "admin", SessionType.Service);
        manager.registerNewSession(user);
        manager.registerNewSession(service);
        assertSame(user, manager.getSession("abc"));
        assertSame(service, manager.getSession("service_1"));
        assertEquals(1, manager.getSessions(SessionType.User).size());
        // A second session with an id that is already registered is refused.
        assertRefused(() -> manager.registerNewSession(new UserSession("abc", "other", SessionType.User)));

        // getCurrentSession reads the session id from the thread-local property; it returns the
        // service session but refuses the user one.
        ThreadLocalManager.setProperty(ThreadConstants.USER_SESSION_ID, "service_1");
        assertSame(service, manager.getCurrentSession());
        ThreadLocalManager.setProperty(ThreadConstants.USER_SESSION_ID, "abc");
        assertRefused(() -> manager.getCurrentSession());

        // removeSession answers true the first time and false once the session is already gone.
        assertTrue(manager.removeSession(user));
        assertFalse(manager.removeSession(user));
        assertNull(manager.getSession("abc"));
    }

    @Test
    public void redisSessionSignedInOnOneServerIsFoundByAnother() throws Exception {
        // The other server gets its own fixture home switched to redis, its own port and temp dir,
        // and writes its output to server.log in that home.
        File otherHome = redisHome(TestHome.create());
        int otherPort = WebTestSupport.freePort();
        File log = new File(otherHome, "server.log");
        otherServer = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--add-opens", "java.base/java.lang=ALL-UNNAMED",
                "-Djava.io.tmpdir=" + otherHome.getAbsolutePath(), "-cp", System.getProperty("java.class.path"),
                "dravedor.erp.framework.core.ERPLauncher", otherHome.getAbsolutePath(), String.valueOf(otherPort))
                .redirectErrorStream(true).redirectOutput(log).start();
        server = new WebTestSupport(redisHome(TestHome.create()));

        String cookie = server.login("admin", "admin");
        assertTrue(cookie, cookie.startsWith("SESSION="));
        // Polls up to 600 times, 100 ms apart (about a minute), until the other server accepts a
        // connection, and stops early if its process dies.
        for (int i = 0; i < 600 && otherServer.isAlive(); i++) {
            try {
                WebTestSupport.get(otherPort, "/", null);
                break;
            } catch (java.net.ConnectException e) {
                Thread.sleep(100);
            }
        }
        // Replies come back as status:body. The other server accepts the cookie made on this one,
        // and answers 403 without it.
        assertEquals("200:dev file", WebTestSupport.get(otherPort, "/resource/a.txt", cookie));
        assertEquals("403:", WebTestSupport.get(otherPort, "/resource/a.txt", null));
        UserSessionManager manager = ObjectContainer.getInstance(UserSessionManager.class, "dev");
        assertNotNull(manager.getSession(cookie.substring("SESSION=".length())));
    }

    /**
     * Swaps the session store in Dravedor.xml from memory to redis by plain text replacement, and
     * writes the resource file the other server is asked for.
     */
    private static File redisHome(File home) throws Exception {
        File container = new File(home, "Project/Server/DravedorERP");
        File config = new File(container, "WEB-INF/config/Dravedor.xml");
        FileUtils.writeStringToFile(config, FileUtils.readFileToString(config, StandardCharsets.UTF_8)
                .replace(">memory<", ">redis<"), StandardCharsets.UTF_8);
        TestHome.write(new File(container, "resource/dev/a.txt"), "dev file");
        return home;
    }

    /**
     * Passes only on an ERPException of type WARN; a normal return fails the test, and any other
     * exception propagates.
     */
    private static void assertRefused(Runnable call) {
        try {
            call.run();
            fail();
        } catch (ERPException e) {
            assertEquals(ERPExceptionType.WARN, e.getExceptionType());
        }
    }
}
