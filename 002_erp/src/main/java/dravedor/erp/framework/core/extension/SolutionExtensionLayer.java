package dravedor.erp.framework.core.extension;

import dravedor.erp.framework.core.Layer;
import dravedor.erp.framework.core.ObjectContainer;

/**
 * Forwards each layer lifecycle step to the SolutionExtensionManager held by the ObjectContainer.
 */
public class SolutionExtensionLayer extends Layer {
	/**
	 * 注册层核心托管对象
	 */
	@Override
	public void registerObjects() {
		ObjectContainer.getInstance(SolutionExtensionManager.class).registerObjects();
	}

	/**
	 * 层初始化处理
	 */
	@Override
	public void initialize() {
		ObjectContainer.getInstance(SolutionExtensionManager.class).initialize();
	}

	/**
	 * 层卸载处理
	 */
	@Override
	public void destroy() {
		ObjectContainer.getInstance(SolutionExtensionManager.class).destroy();
	}
}
