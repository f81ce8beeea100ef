/*
 * Base class for a solution extension's main class, with empty lifecycle hooks for subclasses to
 * override. The solution and the definition stay null until their setters are called.
 */
package dravedor.erp.framework.core.extension;

import dravedor.erp.framework.core.solution.Solution;

/**
 * 方案扩展实现类的基类：扩展的主类为“方案名.layers.ext.core.ApplicationExtension”
 */
public abstract class SolutionExtension {
	// 被扩展的方案实例
	protected Solution solution;
	// 方案扩展定义
	protected SolutionExtensionDefinition solutionExtensionDefinition;

	/**
	 * 注册方案扩展中的托管对象
	 */
	public void registerObjects() {
	}

	/**
	 * 方案扩展初始化处理
	 */
	public void initialize() {
	}

	/**
	 * 方案扩展卸载处理
	 */
	public void destroy() {
	}

	public SolutionExtensionDefinition getSolutionExtensionDefinition() {
		return solutionExtensionDefinition;
	}

	public void setSolution(Solution solution) {
		this.solution = solution;
	}

	public void setSolutionExtensionDefinition(SolutionExtensionDefinition solutionExtensionDefinition) {
		this.solutionExtensionDefinition = solutionExtensionDefinition;
	}
}
