/*
 * Drives the create-layer dialog through TestEclipse.run, which passes the open shell to a
 * callback, and reads what the dialog proposes. In the home as created, ext is current and prj is
 * offered; confirming creates prj in LayerProject. After that the dialog shows prj with nothing
 * above it and Confirm disabled. A loop then writes the ext Layer.xml under a series of names and
 * re-resolves the layers, checking which layer is offered above each name.
 */
package dravedor.gdt.actions.layer;

import static dravedor.gdt.TestEclipse.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dravedor.designer.core.DesignerServer;
import dravedor.erp.TestHome;
import dravedor.erp.framework.core.LayerDefinationManager;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.util.FileUtils;
import dravedor.gdt.TestEclipse;
import dravedor.gdt.actions.ImportProject;
import dravedor.gdt.core.IDEProjectManager;
import dravedor.gdt.core.IDEProjectManagerImpl;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

public class CreateLayerActionTest {

	@After
	public void stop() {
		// Pairs with the DesignerServer.start call made in the test.
		DesignerServer.stop();
	}

	@Test
	public void offersTheNextLayerAboveAPackageLayerAndCreatesIt() throws Exception {
		TestEclipse.start();
		File home = TestHome.create();
		File project = new File(home, "Project/Server/LayerProject");
		DesignerServer.start(home);
		ObjectContainer.registerInstance(IDEProjectManager.class, new IDEProjectManagerImpl());
		TestEclipse.run(new ImportProject());

		assertEquals("ext>prj", shown());
		assertEquals(Arrays.asList("prj层创建成功"), TestEclipse.run(new CreateLayerAction(),
				shell -> find(shell, Button.class).get(0).notifyListeners(SWT.Selection, null)));
		assertTrue(new File(project, "layers/prj/Layer.xml").isFile());
		// the unit folder holds no Java: no source folder for it
		assertFalse(FileUtils.readFileToString(new File(project, ".classpath"), "UTF-8").contains("path=\"layers/prj\""));
		// prj is a Source layer
		assertEquals("prj> disabled", shown());

		// the current layer, a Package one, named in turn
		new File(project, "layers/sys/Layer.xml").delete();
		// With both Layer.xml files in LayerProject gone, the layer defined by the ext file
		// written below is what the dialog shows as current.
		new File(project, "layers/prj/Layer.xml").delete();
		// Each string is the current layer, ">" and the expected next layer, and its first three
		// characters are the name that gets written. E.g. "iny>ent" writes iny and expects ent,
		// while ent gets no successor and Confirm is disabled.
		for (String next : new String[] { "sys>obj", "obj>iny", "iny>ent", "ent> disabled" }) {
			TestHome.write(new File(home, "Project/Server/DravedorERP/WEB-INF/layers/ext/Layer.xml"), "<Layer name=\"" + next.substring(0, 3)
					+ "\" version=\"1.0\" lowerLayer=\"plg\" upperLayer=\"Dravedor_ERP_No_More_Layer\" deploymentMode=\"Package\"/>");
			// Re-resolved after each write so the next dialog reads the definition just written.
			ObjectContainer.getInstance(LayerDefinationManager.class).resolveLayers();
			assertEquals(next, shown());
		}
	}

	/** current layer, ">", the layer to create and whether Confirm is disabled */
	private static String shown() {
		// A one-element array lets the lambda hand its result out, because a lambda cannot assign
		// a local variable.
		String[] shown = new String[1];
		TestEclipse.run(new CreateLayerAction(), shell -> {
			List<Text> texts = find(shell, Text.class);
			// Text 0 holds the current layer and Text 1 the proposed one.
			shown[0] = texts.get(0).getText() + ">" + texts.get(1).getText() + (find(shell, Button.class).get(0).isEnabled() ? "" : " disabled");
		});
		return shown[0];
	}

}
