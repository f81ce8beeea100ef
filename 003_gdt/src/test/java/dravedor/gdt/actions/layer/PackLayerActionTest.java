/*
 * Packs a Source layer through the pack dialog and checks each message it gives. plg's Layer.xml
 * is rewritten as Source and prj is created. The combo is expected to offer prj and sys, with prj
 * chosen and 1.1 proposed. The callback confirms three times: after clearing the selection, after
 * blanking the version, and after reselecting the layer. Each of the three expected messages
 * matches one of these steps, and at the end prj must be the current layer at 1.1 in Package mode.
 */
package dravedor.gdt.actions.layer;

import static dravedor.gdt.TestEclipse.find;
import static org.junit.Assert.assertEquals;

import dravedor.designer.core.DesignerServer;
import dravedor.designer.services.LayerService;
import dravedor.erp.TestHome;
import dravedor.erp.framework.core.LayerDefination;
import dravedor.erp.framework.core.LayerDefinationManager;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.gdt.TestEclipse;

import java.io.File;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

public class PackLayerActionTest {

	@After
	public void stop() {
		DesignerServer.stop();
	}

	@Test
	public void offersTheSourceLayersAndPacksTheChosenOne() throws Exception {
		File home = TestHome.create();
		DesignerServer.start(home);
		// chain sys (Source) -> app -> plg (Source now) -> ext -> prj (Source)
		TestHome.write(new File(home, "Project/Server/DravedorERP/WEB-INF/layers/plg/Layer.xml"),
				"<Layer name=\"plg\" version=\"1.0\" lowerLayer=\"app\" upperLayer=\"ext\" deploymentMode=\"Source\"/>");
		ObjectContainer.getInstance(LayerService.class).createLayer("prj", true);

		assertEquals(Arrays.asList("请选择需要打包的层", "版本号不允许为空", "prj层打包成功"), TestEclipse.run(new PackLayerAction(), shell -> {
			Combo layers = find(shell, Combo.class).get(0);
			Text version = find(shell, Text.class).get(0);
			// Button 1 is the one fired as Confirm in this dialog.
			Button confirm = find(shell, Button.class).get(1);
			assertEquals("[prj, sys] prj 1.1", Arrays.toString(layers.getItems()) + " " + layers.getText() + " " + version.getText());
			layers.deselectAll();
			confirm.notifyListeners(SWT.Selection, null);
			layers.select(0);
			// A single space counts as an empty version, which gives the second message.
			version.setText(" ");
			confirm.notifyListeners(SWT.Selection, null);
			// choosing a layer suggests its next version again
			layers.notifyListeners(SWT.Selection, null);
			confirm.notifyListeners(SWT.Selection, null);
		}));
		LayerDefination prj = ObjectContainer.getInstance(LayerDefinationManager.class).getCurrentLayer();
		// Packing turned prj into a Package layer, with the version the dialog proposed.
		assertEquals("prj 1.1 Package", prj.getLayerName() + " " + prj.getLayerVersion() + " " + prj.getDeploymentMode());
	}

}
