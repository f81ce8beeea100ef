package dravedor.gdt.core;

import static org.junit.Assert.assertEquals;

import dravedor.erp.TestHome;
import dravedor.erp.framework.core.FrameworkManager;
import dravedor.gdt.TestEclipse;
import dravedor.gdt.actions.ImportProject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.junit.Test;

public class IDEProjectManagerImplTest {

	@Test
	public void addsANewUnitsSourceFolderOnceAndRefreshesLayerProject() throws Exception {
		TestEclipse.start();
		TestHome.create();
		FrameworkManager.registerObjects();
		TestEclipse.run(new ImportProject());
		IDEProjectManager manager = new IDEProjectManagerImpl();

		manager.createLayer("obj");
		manager.createSolution("demo.crm");
		manager.createLayer("obj");
		List<String> sources = new ArrayList<String>();
		for (IClasspathEntry entry : JavaCore.create(org.eclipse.core.resources.ResourcesPlugin.getWorkspace().getRoot().getProject("LayerProject")).getRawClasspath()) {
			if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
				sources.add(entry.getPath().toString());
			}
		}
		assertEquals(Arrays.asList("/LayerProject/src", "/LayerProject/layers/obj", "/LayerProject/layers/app/demo.crm"), sources);
	}

}
