/*
 * Hands each layer lifecycle step (registration, initialization and destruction) to the
 * SolutionManager in ObjectContainer, so this layer's work is that manager's bulk methods.
 */
package dravedor.erp.framework.core.solution;

import dravedor.erp.framework.core.Layer;
import dravedor.erp.framework.core.ObjectContainer;

public class SolutionLayer extends Layer {
	/**
	 * 注册层核心托管对象
	 */
	@Override
	public void registerObjects() {
		ObjectContainer.getInstance(SolutionManager.class).registerObjects();
	}
	
	/**
	 * 层初始化处理
	 */
	@Override
	public void initialize() {
		ObjectContainer.getInstance(SolutionManager.class).initialize();
	}
	
	/**
	 * 层卸载处理
	 */
	@Override
	public void destroy() {
		ObjectContainer.getInstance(SolutionManager.class).destroy();
	}
}
