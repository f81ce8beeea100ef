/*
 * Creates a new source-mode solution. It rejects a name that already exists, then writes
 * Application.xml and the standard unit directories under layers/app. Finally it generates an
 * empty Application class extending the framework Solution in the solution's Java source
 * directory.
 */
package dravedor.designer.core.solution;

import dravedor.designer.core.LayerFactoryImpl;
import dravedor.erp.framework.core.LayerLocator;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.core.solution.SolutionDefinitionManager;
import dravedor.erp.framework.core.solution.SolutionLocator;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;
import dravedor.erp.framework.tools.io.FileIO;
import dravedor.erp.framework.util.FileUtils;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;

/**
 * 新方案为LayerProject/layers/app/方案名下的源码单元，主类为方案名.layers.app.core.Application
 */
public class SolutionFactoryImpl implements SolutionFactory {

	@Override
	public void createSolution(String solutionName, String description) {
		// This is the only check on the name, which is then used unchanged as a directory name and
		// as a Java package prefix.
		if (ObjectContainer.getInstance(SolutionDefinitionManager.class).solutionExists(solutionName)) {
			throw new ERPException(ERPExceptionType.WARN, String.format("方案%s已存在", solutionName));
		}
		File solutionDir = new File(ObjectContainer.getInstance(LayerLocator.class).getLayersSourceRoot(), "layers/app/" + solutionName);
		Document application = DocumentHelper.createDocument();
		application.addElement("Application").addAttribute("name", solutionName).addAttribute("version", "1.0")
				.addAttribute("description", description);
		FileUtils.writeDocumentToFile(new File(solutionDir, "Application.xml"), application);
		// Builds the same model, resource and lib directory tree as a new layer, through the
		// shared static helper.
		LayerFactoryImpl.createUnitDirs(solutionDir);

		File javaFile = new File(ObjectContainer.getInstance(SolutionLocator.class).getSolutionSourceDir(solutionName), "core/Application.java");
		// Example: solution acme yields package acme.layers.app.core with an empty class
		// Application, so the name must be a legal Java package name for the class to compile.
		String java = String.format("package %s.layers.app.core;\n\npublic class Application extends dravedor.erp.framework.core.solution.Solution {\n\n}\n",
				solutionName);
		// A false return becomes an ERPException; the Application.xml and directories written
		// earlier remain on disk.
		if (!FileIO.save(javaFile.getAbsolutePath(), java)) {
			throw new ERPException(String.format("写入%s错误", javaFile.getAbsolutePath()));
		}
	}
}
