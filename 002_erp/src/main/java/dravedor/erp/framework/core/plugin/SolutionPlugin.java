/*
 * Base for plugin main classes. Subclasses override the empty lifecycle hooks, and the definition
 * is injected through the setter.
 */
package dravedor.erp.framework.core.plugin;

/**
 * 方案插件实现类的基类：插件的主类为“插件名.layers.plg.core.ApplicationPlugin”
 */
public abstract class SolutionPlugin {
	// 方案插件定义
	protected SolutionPluginDefinition solutionPluginDefinition;

	/**
	 * 注册方案插件中的托管对象
	 */
	public void registerObjects() {
	}

	/**
	 * 方案插件初始化处理
	 */
	public void initialize() {
	}

	/**
	 * 方案插件卸载处理
	 */
	public void destroy() {
	}

	/**
	 * Returns null until setSolutionPluginDefinition has been called.
	 */
	public SolutionPluginDefinition getSolutionPluginDefinition() {
		return solutionPluginDefinition;
	}

	public void setSolutionPluginDefinition(SolutionPluginDefinition solutionPluginDefinition) {
		this.solutionPluginDefinition = solutionPluginDefinition;
	}
}
