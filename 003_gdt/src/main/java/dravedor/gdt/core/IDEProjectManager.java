package dravedor.gdt.core;

import org.eclipse.core.runtime.CoreException;

/**
 * LayerProject工程的维护：新建单元后刷新工程，Package方案与方案插件的用户库
 */
public interface IDEProjectManager {

	/** 新建层的目录layers/<layerName>后刷新工程；其Java在src下，该目录不是源文件夹 */
	void createLayer(String layerName) throws CoreException;

	/** 新建方案的目录layers/app/<solutionName>后刷新工程；其Java在src下，该目录不是源文件夹 */
	void createSolution(String solutionName) throws CoreException;

	/** 解压Package方案到provided_lib/app/<solutionName>，建立并引用用户库app_<solutionName> */
	void deploymentSolution(String solutionName);

	/** 解压Package方案插件到provided_lib/plg/<pluginName>，建立并引用用户库plg_<pluginName> */
	void deploymentSolutionPlugin(String solutionName, String pluginName);

}
