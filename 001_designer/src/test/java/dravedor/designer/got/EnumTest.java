/*
 * Saves an Enum in sys, renames it, refuses a second Enum under the taken name, and saves the enum
 * again in a new prj layer. At each step it checks the model XML, the generated Java source and
 * the GOTManager look-ups. Finally it compiles the sys and prj sources and loads the prj class to
 * confirm that it extends the sys class and still exposes the constant values.
 */
package dravedor.designer.got;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dravedor.designer.core.DesignerContextSwitcher;
import dravedor.designer.core.DesignerServer;
import dravedor.designer.services.LayerService;
import dravedor.erp.TestHome;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;
import dravedor.erp.gotmodel.core.EntityType;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.dom4j.DocumentHelper;
import org.junit.After;
import org.junit.Test;

public class EnumTest {

	@After
	public void stop() {
		DesignerServer.stop();
	}

	@Test
	public void saveRenameAndOverrideInUpperLayer() throws Exception {
		File home = TestHome.create();
		File project = new File(home, "Project/Server/LayerProject");
		DesignerServer.start(home);
		GOTManager gotManager = ObjectContainer.getInstance(GOTManager.class);
		// Saves go to the edit layer switched here: sys, with no solution or plugin.
		ObjectContainer.getInstance(DesignerContextSwitcher.class).switchEditLayer("sys", null, null);
		String xml = "<Enum id=\"10001\" name=\"SalesStatus\" version=\"1\" createdLayer=\"sys\" modifiedLayer=\"sys\">"
				+ "<Elements><Element name=\"Open\" value=\"0\"/><Element name=\"Closed\" value=\"1\"/></Elements></Enum>";
		new Enum(EntityOperation.New, DocumentHelper.parseText(xml)).save();
		// A save writes two files, the model XML under datadictionary/enums and the Java source
		// under the layer's package path.
		String[] oldPaths = { path(project, "layers/sys/model/got/datadictionary/enums/SalesStatus.xml"),
				path(project, "src/dravedor/erp/layers/sys/enums/SalesStatus.java") };
		assertTrue(new File(oldPaths[0]).isFile() && new File(oldPaths[1]).isFile());

		// A rename is an Update with the same id 10001 and a new name. Both old files must be
		// gone, and listFilesForSVN must record each move as an "old|new" pair, XML first.
		Enum renamed = new Enum(EntityOperation.Update, DocumentHelper.parseText(xml.replace("SalesStatus", "OrderStatus")));
		renamed.save();
		String[] newPaths = { oldPaths[0].replace("SalesStatus", "OrderStatus"), oldPaths[1].replace("SalesStatus", "OrderStatus") };
		assertEquals(Arrays.asList(oldPaths[0] + "|" + newPaths[0], oldPaths[1] + "|" + newPaths[1]), renamed.listFilesForSVN);
		assertFalse(new File(oldPaths[0]).exists() || new File(oldPaths[1]).exists());
		assertEquals("10001", gotManager.getEntityByName(EntityType.Enum, "OrderStatus").attributeValue("id"));
		assertNull(gotManager.getEntityByName(EntityType.Enum, "SalesStatus"));

		// a new enum under a taken name is refused before anything is written
		String[] saved = { read(newPaths[0]), read(newPaths[1]) };
		try {
			// The same name with the new id 10009 must throw an ERPException of type WARN and
			// register no entity.
			new Enum(EntityOperation.New, DocumentHelper.parseText(xml.replace("SalesStatus", "OrderStatus").replace("10001", "10009")
					.replace("Closed", "Done"))).save();
			fail();
		} catch (ERPException e) {
			assertEquals(ERPExceptionType.WARN, e.getExceptionType());
		}
		assertEquals(Arrays.asList(saved), Arrays.asList(read(newPaths[0]), read(newPaths[1])));
		assertNull(gotManager.getEntity("10009"));

		// saved again in a layer above: its class extends the one of sys, the layer below that holds the enum
		ObjectContainer.getInstance(LayerService.class).createLayer("prj", true);
		ObjectContainer.getInstance(DesignerContextSwitcher.class).switchEditLayer("prj", null, null);
		// An Update given only the id 10001, saved in prj, must write prj's own OrderStatus.xml
		// and make prj the modifiedLayer.
		new Enum(EntityOperation.Update, "10001").save();
		assertTrue(new File(project, "layers/prj/model/got/datadictionary/enums/OrderStatus.xml").isFile());
		assertEquals("prj", gotManager.getEntity("10001").attributeValue("modifiedLayer"));
		File classes = new File(home, "classes");
		// The two sources are compiled together into home/classes. Loading the prj class must show
		// the sys class as its superclass and Closed still equal to 1, as in the XML.
		TestHome.compile(classes, Collections.<File>emptyList(), "dravedor.erp.layers.sys.enums.OrderStatus", read(newPaths[1]),
				"dravedor.erp.layers.prj.enums.OrderStatus", read(path(project, "src/dravedor/erp/layers/prj/enums/OrderStatus.java")));
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() })) {
			Class<?> prj = loader.loadClass("dravedor.erp.layers.prj.enums.OrderStatus");
			assertEquals("dravedor.erp.layers.sys.enums.OrderStatus", prj.getSuperclass().getName());
			assertEquals(1, prj.getField("Closed").getInt(null));
		}
	}

	/**
	 * Absolute paths, because the entries in listFilesForSVN are compared against them.
	 */
	private static String path(File dir, String path) {
		return new File(dir, path).getAbsolutePath();
	}

	private static String read(String path) throws Exception {
		return FileUtils.readFileToString(new File(path), StandardCharsets.UTF_8);
	}
}
