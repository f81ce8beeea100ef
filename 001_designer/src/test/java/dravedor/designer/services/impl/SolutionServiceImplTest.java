/*
 * Creates the solution "demo.sales" through the solution service and checks its definition: Source
 * mode, a directory under LayerProject/layers/app, the Application.xml attributes and the skeleton
 * directories. The test then compiles the generated Application.java and loads it to show that it
 * extends Solution. Creating the same name a second time must throw ERPException.
 */
package dravedor.designer.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dravedor.designer.core.DesignerServer;
import dravedor.designer.services.SolutionService;
import dravedor.erp.TestHome;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.core.solution.Solution;
import dravedor.erp.framework.core.solution.SolutionDefinition;
import dravedor.erp.framework.core.solution.SolutionDefinitionManager;
import dravedor.erp.framework.core.solution.SolutionDeploymentMode;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.util.FileUtils;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.dom4j.Element;
import org.junit.After;
import org.junit.Test;

public class SolutionServiceImplTest {

	@After
	public void stop() {
		DesignerServer.stop();
	}

	@Test
	public void createSolution() throws Exception {
		File home = TestHome.create();
		File project = new File(home, "Project/Server/LayerProject");
		DesignerServer.start(home);
		SolutionService service = ObjectContainer.getInstance(SolutionService.class);
		service.createSolution("demo.sales", "Sales");

		SolutionDefinition solution = ObjectContainer.getInstance(SolutionDefinitionManager.class).getSolution("demo.sales");
		assertEquals(SolutionDeploymentMode.Source, solution.getDeploymentMode());
		assertEquals(new File(project, "layers/app/demo.sales"), solution.getSolutionDir());
		Element application = FileUtils.readFileToDocument(new File(solution.getSolutionDir(), "Application.xml")).getRootElement();
		// The version starts at 1.0, and the description is the second createSolution argument.
		assertEquals("1.0|Sales", application.attributeValue("version") + "|" + application.attributeValue("description"));
		// The directory name is the assertion message, so a failure says which skeleton directory
		// is missing.
		for (String dir : new String[] { "model/got/datadictionary/tables", "model/got/reports", "model/resource", "binary/lib" }) {
			assertTrue(dir, new File(solution.getSolutionDir(), dir).isDirectory());
		}
		File classes = new File(home, "classes");
		// The generated source path follows the dotted name: demo.sales gives
		// src/demo/sales/layers/app/core/Application.java. It is compiled with no extra classpath
		// entries.
		TestHome.compile(classes, Collections.<File>emptyList(), solution.getSolutionClass(),
				FileUtils.readFileToString(new File(project, "src/demo/sales/layers/app/core/Application.java"), StandardCharsets.UTF_8));
		// The loader's parent is the system class loader, so Solution resolves to the same class
		// the test sees, and the superclass comparison can hold.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() })) {
			assertEquals(Solution.class, loader.loadClass(solution.getSolutionClass()).getSuperclass());
		}

		try {
			// The name alone decides the clash; the empty description does not matter.
			service.createSolution("demo.sales", "");
			fail("a solution that exists");
		} catch (ERPException e) {
		}
	}
}
