/*
 * Resolves a source-mode plugin's source directory, which needs both the solution name and the
 * plugin name.
 */
package dravedor.erp.framework.core.plugin;

import java.io.File;

/**
 * 源码方式方案插件的Java源码包目录
 */
public interface SolutionPluginLocator {

	File getSolutionPluginSourceDir(String solutionName, String solutionPluginName);
}
