/*
 * Boots a UnitFixture home in embedded Tomcat through WebTestSupport and checks start and stop as
 * a whole. Listeners on the server started and stopped events, plus a log4j appender on the
 * Startup logger, record what happens. After start the test checks the started event, fields of
 * the first startup log line, the registerObjects and initialize calls of every unit, unit objects
 * and models in the container, and a copied frontend page. After stop it checks the stopped event,
 * the destroy calls and that LayerManager is gone.
 */
package dravedor.erp.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dravedor.erp.framework.core.solution.SolutionManager;
import dravedor.erp.framework.event.ApplicationEventHelper;
import dravedor.erp.framework.event.ApplicationListener;
import dravedor.erp.framework.event.ServerStartedEvent;
import dravedor.erp.framework.event.ServerStoppedEvent;
import dravedor.erp.gotmodel.gotnode.GOTManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class ERPServerTest {

    @Test
    public void startsAndStopsTheHomeInTomcat() throws Exception {
        // Both listeners are added before the server starts, so the started event raised inside
        // the WebTestSupport constructor is caught.
        final List<String> events = new ArrayList<String>();
        ApplicationEventHelper.addApplicationListener(new ApplicationListener<ServerStartedEvent>() {
            @Override
            public void onApplicationEvent(ServerStartedEvent event) {
                events.add("started");
            }
        });
        ApplicationEventHelper.addApplicationListener(new ApplicationListener<ServerStoppedEvent>() {
            @Override
            public void onApplicationEvent(ServerStoppedEvent event) {
                events.add("stopped");
            }
        });
        final List<String> startup = new ArrayList<String>();
        // Captures every rendered message of the Startup logger; only the first one is parsed
        // below.
        Logger.getLogger("dravedor.erp.framework.Startup").addAppender(new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                startup.add(event.getRenderedMessage());
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        });
        File home = UnitFixture.create();
        // CALLS is a static list shared by every test in the JVM; clearing it here leaves only the
        // calls made by this server's start.
        UnitFixture.CALLS.clear();

        WebTestSupport server = new WebTestSupport(home);
        assertEquals(Arrays.asList("started"), events);
        // The first startup line is split on "|": field 0 must equal the server stat id, and
        // fields 2 and 3 are expected to be 1.0 and false.
        String[] line = startup.get(0).split("\\|");
        assertEquals(ServerStat.getStat().getServerStatId(), line[0]);
        assertEquals(Arrays.asList("1.0", "false"), Arrays.asList(line[2], line[3]));
        assertTrue(UnitFixture.CALLS.containsAll(Arrays.asList("app.registerObjects", "demo.registerObjects", "pack.registerObjects",
                "ext.registerObjects", "app.initialize", "demo.initialize", "pack.initialize", "ext.initialize")));
        // The Runnable that the app solution's main class registers under its tag is in the
        // container while the server runs.
        assertNotNull(ObjectContainer.getInstance(Runnable.class, "app"));
        assertNotNull(ObjectContainer.getInstance(SolutionManager.class).getSolution(UnitFixture.SOLUTION));
        // The form id from the pack plugin's model resolves through GOTManager, so plugin models
        // are loaded on start.
        assertNotNull(ObjectContainer.getInstance(GOTManager.class).getEntity("pack.40001"));
        // The app solution's frontend page has been copied out to the client layers folder.
        assertTrue(new File(home, "Project/Client/DravedorERP/layers/app/dravedor.demo/index.html").exists());

        // Cleared again so that the destroy checks count only what stop did.
        UnitFixture.CALLS.clear();
        server.stop();
        assertEquals(Arrays.asList("started", "stopped"), events);
        assertTrue(UnitFixture.CALLS.containsAll(Arrays.asList("ext.destroy", "app.destroy", "demo.destroy", "pack.destroy")));
        // After stop the container no longer returns a LayerManager.
        assertNull(ObjectContainer.getInstance(LayerManager.class));
    }
}
