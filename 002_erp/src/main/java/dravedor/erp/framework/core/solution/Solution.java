/*
 * Base for solution main classes, with empty lifecycle hooks. setSolutionDefination must be called
 * before getSolutionName is used.
 */
package dravedor.erp.framework.core.solution;

/**
 * 方案实现类的基类：方案的主类为“方案名.layers.app.core.Application”
 */
public abstract class Solution {
	// 方案定义
	protected SolutionDefinition solutionDefinition;

	/**
	 * 注册方案中的托管对象
	 */
	public void registerObjects() {
	}

	/**
	 * 方案初始化处理
	 */
	public void initialize() {
	}

	/**
	 * 方案卸载处理
	 */
	public void destroy() {
	}

	public String getSolutionName() {
		// Throws NullPointerException if no definition has been set yet.
		return solutionDefinition.getSolutionName();
	}

	public void setSolutionDefination(SolutionDefinition solutionDefinition) {
		this.solutionDefinition = solutionDefinition;
	}
}
