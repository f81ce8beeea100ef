/*
 * Looks up plugin definitions by plugin name, which is the key the implementation indexes them
 * under.
 */
package dravedor.erp.framework.core.plugin;

import java.util.List;

/**
 * 方案插件定义管理
 */
public interface SolutionPluginDefinitionManager {

	boolean solutionPluginExists(String solutionPluginName);

	SolutionPluginDefinition getSolutionPlugin(String solutionPluginName);

	List<SolutionPluginDefinition> getSolutionPlugins();
}
