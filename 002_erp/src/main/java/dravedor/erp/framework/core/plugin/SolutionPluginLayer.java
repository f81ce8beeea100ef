package dravedor.erp.framework.core.plugin;

import dravedor.erp.framework.core.Layer;
import dravedor.erp.framework.core.ObjectContainer;

/**
 * Forwards each layer lifecycle step to the SolutionPluginManager held by the ObjectContainer.
 */
public class SolutionPluginLayer extends Layer {
	/**
	 * 注册层核心托管对象
	 */
	@Override
	public void registerObjects() {
		ObjectContainer.getInstance(SolutionPluginManager.class).registerObjects();
	}

	/**
	 * 层初始化处理
	 */
	@Override
	public void initialize() {
		ObjectContainer.getInstance(SolutionPluginManager.class).initialize();
	}

	/**
	 * 层卸载处理
	 */
	@Override
	public void destroy() {
		ObjectContainer.getInstance(SolutionPluginManager.class).destroy();
	}
}
