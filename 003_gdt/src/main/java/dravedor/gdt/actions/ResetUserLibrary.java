/*
 * Rebuilds Eclipse user libraries for a layered ERP workspace and rewrites the layer source
 * project's .classpath so that it references them. run first removes every user-library container
 * entry from that .classpath and deletes every registered user library. It then walks the layers
 * from the root upward, creating libraries per layer, solution, plugin or extension. Packaged
 * extensions and layers are unpacked or read from their binary jars by the private deployment
 * helpers. Each library goes through createUserLibraryReference, which registers it and appends a
 * matching .classpath entry.
 */
package dravedor.gdt.actions;

import dravedor.erp.framework.core.FrameworkEnvironment;
import dravedor.erp.framework.core.DravedorEnvironment;
import dravedor.erp.framework.core.LayerDefination;
import dravedor.erp.framework.core.LayerDefinationManager;
import dravedor.erp.framework.core.LayerDeploymentMode;
import dravedor.erp.framework.core.LayerLocator;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.core.extension.SolutionExtensionDefinition;
import dravedor.erp.framework.core.extension.SolutionExtensionDefinitionManager;
import dravedor.erp.framework.core.extension.SolutionExtensionDeploymentMode;
import dravedor.erp.framework.core.plugin.SolutionPluginDefinition;
import dravedor.erp.framework.core.plugin.SolutionPluginDefinitionManager;
import dravedor.erp.framework.core.plugin.SolutionPluginDeploymentMode;
import dravedor.erp.framework.core.solution.SolutionDefinition;
import dravedor.erp.framework.core.solution.SolutionDefinitionManager;
import dravedor.erp.framework.core.solution.SolutionDeploymentMode;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.util.FileUtils;
import dravedor.gdt.core.IDEProjectManager;
import dravedor.gdt.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.core.JavaModelManager;
import org.eclipse.jdt.internal.core.UserLibraryManager;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * 加载层级的用户库
 */
public class ResetUserLibrary extends WorkbenchWindowActionDelegateAdapter {
	
	/**
	 * Runs from the workbench action; the cleanup must happen before the layer walk, otherwise
	 * stale libraries and .classpath entries from earlier resets would stay alongside the new
	 * ones.
	 */
	@SuppressWarnings("restriction")
	public void run(IAction action) {
		UserLibraryManager manager = JavaModelManager.getUserLibraryManager();
		
		IDEProjectManager eclipseProjectManager = ObjectContainer.getInstance(IDEProjectManager.class);
		LayerDefinationManager layerDefinationManager = ObjectContainer.getInstance(LayerDefinationManager.class); 
		
		// The walk begins at the root layer and follows getUpperLayer links, so libraries are
		// created in order from the lowest layer up.
		LayerDefination layerDefination = layerDefinationManager.getRootLayer();
		String layerName = layerDefination.getLayerName();
		// Reassigned for every library built below.
		String userLibraryName = "";

        //清除当前项目的所有引用
        deleteAllLibraryUser();

        //清空所有用户库
	    String[] listUserLib = manager.getUserLibraryNames();
	    // Clears every user library in the workspace, not only ones this action created.
	    for(String userLib:listUserLib){
	    	manager.removeUserLibrary(userLib);
	    }

	    //最底层开始循环创建
		while(true){
			
			// The reserved names app, plg and ext produce one library per definition; any other
			// layer name produces a single library for the whole layer.
			if(layerName.equals("app")){
				
				List<SolutionDefinition> solutions = ObjectContainer.getInstance(SolutionDefinitionManager.class).getSolutions();
				for(SolutionDefinition solutionDefinition:solutions){
					String solutionName = solutionDefinition.getSolutionName();
					// A solution named s in layer app gives the library name app_s.
					userLibraryName = String.format("%s_%s", layerName, solutionName);
					if(solutionDefinition.getDeploymentMode() == SolutionDeploymentMode.Package) {
						eclipseProjectManager.deploymentSolution(solutionName);
					}else{
						// Source-mode solutions contribute the jar files found in their binary
						// dir's lib folder, with no source attachments.
						File libDir = new File(solutionDefinition.getSolutionBinaryDir(),"lib");
						List<File> jarFiles = new ArrayList<File>(FileUtils.listFiles(libDir, new String[]{"jar"}, false));
						createUserLibraryReference(userLibraryName,jarFiles,null,true);
					}
				}
			}else if(layerName.equals("plg")){
				
				SolutionPluginDefinitionManager solutionPluginDefinitionManager = ObjectContainer.getInstance(SolutionPluginDefinitionManager.class);
				List<SolutionPluginDefinition>  solutionPluginList=solutionPluginDefinitionManager.getSolutionPlugins();
				// The solution name is only used for the packaged deployment call; the library
				// itself is named after the plugin.
				String solutionName = "";
				String solutionPluginName = "";
				for(SolutionPluginDefinition  solutionPluginDefinition: solutionPluginList){	
					solutionName = solutionPluginDefinition.getSolutionName();
					solutionPluginName = solutionPluginDefinition.getName();
					// With plugin p this yields plg_p, so two plugins of different solutions
					// sharing a name would map to the same library.
					userLibraryName = String.format("%s_%s", layerName, solutionPluginName);
					if(solutionPluginDefinition.getDeploymentMode() == SolutionPluginDeploymentMode.Package) {
						eclipseProjectManager.deploymentSolutionPlugin(solutionName,solutionPluginName);
					}else{
						File libDir = new File(solutionPluginDefinition.getPluginBinaryDir(),"lib");
						List<File> jarFiles = new ArrayList<File>(FileUtils.listFiles(libDir, new String[]{"jar"}, false));
						createUserLibraryReference(userLibraryName,jarFiles,null,true);
					}
				}
				
			}else if(layerName.equals("ext")){
				
				List<SolutionExtensionDefinition> extensions = ObjectContainer.getInstance(SolutionExtensionDefinitionManager.class).getSolutionExtensions();
				for(SolutionExtensionDefinition solutionExtensionDefinition:extensions){
					String solutionName = solutionExtensionDefinition.getSolutionName();
					userLibraryName = String.format("%s_%s", layerName, solutionName);
					if(solutionExtensionDefinition.getDeploymentMode() == SolutionExtensionDeploymentMode.Package) {
						// Unlike app and plg, packaged extensions are unpacked here instead of
						// through the project manager.
						deploymentExtension(solutionName);
					}else{
						File libDir = new File(solutionExtensionDefinition.getExtensionBinaryDir(),"lib");
						List<File> jarFiles = new ArrayList<File>(FileUtils.listFiles(libDir, new String[]{"jar"}, false));
						createUserLibraryReference(userLibraryName,jarFiles,null,true);
					}
				}
			}else{
				// A layer named base, for example, gets the library layer_base.
				userLibraryName = String.format("layer_%s", layerName);
				File binaryDir = new File(layerDefination.getLayerBinaryDir());
				if(layerDefination.getDeploymentMode() == LayerDeploymentMode.Package) {
					deploymentLayer(layerName,binaryDir);
				}else{
					File libDir = new File(layerDefination.getLayerBinaryDir(),"lib");
					List<File> jarFiles = new ArrayList<File>(FileUtils.listFiles(libDir, new String[]{"jar"}, false));
					createUserLibraryReference(userLibraryName,jarFiles,null,true);
				}
			}
			
			// Either the sentinel string or a null upper layer ends the walk after the current
			// layer has been processed.
			String upperLayer = layerDefination.getUpperLayer();
			if("Dravedor_ERP_No_More_Layer".equals(upperLayer) || upperLayer == null){
				break;
			}
			
			layerDefination = layerDefinationManager.getLayer(upperLayer);
			layerName = layerDefination.getLayerName();
		}
		
		// Reached only when no helper threw; failures surface as ERPException and skip this
		// message.
		MessageDialog.openInformation(null,"提示","重置用户库成功");
	}
	
	/**
	 * Unpacks layers/ext/<name>.app.ext from the framework base dir, copies its binary folder into
	 * provided_lib/ext/<name>, and registers ext_<name> from the copied jars.
	 */
	private void deploymentExtension(String extensionName){
		
		File extensionFile = new File(FrameworkEnvironment.getBaseDir(),String.format("/layers/%s/%s", "ext",extensionName+".app.ext"));
		// Scratch directory for the unzipped archive; it is removed in the finally block whether
		// or not deployment succeeds.
		File tempDir = FileUtils.mkTempDir();
		
		try {
			ZipUtils.unZipFiles(extensionFile, tempDir);
			
			// The copy target is provided_lib/ext/<extensionName>. It is wiped first so jars from
			// an earlier reset do not remain, and a failed delete stops the reset.
			File solutionProvidedLib = new File(ObjectContainer.getInstance(DravedorEnvironment.class).getDravedorDir(),String.format("Project/Server/LayerProject/provided_lib/%s/%s", "ext",extensionName));
			if(solutionProvidedLib.exists()){
				FileUtils.deleteDirectory(solutionProvidedLib);
			}
			
			solutionProvidedLib.mkdirs();
			FileUtils.copyDirectory(new File(tempDir,"binary"), solutionProvidedLib);
			
			//jar file
			List<File> libraryFiles = new ArrayList<File>();
			// The main jar <name>.jar is added without an existence check, followed by the jars in
			// the copied lib folder.
			File solutionJar = new File(solutionProvidedLib,extensionName+".jar");
			libraryFiles.add(solutionJar);
			Collection<File> solutionDependencyJars = FileUtils.listFiles(new File(solutionProvidedLib,"lib"), new String[]{"jar"}, false);
			libraryFiles.addAll(solutionDependencyJars);
			
			//jar source file
			Map<File,File> librarySourceFiles = new HashMap<File,File>();
			// A <name>-source.jar, when present, is attached as source to the main jar only.
			File solutionSourceJar = new File(solutionProvidedLib,extensionName+"-source"+".jar");
			if(solutionSourceJar.exists()){
				librarySourceFiles.put(solutionJar, solutionSourceJar);
			}
			
			//create lib user
			createUserLibraryReference(String.format("ext_%s", extensionName),libraryFiles,librarySourceFiles,true);
			
		}catch (Exception e) {
			// Any failure in unzipping, copying or library creation is rethrown with the extension
			// name, which aborts run.
			throw new ERPException(String.format("解析方案文件错误：%s", extensionName),e);
		}finally {
			try {
				// A failed temp cleanup is swallowed so it cannot mask the deployment result.
				FileUtils.deleteDirectory(tempDir);
			}catch(IOException e) {
				
			}
		}	
		// Refreshes LayerProject and DravedorERP so Eclipse sees the copied files.
		refreshLayerProject("LayerProject","DravedorERP");
	}
	
	/**
	 * Builds layer_<name> from a packaged layer's binary dir; for layer base it expects
	 * layer_base.jar, layer_base-source.jar and layer_base-javadoc.jar there.
	 */
	private void deploymentLayer(String layerName,File binaryDir){
		try{
			//jar file
			List<File> libraryFiles = new ArrayList<File>();
			Map<File,File> librarySourceFiles = new HashMap<File,File>();
			File layerFile = new File(binaryDir,String.format("layer_%s%s", layerName,".jar"));
			File layerSourceFile = new File(binaryDir,String.format("layer_%s-source%s", layerName,".jar"));
			File layerDocFile = new File(binaryDir,String.format("layer_%s-javadoc%s", layerName,".jar"));
			// All three jars are required; missing any one aborts with an ERPException from the
			// catch below.
			if(!layerFile.exists() || !layerSourceFile.exists() || !layerDocFile.exists()) {
				throw new RuntimeException("二进制层下binary中缺少所需jar包");
			}
			
			libraryFiles.add(layerFile);
			libraryFiles.add(layerSourceFile);
			libraryFiles.add(layerDocFile);
			// All three jars become classpath entries, but only the main jar is given the source
			// jar as attachment.
			librarySourceFiles.put(layerFile, layerSourceFile);
			
			Collection<File> solutionDependencyJars = FileUtils.listFiles(new File(binaryDir,"lib"), new String[]{"jar"}, false);
			libraryFiles.addAll(solutionDependencyJars);
			
			
			//create lib user
			createUserLibraryReference(String.format("layer_%s", layerName),libraryFiles,librarySourceFiles,true);
		}catch (Exception e) {
			throw new ERPException(String.format("解析方案文件错误：%s", layerName),e);
		}
		// Refresh happens only after a successful registration, since the catch rethrows.
		refreshLayerProject("LayerProject","DravedorERP");
	}
	
	/**
	 * Replaces any user library with this name by one holding an entry per file, then, when
	 * addReference is true, ensures the layers source root .classpath has exactly one container
	 * entry for it.
	 */
	private void createUserLibraryReference(String userLibraryName,List<File> libraryFiles,Map<File,File> librarySourceFiles,boolean addReference) {
		
		UserLibraryManager manager = JavaModelManager.getUserLibraryManager();
		
		// Removing first makes the call idempotent across repeated resets.
		if(manager.getUserLibrary(userLibraryName) != null){
			manager.removeUserLibrary(userLibraryName);
		}
		
		List<IClasspathEntry> classPathEntrys = new ArrayList<IClasspathEntry>();
		
		// A null file list yields an empty library that is still registered and referenced.
		if(libraryFiles != null) {
			for(File libraryFile:libraryFiles) {
				IPath libraryPath = Path.fromOSString(libraryFile.getAbsolutePath());
				IPath sourceAttachmentPath = null;
				// Files missing from the source map, or a null map, get no source attachment.
				if(librarySourceFiles != null && librarySourceFiles.get(libraryFile) != null) {
					sourceAttachmentPath = Path.fromOSString(librarySourceFiles.get(libraryFile).getAbsolutePath());
				}
				IClasspathEntry libraryEntry = JavaCore.newLibraryEntry(libraryPath, sourceAttachmentPath, null);
				classPathEntrys.add(libraryEntry);
			}
		}
		
		// The trailing false registers the library as a non-system library.
		manager.setUserLibrary(userLibraryName, classPathEntrys.toArray(new IClasspathEntry[classPathEntrys.size()]),
				false);
		
		if(addReference){
			File layersSourceRoot = ObjectContainer.getInstance(LayerLocator.class).getLayersSourceRoot();
			File classpathFile = new File(layersSourceRoot,".classpath");
			Document document = FileUtils.readFileToDocument(classpathFile);
			
			
			// For ext_foo this selects classpathentry elements with kind con and path
			// org.eclipse.jdt.USER_LIBRARY/ext_foo directly under the root.
			String path = String.format( "./classpathentry[@kind='con' and @path='org.eclipse.jdt.USER_LIBRARY/%s']", userLibraryName );
	        Element layerUserLibraryRef = (Element)document.getRootElement().selectSingleNode(path);
	        
	        // Any existing match is removed and a fresh entry appended at the end, so repeated
	        // calls never leave duplicates.
	        if(layerUserLibraryRef != null){
	        	document.getRootElement().remove(layerUserLibraryRef);
	        }
	        
	        layerUserLibraryRef = document.getRootElement().addElement("classpathentry");
	        layerUserLibraryRef.addAttribute("kind", "con");
	        layerUserLibraryRef.addAttribute("path", "org.eclipse.jdt.USER_LIBRARY/"+userLibraryName);
	        
	        // The .classpath is rewritten on every call, once per library.
	        FileUtils.writeDocumentToFile(classpathFile, document);
		}
		
	}
	
	/**
	 * Refreshes each named workspace project fully; an error on one project is ignored and the
	 * rest are still refreshed.
	 */
	private void refreshLayerProject(String ...projectNames) {
		if(projectNames != null){
			for(String projectName:projectNames) {
				try {
					IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
					IProject project = root.getProject(projectName);
					project.refreshLocal(IResource.DEPTH_INFINITE, null);
				}catch(Throwable e) {
					// Ignore
				}
			}
		}
	}
	
	/** 删除所有库的引用 **/
	private void deleteAllLibraryUser() {
		
		// Reads the same .classpath file that createUserLibraryReference later appends to.
		File layersSourceRoot = ObjectContainer.getInstance(LayerLocator.class).getLayersSourceRoot();
		File classpathFile = new File(layersSourceRoot,".classpath");
		Document document = FileUtils.readFileToDocument(classpathFile);
		Element rootElement = document.getRootElement();
		List<Element> classpathEntryList = rootElement.elements();
		for(Element classpathEntry: classpathEntryList){
			String kindValue = classpathEntry.attribute("kind").getStringValue();
			String pathValue = classpathEntry.attribute("path").getStringValue();
			// Matches any container entry whose path contains USER_LIBRARY, so references to
			// libraries not created by this action are dropped too.
			if(kindValue.equals("con") && pathValue.indexOf("USER_LIBRARY")!=-1){
				rootElement.remove(classpathEntry);
			}
		}
	    // Saved before run deletes the libraries, so the project no longer references them.
	    FileUtils.writeDocumentToFile(classpathFile, document);
	}

}
