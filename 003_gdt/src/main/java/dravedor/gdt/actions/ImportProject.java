/*
 * Registers folders under the Dravedor directory's Project folder as Eclipse workspace projects.
 * run checks each expected folder and passes it to importProject with a fixed project name.
 * importProject skips names already in the workspace and writes a minimal .project file when none
 * exists. It then creates the project at that external location and opens it. The success dialog
 * appears even if some imports failed.
 */
package dravedor.gdt.actions;

import dravedor.erp.framework.core.DravedorEnvironment;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.gdt.util.JavaElementHelp;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Imports up to four projects from the Project folder of the Dravedor directory into the workspace.
 */
public class ImportProject implements IWorkbenchWindowActionDelegate {

	private static Logger log = Logger.getLogger(ImportProject.class);

	/**
	 * The constructor.
	 */
	public ImportProject() {
	}

	/**
	 * The selection, dispose and init callbacks do nothing; run depends on none of them.
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public void init(IWorkbenchWindow window) {
	}

	@Override
	public void run(IAction action) {
		// Expected layout: Project/Client, Project/Server/DravedorERP, Project/Server/LayerProject
		// and Project/Server/lib. Missing directories are skipped.
		File projectDir = new File(ObjectContainer.getInstance(DravedorEnvironment.class).getDravedorDir(), "Project");
		File projectPath = new File(projectDir, "Client");
		if (projectPath.exists()) {
			// The project name is given explicitly, so Server/DravedorERP is registered as
			// DravedorERP and not by its full path.
			importProject(projectPath, "Client");
		}
		projectPath = new File(projectDir, "Server/DravedorERP");
		if (projectPath.exists()) {
			importProject(projectPath, "DravedorERP");
		}
		projectPath = new File(projectDir, "Server/LayerProject");
		if (projectPath.exists()) {
			importProject(projectPath, "LayerProject");
		}
		projectPath = new File(projectDir, "Server/lib");
		if (projectPath.exists()) {
			importProject(projectPath, "lib");
		}
		// This runs after every attempt, including attempts that already showed an error dialog.
		MessageDialog.openInformation(Display.getCurrent().getActiveShell(), "提示", "导入成功");
	}

	private void importProject(File projectPath, String projectName) {
		try {
			// A workspace project with the same name is left as it is, and no error is reported.
			if (JavaElementHelp.existProject(projectName)) {
				return;
			}
			if (!projectPath.exists()) {
				projectPath.mkdirs();
			}
			File projectDescription = new File(projectPath, ".project");
			// An existing .project file is kept unchanged; the generated one holds the name plus
			// empty comment, projects, buildSpec and natures elements.
			if (!projectDescription.exists()) {
				Document document = DocumentHelper.createDocument();
				Element projectDescriptionElement = document.addElement("projectDescription");
				projectDescriptionElement.addElement("name").setText(projectName);
				projectDescriptionElement.addElement("comment");
				projectDescriptionElement.addElement("projects");
				projectDescriptionElement.addElement("buildSpec");
				projectDescriptionElement.addElement("natures");
				FileUtils.write(projectDescription, document.asXML(), "UTF-8");
			}
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IProject project = workspace.getRoot().getProject(projectName);
			IProjectDescription description = workspace.newProjectDescription(projectName);
			// The location points at the external folder, so project content stays where it is and
			// is not copied into the workspace.
			description.setLocation(Path.fromOSString(projectPath.getAbsolutePath()));
			project.create(description, null);
			// BACKGROUND_REFRESH opens the project and refreshes its resources in the background,
			// so this call does not wait for the refresh.
			project.open(IResource.BACKGROUND_REFRESH, null);
		} catch (Exception e) {
			// The error is caught per project, so run goes on to the next folder after this
			// dialog.
			log.error("导入失败:" + projectPath.getAbsolutePath(), e);
			MessageDialog.openError(Display.getCurrent().getActiveShell(), "错误提示", "导入失败：" + projectPath.getName());
		}
	}
}
