/*
 * Both create methods only refresh the LayerProject workspace project. Both deployment methods
 * feed one routine that unpacks a package below the base directory into a temp folder, replaces
 * provided_lib/<layer>/<name> with its binary folder, and defines a JDT user library from the main
 * jar and the lib jars. That routine then adds a container entry for the library to .classpath
 * once and refreshes the project. Paths come from FrameworkEnvironment and from the LayerLocator
 * in ObjectContainer.
 */
package dravedor.gdt.core;

import dravedor.erp.framework.core.FrameworkEnvironment;
import dravedor.erp.framework.core.LayerLocator;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.util.FileUtils;
import dravedor.gdt.util.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.core.JavaModelManager;

/**
 * 维护LayerProject的.classpath与用户库，Package单元的用户库与ResetUserLibrary为方案扩展所建的相同
 */
@SuppressWarnings("restriction")
public class IDEProjectManagerImpl implements IDEProjectManager {

	@Override
	public void createLayer(String layerName) throws CoreException {
		refreshLayerProject();
	}

	@Override
	public void createSolution(String solutionName) throws CoreException {
		refreshLayerProject();
	}

	@Override
	public void deploymentSolution(String solutionName) {
		// For a solution, the package is layers/app/<name>.app and the main jar is named like the
		// solution.
		deployment(String.format("layers/app/%s.app", solutionName), "app", solutionName, solutionName);
	}

	@Override
	public void deploymentSolutionPlugin(String solutionName, String pluginName) {
		// For a plugin, the package is <plugin>.plugin and the main jar adds .plugin to the name,
		// while the folder and library use the bare plugin name.
		deployment(String.format("layers/plg/%s.plugin", pluginName), "plg", pluginName, pluginName + ".plugin");
	}

	/**
	 * 解压单元包，将其binary复制到provided_lib/<layerName>/<name>，用户库<layerName>_<name>含主jar与lib下的jar
	 */
	private void deployment(String packagePath, String layerName, String name, String jarName) {
		// The temp folder is removed in finally, whether the deployment succeeds or fails.
		File tempDir = FileUtils.mkTempDir();
		try {
			ZipUtils.unZipFiles(new File(FrameworkEnvironment.getBaseDir(), packagePath), tempDir);
			File providedLib = new File(getLayersSourceRoot(), String.format("provided_lib/%s/%s", layerName, name));
			// The old folder is deleted first so that files from an earlier deployment do not
			// survive the copy.
			FileUtils.deleteDirectory(providedLib);
			FileUtils.copyDirectory(new File(tempDir, "binary"), providedLib);

			File jar = new File(providedLib, jarName + ".jar");
			File sourceJar = new File(providedLib, jarName + "-source.jar");
			List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();
			// The main jar gets its -source.jar as source attachment only when that file exists;
			// lib jars get no sources.
			entries.add(JavaCore.newLibraryEntry(Path.fromOSString(jar.getAbsolutePath()),
					sourceJar.exists() ? Path.fromOSString(sourceJar.getAbsolutePath()) : null, null));
			for (File libJar : FileUtils.listFiles(new File(providedLib, "lib"), new String[] { "jar" }, false)) {
				entries.add(JavaCore.newLibraryEntry(Path.fromOSString(libJar.getAbsolutePath()), null, null));
			}
			// The name is <layer>_<name>, so solution sales gives app_sales, and the same name
			// forms the container path written to .classpath.
			String userLibraryName = String.format("%s_%s", layerName, name);
			JavaModelManager.getUserLibraryManager().setUserLibrary(userLibraryName,
					entries.toArray(new IClasspathEntry[entries.size()]), false);
			addClasspathEntry("con", JavaCore.USER_LIBRARY_CONTAINER_ID + "/" + userLibraryName);
			refreshLayerProject();
		} catch (Exception e) {
			// Any failure, a missing package included, is rethrown as ERPException naming the
			// unit.
			throw new ERPException(String.format("解析方案文件错误：%s", name), e);
		} finally {
			FileUtils.deleteQuietly(tempDir);
		}
	}

	/** 条目不存在时追加到.classpath末尾 */
	private void addClasspathEntry(String kind, String path) {
		File classpathFile = new File(getLayersSourceRoot(), ".classpath");
		Document document = FileUtils.readFileToDocument(classpathFile);
		Element root = document.getRootElement();
		// The XPath matches kind and path together, so deploying the same unit again leaves
		// .classpath unchanged, and the file is written only when an entry is added.
		if (root.selectSingleNode(String.format("classpathentry[@kind='%s' and @path='%s']", kind, path)) == null) {
			root.addElement("classpathentry").addAttribute("kind", kind).addAttribute("path", path);
			FileUtils.writeDocumentToFile(classpathFile, document);
		}
	}

	private File getLayersSourceRoot() {
		return ObjectContainer.getInstance(LayerLocator.class).getLayersSourceRoot();
	}

	private void refreshLayerProject() throws CoreException {
		// Refreshes to full depth so the workspace sees folders and .classpath changes written
		// through java.io instead of the resources API.
		ResourcesPlugin.getWorkspace().getRoot().getProject("LayerProject").refreshLocal(IResource.DEPTH_INFINITE, null);
	}

}
