package dravedor.gdt.util;

import org.eclipse.core.resources.ResourcesPlugin;

public final class JavaElementHelp {

	/**
	 * Tells whether the workspace has a project of this name, open or closed.
	 */
	public static boolean existProject(String projectName) {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName).exists();
	}

}
