/*
 * Keeps a report entity's source folder, XML file and generated Java class on disk in step with
 * its definition. Each report lives in a folder chosen by `getPathDir` from the modified layer and
 * the entity's simple name. `saveOther` either creates that folder with a stub class or, after a
 * rename, moves the old files, then the folder, then rewrites the class header. `deleteOther`
 * removes the folder. `beforeSaveForSVN` records the old and new XML paths of a rename.
 */
package dravedor.designer.got;

import dravedor.designer.core.GOTEntityManager;
import dravedor.erp.framework.core.LayerLocator;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.core.extension.SolutionExtensionLocator;
import dravedor.erp.framework.core.plugin.SolutionPluginDefinition;
import dravedor.erp.framework.core.plugin.SolutionPluginDefinitionManager;
import dravedor.erp.framework.core.plugin.SolutionPluginLocator;
import dravedor.erp.framework.core.solution.SolutionLocator;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.tools.io.FileIO;
import dravedor.erp.gotmodel.core.EntityType;

import java.io.File;
import java.util.ArrayList;

import org.dom4j.Document;

public class Report extends Entity {

	public Report(EntityOperation _opr, Document _doc) {
		super(_opr, _doc);
	}
	
	public Report(EntityOperation _opr, String _id) {
		super(_opr, EntityType.Report, _id);
	}
	
	/**
	 * Report XML lives under a "reports/" subpath; the superclass resolves the rest.
	 */
	@Override
	protected String getPathXml(String _name) {
		return super.getPathXml("reports/" + _name);
	}
	
	/**
	 * The Java path is keyed by the simple name from `GOTEntityManager`, not by the full entity
	 * name.
	 */
	@Override
	protected String getPathJava(String _name, String suffix) {
		String simpleName = ObjectContainer.getInstance(GOTEntityManager.class).getEntitySimpleName(_name);
		return super.getPathJava("reports/" + simpleName, suffix);
	}
	
	/**
	 * Reports add no checks of their own: delete and sync always pass and the extra save check
	 * returns an empty message.
	 */
	@Override
	protected boolean validateDeleteOther() {
		return true;
	}

	@Override
	protected String validateSaveOther() {
		return "";
	}

	@Override
	protected boolean validateSyncOther() {
		return true;
	}

	@Override
	protected boolean saveOther() {
		// A rename is when a stored original exists and its name attribute differs from the
		// current name; every other case only makes sure the folder exists.
		if (orig != null && !orig.attributeValue("name").equals(name)) {
			// 判断xml文件路径
			String origName = orig.attributeValue("name");
			// Old file paths all point into the old folder, because the folder itself is renamed
			// only after the files inside it.
			String origPathDir = getPathDir(origName);
			String origPathReport = origPathDir + "/" + origName + ".xml";
			String newPathReport = origPathDir + "/" + name + ".xml";
			// A missing old file is skipped, but a rename that fails stops the save with false.
			if (FileIO.exists(origPathReport)) { // xml
				if (!FileIO.rename(origPathReport, newPathReport)) {
					return false;
				}
			}
			// 判断java文件路径
			String origSimpleName = ObjectContainer.getInstance(GOTEntityManager.class).getEntitySimpleName(origName);
			String simpleName = ObjectContainer.getInstance(GOTEntityManager.class).getEntitySimpleName(name);
			// The generated class file is named "Report_" plus the simple name, so its old and new
			// paths come from the two simple names.
			String origPathJava = origPathDir + "/Report_" + origSimpleName + ".java";
			String newPathJava = origPathDir + "/Report_" + simpleName + ".java";
			if (FileIO.exists(origPathJava)) { // java
				if (!FileIO.rename(origPathJava, newPathJava)) {
					return false;
				}
			}
			
			// 文件夹内以原名称命名的其他文件重命名
			File origDir = new File(origPathDir);
			File[] files = origDir.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isFile()) {
						String tmpName = file.getName();
						// Any remaining file whose name before the first dot equals the old name
						// gets the old name replaced, e.g. "Sales.layout" becomes "NewName.layout"
						// when Sales is renamed to NewName.
						if (origName.equals(tmpName.split("[.]")[0])) {
							String tmpNewName = tmpName.replaceFirst(origName, name);
							String origTmpName = origPathDir + "/" + tmpName;
							String newTmpName = origPathDir + "/" + tmpNewName;
							if (!FileIO.rename(origTmpName, newTmpName)) {
								return false;
							}
						}
					}
				}
			}
			
			// 文件夹重命名并更新java文件内容
			String newPathDir = getPathDir(name);
			// If the old folder exists it is moved as a whole. Otherwise a fresh folder and stub
			// class are made, and an already existing target folder fails the save rather than
			// being reused.
			if (FileIO.exists(origPathDir)) {
				if (!FileIO.rename(origPathDir, newPathDir)) {
					return false;
				}
			} else {
				// 创建报表路径
				File dir = new File(newPathDir);
				if (dir.exists()) {
					return false;
				}
				if (!dir.mkdirs()) {
					return false;
				}
				if (!createJavaFile(name)) {
					return false;
				}
			}
			// The Java path is rebuilt inside the folder's new location before its content is
			// edited.
			newPathJava = newPathDir + "/Report_" + simpleName + ".java";
			if (FileIO.exists(newPathJava)) {
				String content = FileIO.load(newPathJava);
				String originalPackage = getEntityPackage(origSimpleName);
				String currentPackage = getEntityPackage(simpleName);
				// Only the first match of the old package and of the old class header are
				// replaced, so the public class name matches the renamed file as Java requires.
				content = content.replaceFirst(originalPackage, currentPackage);
				content = content.replaceFirst("public class Report_" + origSimpleName + " extends DravedorReport", "public class Report_" + simpleName + " extends DravedorReport");
				if (!FileIO.save(newPathJava, content)) {
					return false;
				}
			}
		} else {
			// On a first save or an unchanged name, an existing folder is left untouched. The stub
			// class is written only when the folder had to be created.
			String path = getPathDir(name);
			File dir = new File(path);
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					return false;
				}
				if (!createJavaFile(name)) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	protected boolean deleteOther() {
		// Runs only for a delete operation; any other operation succeeds without touching disk.
		if (operation != EntityOperation.Delete) {
			return true;
		}
		
		String folderName;
		// The stored original name is preferred, since the folder on disk is still named after it.
		if (orig == null) {
			folderName = name;
		} else {
			folderName = orig.attributeValue("name");
		}
		String path = getPathDir(folderName);
		return FileIO.xDeleteFolder(path);
	}
	
	/**
	 * Solution entities map the layers "app", "plg" and "ext" to their solution, plugin or
	 * extension source dir, and any other layer throws `ERPException`. Non-solution entities use
	 * the layer's own source dir. Each path ends in "/reports/" plus the simple name.
	 */
	private String getPathDir(String name) {
		String path = null;
		String simpleName = ObjectContainer.getInstance(GOTEntityManager.class).getEntitySimpleName(name);
		if (isSolutionEntity()) {
			if ("app".equals(getModifiedLayer())) {
				path = ObjectContainer.getInstance(SolutionLocator.class).getSolutionSourceDir(getSolutionName()).getAbsolutePath() + "/reports/" + simpleName;
			} else if ("plg".equals(getModifiedLayer())) {
				String solutionPluginName = getSolutionPluginName();
				SolutionPluginDefinition solutionPluginDefinition = ObjectContainer.getInstance(SolutionPluginDefinitionManager.class).getSolutionPlugin(solutionPluginName);
				path = ObjectContainer.getInstance(SolutionPluginLocator.class).getSolutionPluginSourceDir(solutionPluginDefinition.getSolutionName(), solutionPluginName).getAbsolutePath() + "/reports/" + simpleName;
			} else if ("ext".equals(getModifiedLayer())) {
				path = ObjectContainer.getInstance(SolutionExtensionLocator.class).getSolutionExtensionSourceDir(getSolutionName()).getAbsolutePath() + "/reports/" + simpleName;
			} else {
				throw new ERPException("无法获取Report节点的Java代码路径！");
			}
		} else {
			path = ObjectContainer.getInstance(LayerLocator.class).getLayerSourceDir(getModifiedLayer()).getAbsolutePath() + "/reports/";
			path += simpleName;
		}
		return path;
	}
	
	/**
	 * Picks the directory by layer alone, falling back to the layer source dir for any layer other
	 * than "app", "plg" or "ext". It then writes a class with the entity's package, two imports
	 * and an empty `fetch` override. The target folder must already exist.
	 */
	private boolean createJavaFile(String name) {
		String simpleName = ObjectContainer.getInstance(GOTEntityManager.class).getEntitySimpleName(name);
		// The capacity of 300 is only a sizing hint; the buffer grows as needed.
		StringBuffer buffer = new StringBuffer(300);
		String javaPath;
		String modifiedLayer = this.getModifiedLayer();
		if ("app".equals(modifiedLayer)) {
			javaPath = ObjectContainer.getInstance(SolutionLocator.class).getSolutionSourceDir(this.getSolutionName()).getAbsolutePath() + "/reports/" + simpleName + "/Report_" + simpleName + ".java";
		} else if ("plg".equals(this.getModifiedLayer())) {
			String solutionPluginName = this.getSolutionPluginName();
			SolutionPluginDefinition solutionPluginDefinition = ObjectContainer.getInstance(SolutionPluginDefinitionManager.class).getSolutionPlugin(solutionPluginName);
			javaPath = ObjectContainer.getInstance(SolutionPluginLocator.class).getSolutionPluginSourceDir(solutionPluginDefinition.getSolutionName(), solutionPluginName).getAbsolutePath() + "/reports/" + simpleName + "/Report_" + simpleName + ".java";
		} else if ("ext".equals(this.getModifiedLayer())) {
			javaPath = ObjectContainer.getInstance(SolutionExtensionLocator.class).getSolutionExtensionSourceDir(this.getSolutionName()).getAbsolutePath() + "/reports/" + simpleName + "/Report_" + simpleName + ".java";
		} else {
			javaPath = ObjectContainer.getInstance(LayerLocator.class).getLayerSourceDir(this.getModifiedLayer()).getAbsolutePath() + "/reports/" + simpleName + "/Report_" + simpleName + ".java";
		}
    	
    	buffer.append("package ").append(getEntityPackage(simpleName)).append(";").append("\n\n");
    	buffer.append("import dravedor.erp.gotmodel.report.DravedorReport;");
    	buffer.append("import dravedor.erp.gotmodel.form.remote.CommandArg;");
    	buffer.append("\n\n");
    	buffer.append("public class Report_").append(simpleName).append(" extends DravedorReport {");
    	buffer.append("\n\n");
    	buffer.append("\t@Override\n");
    	buffer.append("\tpublic void fetch(CommandArg arg) {\n");
    	buffer.append("\n\t}");
    	buffer.append("\n\n\n");
    	buffer.append("}");
    	
    	return FileIO.save(javaPath, buffer.toString());
	}
	
	@Override
	protected void beforeSaveForSVN() {
		// The list is rebuilt on every save and gets one "old|new" XML pair only for a rename
		// whose old XML file exists.
		listFilesForSVN = new ArrayList<String>();
		if (orig != null && !orig.attributeValue("name").equals(entity.attributeValue("name"))) {
			String origName = orig.attributeValue("name");
			String newName = name;
			String origPathXML = getPathXml(origName);
			String newPathXML = getPathXml(newName);
			if (FileIO.exists(origPathXML)) {
				listFilesForSVN.add(origPathXML + "|" + newPathXML);
			}
			return;
		}
	}

}
