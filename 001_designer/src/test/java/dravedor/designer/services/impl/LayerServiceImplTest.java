/*
 * Runs the layer service end to end. The test creates a Source layer on top of ext, checks its
 * directories and the layer chain, then compiles two classes, packs the layer and checks its jars
 * under WEB-INF/layers. It also checks that the project folders for the layer are removed. A
 * second layer is then packed with multiLayer, which also packs the Source layer below it. The
 * webInf field is set inside the test before assertPackage reads it.
 */
package dravedor.designer.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dravedor.designer.core.DesignerServer;
import dravedor.designer.services.LayerService;
import dravedor.erp.TestHome;
import dravedor.erp.framework.core.LayerDefination;
import dravedor.erp.framework.core.LayerDefinationManager;
import dravedor.erp.framework.core.LayerDeploymentMode;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.exception.ERPException;

import java.io.File;
import java.util.Collections;
import java.util.jar.JarFile;

import org.junit.After;
import org.junit.Test;

public class LayerServiceImplTest {
	/**
	 * Top in the prj package extends Base in the sys package, so the two classes sit in different
	 * layers. Base later turns up in the sys jar, not the prj jar.
	 */
	private static final String BASE = "package dravedor.erp.layers.sys.core; public class Base extends dravedor.erp.gotmodel.report.DravedorReport { }",
			TOP = "package dravedor.erp.layers.prj.core; public class Top extends dravedor.erp.layers.sys.core.Base { }";

	/**
	 * Root of the deployed web app's WEB-INF, under which every packed layer is expected to live.
	 */
	private File webInf;

	@After
	public void stop() {
		DesignerServer.stop();
	}

	@Test
	public void createAndPackLayers() throws Exception {
		File home = TestHome.create();
		File project = new File(home, "Project/Server/LayerProject");
		webInf = new File(home, "Project/Server/DravedorERP/WEB-INF");
		DesignerServer.start(home);
		LayerService service = ObjectContainer.getInstance(LayerService.class);
		LayerDefinationManager layers = ObjectContainer.getInstance(LayerDefinationManager.class);

		service.createLayer("prj", true);
		LayerDefination prj = layers.getCurrentLayer();
		// Joining four values with "|" checks name, version 1.0, lower layer ext (the top before
		// this call) and Source mode in one assertion.
		assertEquals("prj|1.0|ext|Source", String.join("|", prj.getLayerName(), prj.getLayerVersion(), prj.getLowerLayer(), prj.getDeploymentMode().name()));
		assertEquals(new File(project, "layers/prj"), prj.getLayerDir());
		assertTrue(new File(prj.getLayerDir(), "model/got/datadictionary/enums").isDirectory());
		assertEquals("prj", layers.getLayer("ext").getUpperLayer());
		// While prj is still a Source layer, a second createLayer is refused. The same call
		// succeeds further down once prj is packed.
		refused(() -> service.createLayer("top", true));

		// Writes both classes compiled into LayerProject/bin and the same sources under src, so
		// packing finds class files and sources for the binary, source and javadoc jars.
		TestHome.compile(new File(project, "bin"), Collections.<File>emptyList(), "dravedor.erp.layers.sys.core.Base", BASE, "dravedor.erp.layers.prj.core.Top", TOP);
		TestHome.write(new File(project, "src/dravedor/erp/layers/sys/core/Base.java"), BASE);
		TestHome.write(new File(project, "src/dravedor/erp/layers/prj/core/Top.java"), TOP);
		TestHome.write(new File(prj.getLayerDir(), "frontend/index.html"), "<html/>");
		// Packs only prj as version 1.1; multiLayer is false, so sys stays Source, as asserted
		// below.
		service.packLayer("prj", "1.1", false);
		assertPackage(layers, "prj", "1.1", "core/Top");
		assertTrue(new File(webInf, "layers/prj/model/got/datadictionary/enums").isDirectory() && new File(webInf, "layers/prj/frontend/index.html").isFile());
		// After packing, the layer folder and its source package are gone from the project. Only
		// the copy under WEB-INF remains.
		assertFalse(new File(project, "layers/prj").exists() || new File(project, "src/dravedor/erp/layers/prj").exists());
		assertEquals(LayerDeploymentMode.Source, layers.getLayer("sys").getDeploymentMode());
		// A layer that is already Package cannot be packed again.
		refused(() -> service.packLayer("prj", "1.2", false));

		// with multiLayer the Source layers below go too, the Package ones are passed by
		service.createLayer("top", true);
		service.packLayer("top", "1.2", true);
		// Top has no class of its own, so for top only the presence of the three jars is checked.
		assertPackage(layers, "top", "1.2", null);
		assertPackage(layers, "sys", "1.2", "core/Base");
		assertEquals("1.1", layers.getLayer("prj").getLayerVersion());
	}

	/**
	 * Checks that a layer is packed: Package mode, the expected version and a directory under
	 * WEB-INF/layers. Opening the three JarFiles throws if any file is missing, so their existence
	 * is checked even when cls is null. Example: prj with "core/Top" needs
	 * dravedor/erp/layers/prj/core/Top.class in layer_prj.jar, Top.java in layer_prj-source.jar
	 * and Top.html in layer_prj-javadoc.jar.
	 */
	private void assertPackage(LayerDefinationManager layers, String layerName, String version, String cls) throws Exception {
		LayerDefination layer = layers.getLayer(layerName);
		assertEquals(LayerDeploymentMode.Package, layer.getDeploymentMode());
		assertEquals(version, layer.getLayerVersion());
		assertEquals(new File(webInf, "layers/" + layerName), layer.getLayerDir());
		String binary = layer.getLayerBinaryDir() + "/layer_" + layerName;
		String path = "dravedor/erp/layers/" + layerName + "/" + cls;
		try (JarFile jar = new JarFile(binary + ".jar"); JarFile source = new JarFile(binary + "-source.jar");
				JarFile javadoc = new JarFile(binary + "-javadoc.jar")) {
			if (cls != null) {
				assertNotNull(jar.getEntry(path + ".class"));
				assertNotNull(source.getEntry(path + ".java"));
				assertNotNull(javadoc.getEntry(path + ".html"));
			}
		}
	}

	/**
	 * Passes only if the call throws ERPException. A normal return fails the test, and any other
	 * exception propagates and fails it too.
	 */
	private static void refused(Runnable call) {
		try {
			call.run();
			fail("not refused");
		} catch (ERPException e) {
		}
	}
}
