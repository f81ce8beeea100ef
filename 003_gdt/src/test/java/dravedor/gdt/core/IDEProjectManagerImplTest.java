/*
 * Imports the home, then creates a layer folder and a solution folder on disk and reports each to
 * IDEProjectManagerImpl. Both folders must then exist in the workspace's LayerProject, and its raw
 * classpath must still have /LayerProject/src as its only source entry.
 */
package dravedor.gdt.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dravedor.erp.TestHome;
import dravedor.erp.framework.core.FrameworkManager;
import dravedor.gdt.TestEclipse;
import dravedor.gdt.actions.ImportProject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.junit.Test;

public class IDEProjectManagerImplTest {

	@Test
	public void refreshesLayerProjectAndAddsNoSourceFolderForANewUnit() throws Exception {
		TestEclipse.start();
		File project = new File(TestHome.create(), "Project/Server/LayerProject");
		FrameworkManager.registerObjects();
		TestEclipse.run(new ImportProject());
		IDEProjectManager manager = new IDEProjectManagerImpl();

		IProject layerProject = ResourcesPlugin.getWorkspace().getRoot().getProject("LayerProject");
		// The folder is made on disk before createLayer, so the check is that the workspace now
		// sees it.
		new File(project, "layers/obj").mkdirs();
		manager.createLayer("obj");
		assertTrue(layerProject.getFolder("layers/obj").exists());
		new File(project, "layers/app/demo.crm").mkdirs();
		manager.createSolution("demo.crm");
		assertTrue(layerProject.getFolder("layers/app/demo.crm").exists());
		List<String> sources = new ArrayList<String>();
		for (IClasspathEntry entry : JavaCore.create(layerProject).getRawClasspath()) {
			// Only source entries are collected; library and container entries are left out of the
			// comparison.
			if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
				sources.add(entry.getPath().toString());
			}
		}
		assertEquals(Arrays.asList("/LayerProject/src"), sources);
	}

}
