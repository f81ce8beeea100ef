/*
 * Runs ImportProject against a freshly created home and checks which projects end up in the
 * workspace and where each is located. Before the import, the Client folder is deleted and a
 * workspace project named lib is created. This lets the test cover a missing folder and a name
 * that is already taken.
 */
package dravedor.gdt.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dravedor.erp.TestHome;
import dravedor.erp.framework.core.FrameworkManager;
import dravedor.gdt.TestEclipse;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.core.runtime.Path;
import org.junit.Test;

public class ImportProjectTest {

	@Test
	public void importsTheHomeProjectsIntoTheWorkspace() throws Exception {
		IWorkspaceRoot root = TestEclipse.start();
		File home = TestHome.create();
		FrameworkManager.registerObjects();
		// Without this folder the import meets a missing directory, which must be skipped, not
		// reported as a failure.
		FileUtils.deleteDirectory(new File(home, "Project/Client"));
		IProject lib = root.getProject("lib");
		// Created at the default workspace location before the import, so the import must leave it
		// there and write no .project into the home's lib folder.
		lib.create(root.getWorkspace().newProjectDescription("lib"), null);

		assertEquals(Arrays.asList("导入成功"), TestEclipse.run(new ImportProject()));
		// the shipped .project with the Java nature is kept, a minimal one is written for DravedorERP
		assertTrue(root.getProject("LayerProject").hasNature(JavaCore.NATURE_ID));
		IProject erp = root.getProject("DravedorERP");
		assertTrue(erp.isOpen());
		// The location points into the home, not the workspace, so the project refers to the
		// existing folder.
		assertEquals(new Path(new File(home, "Project/Server/DravedorERP").getAbsolutePath()), erp.getLocation());
		assertTrue(FileUtils.readFileToString(new File(home, "Project/Server/DravedorERP/.project"), "UTF-8")
				.contains("<name>DravedorERP</name>"));
		// the existing lib stays where it was; the missing Client folder is skipped
		assertEquals(root.getLocation().append("lib"), lib.getLocation());
		assertFalse(new File(home, "Project/Server/lib/.project").exists());
		assertFalse(root.getProject("Client").exists());
	}

}
