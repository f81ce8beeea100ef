/*
 * Tests the layer manager and the solution, plugin and extension managers on the UnitFixture home.
 * Before each test the framework objects are registered, binaries loaded and CALLS emptied. One
 * test drives every unit through registerObjects, initializeLayers and destroyLayers. It checks
 * the order of calls and the frontend folders copied to and removed from the client layers
 * directory. The other test checks the errors for duplicate, unknown and not yet initialized
 * units.
 */
package dravedor.erp.framework.core;

import static org.junit.Assert.*;

import dravedor.erp.framework.core.extension.SolutionExtensionManager;
import dravedor.erp.framework.core.extension.SolutionExtensionManagerImpl;
import dravedor.erp.framework.core.plugin.SolutionPluginManager;
import dravedor.erp.framework.core.solution.SolutionManager;
import dravedor.erp.framework.exception.ERPException;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class UnitManagersTest {

    private File client;

    @Before
    public void start() throws Exception {
        client = new File(UnitFixture.create(), "Project/Client/DravedorERP/layers");
        FrameworkManager.registerObjects();
        new DravedorBinaryLoaderImpl().loadBinarys();
        UnitFixture.CALLS.clear();
    }

    @Test
    public void layersDriveEveryUnitAndItsFrontend() {
        LayerManager layers = new LayerManagerImpl();
        // prj is the current layer because it is the top of the fixture's chain.
        assertEquals("prj", layers.getCurrentLayer().getLayerName());
        layers.registerObjects();
        layers.initializeLayers();
        assertTrue(UnitFixture.CALLS.containsAll(Arrays.asList("app.registerObjects", "demo.registerObjects",
                "pack.registerObjects", "ext.registerObjects", "app.initialize", "demo.initialize", "pack.initialize", "ext.initialize")));
        // The unit of the lower app layer registers before the extension in ext.
        assertTrue(UnitFixture.CALLS.indexOf("app.registerObjects") < UnitFixture.CALLS.indexOf("ext.registerObjects"));
        // Frontend files land in <layer>/<solution> under the client folder, and plugins one level
        // deeper under their own name.
        assertTrue(new File(client, "app/dravedor.demo/index.html").exists());
        assertTrue(new File(client, "plg/dravedor.demo/pack/index.html").exists());
        assertTrue(new File(client, "ext/dravedor.demo/index.html").exists());
        // The solution object is defined by the same loader that ClassLoaderManager returns for
        // the solution's name.
        assertSame(ObjectContainer.getInstance(SolutionManager.class).getSolution("dravedor.demo").getClass().getClassLoader(),
                ObjectContainer.getInstance(ClassLoaderManager.class).getSolutionClassLoader("dravedor.demo"));

        UnitFixture.CALLS.clear();
        layers.destroyLayers();
        // Destruction starts with ext, the reverse of registration; the order of the other units
        // is not checked.
        assertEquals(Arrays.asList("ext.destroy"), UnitFixture.CALLS.subList(0, 1));
        assertTrue(UnitFixture.CALLS.containsAll(Arrays.asList("app.destroy", "demo.destroy", "pack.destroy")));
        assertFalse(new File(client, "app/dravedor.demo").exists());
        assertFalse(new File(client, "plg/dravedor.demo/pack").exists());
        assertFalse(new File(client, "ext/dravedor.demo").exists());
    }

    @Test
    public void duplicateAndUnknownUnits() {
        SolutionManager solutions = ObjectContainer.getInstance(SolutionManager.class);
        SolutionPluginManager plugins = ObjectContainer.getInstance(SolutionPluginManager.class);
        solutions.registerObjects();
        plugins.registerObjects();
        // Each expected error is matched by a fragment of its message.
        expectError(() -> solutions.registerObjects("dravedor.demo"), "重复");
        expectError(() -> solutions.initialize("no.such"), "不存在");
        expectError(() -> solutions.destroy("no.such"), "不存在");
        expectError(() -> plugins.registerObjects("pack"), "重复");
        // Destroying an unknown plugin returns without an error, whereas the solution manager
        // throws for an unknown name.
        plugins.destroy("nosuch");
        SolutionExtensionManager extensions = new SolutionExtensionManagerImpl();
        // A new extension manager refuses registration until initialize has run; after that call
        // the extension is found.
        expectError(() -> extensions.registerObjects("dravedor.demo"), "未初始化");
        extensions.initialize();
        assertNotNull(extensions.getSolutionExtension("dravedor.demo"));
    }

    /**
     * Fails the test if the call returns normally; exceptions other than ERPException are not
     * caught here.
     */
    private static void expectError(Runnable call, String message) {
        try {
            call.run();
            fail(message);
        } catch (ERPException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }
}
