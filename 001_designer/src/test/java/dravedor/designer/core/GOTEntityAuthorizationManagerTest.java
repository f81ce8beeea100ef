/*
 * Checks GOTEntityAuthorizationManager's view, edit and delete rights on Enum entities built in
 * memory, under the edit layers sys, prj, app, plg and ext. For each of app, plg and ext, the home
 * gets one Source unit written as plain files under LayerProject/layers and one Package unit
 * archived into WEB-INF/layers. The result is demo.sales with its plugin pay on the Source side
 * and demo.buy with tax on the Package side. Each CASES row switches the edit context, builds an
 * entity and expects canEdit and canDelete to equal the row's last column.
 */
package dravedor.designer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dravedor.designer.Entities;
import dravedor.designer.got.Entity;
import dravedor.designer.got.EntityOperation;
import dravedor.designer.got.Enum;
import dravedor.erp.TestHome;
import dravedor.erp.framework.core.ObjectContainer;

import java.io.File;
import java.nio.file.Files;

import org.dom4j.DocumentHelper;
import org.junit.After;
import org.junit.Test;

public class GOTEntityAuthorizationManagerTest {
	/**
	 * Each row holds a directory under layers/, a descriptor file name and the descriptor XML. Row
	 * i of UNITS is paired with row i of PACKAGES, so the two arrays must have the same length.
	 */
	private static final String[][] UNITS = { { "app/demo.sales", "Application.xml", "<Application name=\"demo.sales\" version=\"1.0\"/>" },
			{ "plg/pay", "ApplicationPlugin.xml", "<ApplicationPlugin id=\"1\" name=\"pay\" version=\"1.0\" solutionName=\"demo.sales\"/>" },
			{ "ext/demo.sales", "ApplicationExtension.xml", "<ApplicationExtension solutionName=\"demo.sales\" version=\"1.0\"/>" } },
			PACKAGES = { { "app/demo.buy.app", "Application.xml", "<Application name=\"demo.buy\" version=\"1.0\"/>" },
					{ "plg/tax.plugin", "ApplicationPlugin.xml", "<ApplicationPlugin id=\"2\" name=\"tax\" version=\"1.0\" solutionName=\"demo.buy\"/>" },
					{ "ext/demo.buy.app.ext", "ApplicationExtension.xml", "<ApplicationExtension solutionName=\"demo.buy\" version=\"1.0\"/>" } };

	/** edit layer, edited solution, edited plugin, created layer, entity name, Final, can edit */
	private static final String[][] CASES = { { "app", "demo.sales", null, "app", "demo.sales.A", "false", "true" },
			{ "app", "demo.buy", null, "app", "demo.sales.A", "false", "false" }, { "app", "demo.buy", null, "app", "demo.buy.A", "false", "false" },
			{ "app", "demo.sales", null, "sys", "A", "false", "false" }, { "plg", "demo.sales", "pay", "plg", "pay.A", "false", "true" },
			{ "plg", "demo.buy", "tax", "plg", "pay.A", "false", "false" }, { "plg", "demo.buy", "tax", "plg", "tax.A", "false", "false" },
			{ "plg", "demo.sales", "pay", "app", "demo.sales.A", "false", "false" },
			// ext is level 7: only what ext created is editable, and only for the edited Source extension
			{ "ext", "demo.sales", null, "ext", "demo.sales.A", "false", "true" }, { "ext", "demo.buy", null, "ext", "demo.buy.A", "false", "false" },
			{ "ext", "demo.buy", null, "ext", "demo.sales.A", "false", "false" }, { "ext", "demo.sales", null, "app", "demo.sales.A", "false", "false" },
			{ "ext", "demo.sales", null, "plg", "pay.A", "false", "false" }, { "ext", "demo.buy", null, "plg", "tax.A", "false", "false" },
			{ "prj", null, null, "sys", "A", "false", "false" }, { "prj", null, null, "prj", "A", "false", "true" },
			{ "prj", null, null, "prj", "A", "true", "false" }, { "sys", null, null, "sys", "A", "false", "true" },
			{ "sys", null, null, "sys", "A", "true", "false" } };

	@After
	public void stop() {
		DesignerServer.stop();
	}

	@Test
	public void rightsByLayerSolutionAndLevel() throws Exception {
		File home = TestHome.create();
		File layers = new File(home, "Project/Server/LayerProject/layers"), webInf = new File(home, "Project/Server/DravedorERP/WEB-INF/layers");
		for (int i = 0; i < UNITS.length; i++) {
			TestHome.write(new File(layers, UNITS[i][0] + "/" + UNITS[i][1]), UNITS[i][2]);
			// Each package descriptor goes into a fresh temporary directory, which TestHome.zip
			// packs to the PACKAGES path under WEB-INF/layers.
			File unit = Files.createTempDirectory("unit").toFile();
			TestHome.write(new File(unit, PACKAGES[i][1]), PACKAGES[i][2]);
			TestHome.zip(unit, new File(webInf, PACKAGES[i][0]));
		}
		DesignerServer.start(home);
		GOTEntityAuthorizationManager rights = ObjectContainer.getInstance(GOTEntityAuthorizationManager.class);
		// canView is checked before any edit layer is switched: a Final sys entity is visible, and
		// one with Public set to false is not.
		assertTrue(rights.canView(entity("sys", "A", Entities.props("Final", "true"))));
		assertFalse(rights.canView(entity("sys", "A", Entities.props("Public", "false"))));

		for (String[] c : CASES) {
			// The edit context (layer, solution, plugin) is switched before the entity is built.
			// The sys and prj rows pass null for both solution and plugin.
			ObjectContainer.getInstance(DesignerContextSwitcher.class).switchEditLayer(c[0], c[1], c[2]);
			Entity entity = entity(c[3], c[4], Entities.props("Final", c[5]));
			// The joined row names a failing case. String.join writes null as "null", so a row
			// reads, for example, "app,demo.buy,null,app,demo.sales.A,false,false".
			String message = String.join(",", c);
			// Edit and delete rights are expected to agree for every row.
			assertEquals(message, Boolean.valueOf(c[6]), rights.canEdit(entity));
			assertEquals(message, Boolean.valueOf(c[6]), rights.canDelete(entity));
		}
	}

	private static Entity entity(String createdLayer, String name, String properties) throws Exception {
		// A dotted name keeps its prefix in the id: "demo.sales.A" gives "demo.sales.10001", while
		// "A" gives "10001".
		String id = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) + ".10001" : "10001";
		// %3$s uses the given layer for both createdLayer and modifiedLayer, and the Final value
		// arrives inside the properties.
		return new Enum(EntityOperation.Update, DocumentHelper.parseText(String.format(
				"<Enum id=\"%s\" name=\"%s\" version=\"1\" createdLayer=\"%s\" modifiedLayer=\"%3$s\">%s</Enum>", id, name, createdLayer, properties)));
	}
}
