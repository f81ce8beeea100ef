/*
 * Runs each plugin lifecycle step either for all plugins or for one plugin given by name.
 */
package dravedor.erp.framework.core.plugin;

/**
 * 方案插件实例的生命周期管理
 */
public interface SolutionPluginManager {

	void registerObjects();

	void registerObjects(String solutionPluginName);

	void initialize();

	void initialize(String solutionPluginName);

	void destroy();

	void destroy(String solutionPluginName);
}
