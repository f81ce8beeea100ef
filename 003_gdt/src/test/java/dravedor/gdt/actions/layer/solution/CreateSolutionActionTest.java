/*
 * Drives the create-solution dialog with an application space and a name. It checks both the live
 * colouring of the fields and the messages given on confirm. Leaving the space field gives the
 * first expected message. Each confirm call then adds one more message, in order, and the last
 * call creates demo.erp.sales. Afterwards the solution must be known to SolutionDefinitionManager
 * and have an Application.xml under layers/app, with no new source folder.
 */
package dravedor.gdt.actions.layer.solution;

import static dravedor.gdt.TestEclipse.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dravedor.designer.core.DesignerServer;
import dravedor.erp.TestHome;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.core.solution.SolutionDefinitionManager;
import dravedor.erp.framework.util.FileUtils;
import dravedor.gdt.TestEclipse;
import dravedor.gdt.actions.ImportProject;
import dravedor.gdt.core.IDEProjectManager;
import dravedor.gdt.core.IDEProjectManagerImpl;

import java.io.File;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

public class CreateSolutionActionTest {

	/**
	 * Background colours read back from the fields: PINK marks input the dialog rejects, WHITE
	 * input it accepts.
	 */
	private static final RGB PINK = new RGB(255, 218, 185), WHITE = new RGB(255, 255, 255);

	/**
	 * Kept as fields so that the confirm helper can reach the widgets found inside the callback.
	 */
	private Text space, name;
	private Button confirm;

	@After
	public void stop() {
		DesignerServer.stop();
	}

	@Test
	public void checksTheSpaceAndNameThenCreatesTheSolution() throws Exception {
		TestEclipse.start();
		File project = new File(TestHome.create(), "Project/Server/LayerProject");
		// Three getParentFile calls walk from LayerProject up past Server and Project to the home.
		DesignerServer.start(project.getParentFile().getParentFile().getParentFile());
		ObjectContainer.registerInstance(IDEProjectManager.class, new IDEProjectManagerImpl());
		TestEclipse.run(new ImportProject());

		assertEquals(Arrays.asList("应用空间以“.”分割的相关部分的存在长度小于2", "应用名称不允许为空", "应用名称最大长度超过20个字符或最小长度小于3个字符",
				" 应用名称不允许为sys、obj、iny、ent、app、plg、ext、prj字符（包含大小写）", "应用空间不允许为空",
				"应用空间以“.”分割的相关部分存在sys、obj、iny、ent、app、plg、ext、prj字符（包含大小写）", "应用空间存在以“.”开头或以“.”结尾",
				"方案的总长度不允许超过25字符", "demo.erp.sales方案创建成功"), TestEclipse.run(new CreateSolutionAction(), shell -> {
					space = find(shell, Text.class).get(0);
					name = find(shell, Text.class).get(1);
					confirm = find(shell, Button.class).get(0);
					// as after a click on it: the fields do not have the focus while a message shows
					confirm.setFocus();
					// typing keeps letters and dots; a reserved part or a short name colours the field
					space.setText("de-mo 1.sys");
					name.setText("ab");
					// "de-mo 1.sys" is stored as demo.sys once the hyphen, space and digit are
					// dropped. The reserved part sys and the two-letter name both turn their
					// fields pink.
					assertEquals("demo.sys " + PINK + " ab " + PINK, space.getText() + " " + space.getBackground().getRGB() + " " + name.getText() + " "
							+ name.getBackground().getRGB());
					space.setText("a.erp");
					assertEquals(WHITE, space.getBackground().getRGB());
					// Leaving the field validates it: the one-letter part of a.erp turns it pink
					// and gives the first expected message.
					space.notifyListeners(SWT.FocusOut, null);
					assertEquals(PINK, space.getBackground().getRGB());

					// The name is checked before the space: with both empty, the name message
					// comes first, and the space-empty message appears only once sales is a valid
					// name.
					confirm("", "");
					confirm("", "ab");
					confirm("", "Obj");
					confirm("", "sales");
					confirm("demo.sys", "sales");
					confirm(".demo", "sales");
					// abcdefghij.klmnopqrs has 20 characters; with ".sales" added the full name
					// reaches 26, which is over the 25 allowed.
					confirm("abcdefghij.klmnopqrs", "sales");
					confirm("demo.erp", "sales");
				}));
		assertTrue(ObjectContainer.getInstance(SolutionDefinitionManager.class).solutionExists("demo.erp.sales"));
		assertTrue(new File(project, "layers/app/demo.erp.sales/Application.xml").isFile());
		// the unit folder holds no Java: no source folder for it
		assertFalse(FileUtils.readFileToString(new File(project, ".classpath"), "UTF-8").contains("path=\"layers/app/demo.erp.sales\""));
	}

	/**
	 * Sets both fields and then fires Selection on Confirm, just as a click would.
	 */
	private void confirm(String spaceText, String nameText) {
		space.setText(spaceText);
		name.setText(nameText);
		confirm.notifyListeners(SWT.Selection, null);
	}

}
