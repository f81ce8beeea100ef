/*
 * Builds a layer chain inside a temporary home, imports it, then runs ResetUserLibrary and
 * inspects the user libraries and the LayerProject .classpath it leaves. setUp writes the
 * Layer.xml files for ext and prj and the prj binaries. It also zips three units (a solution, a
 * plugin and an extension) under WEB-INF/layers. The first test checks that there is one library
 * per layer or unit, their order in .classpath and the jars each holds. The second removes one
 * required prj jar and expects the reset to throw.
 */
package dravedor.gdt.actions;

import static dravedor.erp.TestHome.write;
import static dravedor.erp.TestHome.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dravedor.erp.TestHome;
import dravedor.erp.framework.core.FrameworkManager;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.exception.ERPException;
import dravedor.gdt.TestEclipse;
import dravedor.gdt.core.IDEProjectManager;
import dravedor.gdt.core.IDEProjectManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.internal.core.JavaModelManager;
import org.eclipse.jdt.internal.core.UserLibraryManager;
import org.junit.Before;
import org.junit.Test;

/**
 * Chain sys (Source) -> app -> plg -> ext -> prj (Package), the Package solution demo.crm, plugin
 * pack and extension demo.crm; a stale user library "old" referenced from .classpath.
 */
@SuppressWarnings("restriction")
public class ResetUserLibraryTest {

	/**
	 * WEB-INF of the server project, where the Package layers and the zipped units are written.
	 */
	private File webInf;
	private File layerProject;
	/**
	 * Read after each reset to see which user libraries exist and which entries they hold.
	 */
	private UserLibraryManager libraries = JavaModelManager.getUserLibraryManager();

	@Before
	public void setUp() throws Exception {
		TestEclipse.start();
		File home = TestHome.create();
		webInf = new File(home, "Project/Server/DravedorERP/WEB-INF");
		layerProject = new File(home, "Project/Server/LayerProject");
		// Empty files are enough, because only the paths of the jars are checked, never their
		// content.
		write(new File(layerProject, "layers/sys/binary/lib/sys-lib.jar"), "");
		// ext and prj are both declared with Package deployment, unlike the Source layer sys.
		write(new File(webInf, "layers/ext/Layer.xml"), "<Layer name=\"ext\" version=\"1.0\" lowerLayer=\"plg\" upperLayer=\"prj\" deploymentMode=\"Package\"/>");
		write(new File(webInf, "layers/prj/Layer.xml"), "<Layer name=\"prj\" version=\"1.0\" lowerLayer=\"ext\" upperLayer=\"Dravedor_ERP_No_More_Layer\" deploymentMode=\"Package\"/>");
		// prj needs layer_prj.jar with its -source and -javadoc variants; the second test shows
		// that losing one of them makes the reset fail.
		for (String jar : new String[] { "layer_prj.jar", "layer_prj-source.jar", "layer_prj-javadoc.jar", "lib/prj-lib.jar" }) {
			write(new File(webInf, "layers/prj/binary/" + jar), "");
		}
		// The extension repeats demo.crm.jar, so the test can tell its copy apart from the
		// solution's.
		unit("app/demo.crm.app", "<Application name=\"demo.crm\" version=\"1.0\"/>", "demo.crm.jar", "demo.crm-source.jar", "lib/crm-lib.jar");
		unit("plg/pack.plugin", "<ApplicationPlugin id=\"1\" name=\"pack\" version=\"1.0\" solutionName=\"demo.crm\"/>", "pack.plugin.jar", "lib/pack-lib.jar");
		unit("ext/demo.crm.app.ext", "<ApplicationExtension solutionName=\"demo.crm\" version=\"1.0\"/>", "demo.crm.jar", "lib/ext-lib.jar");
		FrameworkManager.registerObjects();
		ObjectContainer.registerInstance(IDEProjectManager.class, new IDEProjectManagerImpl());
		TestEclipse.run(new ImportProject());
	}

	/**
	 * Writes the config XML under a name taken from its root element, puts each jar under binary/,
	 * and zips the directory to layers/<path>. For "<Application name=..." the substring from
	 * index 1 to the first space is "Application", giving Application.xml.
	 */
	private void unit(String path, String config, String... jars) throws Exception {
		// A separate temp directory keeps the unit's loose files out of the home; only the zip
		// lands there.
		File unit = Files.createTempDirectory("gdt-unit").toFile();
		write(new File(unit, config.substring(1, config.indexOf(' ')) + ".xml"), config);
		for (String jar : jars) {
			write(new File(unit, "binary/" + jar), "");
		}
		zip(unit, new File(webInf, "layers/" + path));
	}

	@Test
	public void rebuildsOneLibraryPerUnitFromTheRootUp() throws Exception {
		// A stale library that .classpath references; afterwards the library names must be exactly
		// the five built ones, so old has to be gone.
		libraries.setUserLibrary("old", new IClasspathEntry[0], false);
		String framework = "<classpathentry kind=\"lib\" path=\"/lib/dravedor-erp.jar\"/>";
		write(new File(layerProject, ".classpath"), "<classpath><classpathentry kind=\"src\" path=\"src\"/>" + framework
				+ "<classpathentry kind=\"con\" path=\"org.eclipse.jdt.USER_LIBRARY/old\"/></classpath>");

		assertEquals(Arrays.asList("重置用户库成功"), TestEclipse.run(new ResetUserLibrary()));
		// The order runs from sys at the root up to prj. Layers give layer_<name> and units give
		// <kind>_<name>, e.g. the plugin pack becomes plg_pack.
		List<String> order = Arrays.asList("layer_sys", "app_demo.crm", "plg_pack", "ext_demo.crm", "layer_prj");
		assertEquals(new TreeSet<String>(order), new TreeSet<String>(Arrays.asList(libraries.getUserLibraryNames())));
		String classpath = new String(Files.readAllBytes(new File(layerProject, ".classpath").toPath()), "UTF-8");
		List<String> references = new ArrayList<String>();
		// Splitting on the container prefix leaves the text before the first reference in part 0,
		// hence subList from 1. Each later part begins with a library name that ends at the
		// closing quote, e.g. layer_sys"/>... yields layer_sys.
		for (String part : classpath.split("org.eclipse.jdt.USER_LIBRARY/")) {
			references.add(part.substring(0, part.indexOf('"')));
		}
		assertEquals(order, references.subList(1, references.size()));
		assertTrue(classpath.contains(framework));

		// sys is a Source layer, so its library points into LayerProject itself and holds only the
		// lib jar found there.
		assertEquals(Arrays.asList("layers/sys/binary/lib/sys-lib.jar"), paths("layer_sys", layerProject));
		File prj = new File(webInf, "layers/prj/binary");
		assertEquals(Arrays.asList("layer_prj.jar", "layer_prj-source.jar", "layer_prj-javadoc.jar", "lib/prj-lib.jar"), paths("layer_prj", prj));
		// The first entry is the layer jar, and the -source jar is attached to it as its source.
		assertEquals(prj + "/layer_prj-source.jar", libraries.getUserLibrary("layer_prj").getEntries()[0].getSourceAttachmentPath().toOSString());
		// Unit libraries point at jars under provided_lib/<kind>/<name> in LayerProject, not into
		// the zips.
		File crm = new File(layerProject, "provided_lib/app/demo.crm");
		assertEquals(Arrays.asList("demo.crm.jar", "lib/crm-lib.jar"), paths("app_demo.crm", crm));
		assertEquals(crm + "/demo.crm-source.jar", libraries.getUserLibrary("app_demo.crm").getEntries()[0].getSourceAttachmentPath().toOSString());
		assertEquals(Arrays.asList("pack.plugin.jar", "lib/pack-lib.jar"), paths("plg_pack", new File(layerProject, "provided_lib/plg/pack")));
		// the extension's copy no longer replaces the solution's of the same name
		assertEquals(Arrays.asList("demo.crm.jar", "lib/ext-lib.jar"), paths("ext_demo.crm", new File(layerProject, "provided_lib/ext/demo.crm")));
		// The jar must exist as a real file in provided_lib, not only as a path in a library
		// entry.
		assertTrue(new File(crm, "lib/crm-lib.jar").exists());
	}

	@Test
	public void requiresTheThreeJarsOfAPackageLayer() throws Exception {
		// With the javadoc jar gone, the reset must throw an ERPException whose message names prj.
		new File(webInf, "layers/prj/binary/layer_prj-javadoc.jar").delete();
		try {
			TestEclipse.run(new ResetUserLibrary());
			// Reached only if no exception was thrown.
			fail();
		} catch (ERPException e) {
			assertEquals("解析方案文件错误：prj", e.getMessage());
		}
	}

	/** The library's jars relative to dir. */
	private List<String> paths(String library, File dir) {
		List<String> paths = new ArrayList<String>();
		// Built from the absolute OS path, so makeRelativeTo strips it from the entry paths; e.g.
		// .../binary/lib/prj-lib.jar becomes lib/prj-lib.jar.
		IPath base = org.eclipse.core.runtime.Path.fromOSString(dir.getAbsolutePath());
		for (IClasspathEntry entry : libraries.getUserLibrary(library).getEntries()) {
			paths.add(entry.getPath().makeRelativeTo(base).toString());
		}
		return paths;
	}

}
