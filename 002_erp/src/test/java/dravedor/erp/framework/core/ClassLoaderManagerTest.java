/*
 * Checks how ClassLoaderManager builds class loaders from Layer.xml files. Each layer's loader has
 * the loader of its lowerLayer as parent, and the framework loader sits under the lowest layer;
 * solution, plugin and extension loaders hang below their layers. The first test writes its own
 * chain into a test home, compiles a class into a layer jar, then registers the framework objects
 * and loads binaries before it asks for loaders. The second test uses the UnitFixture home.
 * Unknown layers, classes and units are expected to fail with ERPException.
 */
package dravedor.erp.framework.core;

import static dravedor.erp.TestHome.write;
import static org.junit.Assert.*;

import dravedor.erp.TestHome;
import dravedor.erp.framework.exception.ERPException;

import java.io.File;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class ClassLoaderManagerTest {

    @Test
    public void loaderChainFollowsTheLayerFiles() throws Exception {
        File webInf = new File(TestHome.create(), "Project/Server/DravedorERP/WEB-INF");
        // Removes these layer folders from the test home, so the layers present are the ones
        // described by the Layer.xml files written below.
        for (String virtual : new String[] { "app", "plg", "ext" }) {
            FileUtils.deleteDirectory(new File(webInf, "layers/" + virtual));
        }
        // sys lives under LayerProject as a Source layer whose lowerLayer is the end marker; obj
        // and ent are Package layers under WEB-INF, linked through their lowerLayer and upperLayer
        // names.
        write(new File(webInf.getParentFile().getParentFile(), "LayerProject/layers/sys/Layer.xml"),
                "<Layer name=\"sys\" version=\"1.0\" lowerLayer=\"Dravedor_ERP_No_More_Layer\" upperLayer=\"obj\" deploymentMode=\"Source\"/>");
        write(new File(webInf, "layers/obj/Layer.xml"), "<Layer name=\"obj\" version=\"1.0\" lowerLayer=\"sys\" upperLayer=\"ent\" deploymentMode=\"Package\"/>");
        write(new File(webInf, "layers/ent/Layer.xml"), "<Layer name=\"ent\" version=\"1.0\" lowerLayer=\"obj\" upperLayer=\"Dravedor_ERP_No_More_Layer\" deploymentMode=\"Package\"/>");
        File classes = UnitFixture.tempDir();
        // Compiles a single class into obj's package and zips it as obj's layer jar, so loading
        // that class has to go through obj's loader.
        TestHome.compile(classes, Collections.<File>emptyList(), "dravedor.erp.layers.obj.Tool", "package dravedor.erp.layers.obj; public class Tool { }");
        TestHome.zip(classes, new File(webInf, "layers/obj/binary/layer_obj.jar"));
        // Registers the framework objects in the container, then loads the layer binaries; the
        // manager looked up below comes from that registration.
        FrameworkManager.registerObjects();
        new DravedorBinaryLoaderImpl().loadBinarys();

        ClassLoaderManager manager = ObjectContainer.getInstance(ClassLoaderManager.class);
        LayerClassLoader sys = manager.getLayerClassLoader("sys");
        LayerClassLoader obj = manager.getLayerClassLoader("obj");
        assertSame(manager.getFrameworkClassLoader(), sys.getParent());
        assertSame(sys, obj.getParent());
        // The current loader's parent is obj, so it is the loader of ent, the layer above obj
        // whose upperLayer is the end marker.
        assertSame(obj, manager.getCurrentLayerClassLoader().getParent());
        // Asking the current loader for the class still gives obj's loader as the defining loader,
        // because the jar sits in obj.
        assertSame(obj, manager.getCurrentLayerClassLoader().loadClass("dravedor.erp.layers.obj.Tool").getClassLoader());
        // app still gets a loader directly above the current layer, while plg has none and the
        // error message names it.
        assertSame(manager.getCurrentLayerClassLoader(), manager.getLayerClassLoader("app").getParent());
        try {
            manager.getLayerClassLoader("plg");
            fail();
        } catch (ERPException e) {
            assertTrue(e.getMessage().contains("plg"));
        }
        try {
            // A class that no layer holds surfaces as an ERPException wrapping
            // ClassNotFoundException.
            ObjectContainer.getInstance(LayerClassLocator.class).getLayerClass("dravedor.erp.layers.obj.Missing");
            fail();
        } catch (ERPException e) {
            assertTrue(e.getCause() instanceof ClassNotFoundException);
        }
    }

    @Test
    public void unitLoadersHangBelowTheirLayer() throws Exception {
        UnitFixture.create();
        FrameworkManager.registerObjects();
        ClassLoaderManager manager = ObjectContainer.getInstance(ClassLoaderManager.class);
        // The fixture solution's loader has app's loader as parent and defines the solution's main
        // class itself.
        LayerAppClassLoader solution = manager.getSolutionClassLoader(UnitFixture.SOLUTION);
        assertSame(manager.getLayerClassLoader("app"), solution.getParent());
        assertSame(solution, solution.loadClass("dravedor.demo.layers.app.core.Application").getClassLoader());
        // Plugin loaders hang under plg, the extension loader reports the solution it belongs to,
        // and ext's layer loader sits on plg.
        assertSame(manager.getLayerClassLoader("plg"), manager.getSolutionPluginClassLoader("pack").getParent());
        assertEquals(UnitFixture.SOLUTION, manager.getSolutionExtensionClassLoader(UnitFixture.SOLUTION).getAppName());
        assertSame(manager.getLayerClassLoader("plg"), manager.getLayerClassLoader("ext").getParent());
        // Each kind of unit lookup is given an unknown name containing "no", and the test checks
        // that the error message contains it.
        for (String unknown : new String[] { "solution", "plugin", "extension" }) {
            try {
                if ("solution".equals(unknown)) {
                    manager.getSolutionClassLoader("no.such");
                } else if ("plugin".equals(unknown)) {
                    manager.getSolutionPluginClassLoader("nosuch");
                } else {
                    manager.getSolutionExtensionClassLoader("no.such");
                }
                fail(unknown);
            } catch (ERPException e) {
                assertTrue(e.getMessage().contains("no"));
            }
        }
    }
}
