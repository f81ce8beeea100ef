/*
 * Runs each lifecycle step for all solutions or for one named solution, and returns a loaded
 * Solution instance.
 */
package dravedor.erp.framework.core.solution;

/**
 * 方案实例的生命周期管理
 */
public interface SolutionManager {

	void registerObjects();

	void registerObjects(String solutionName);

	void initialize();

	void initialize(String solutionName);

	void destroy();

	void destroy(String solutionName);

	Solution getSolution(String solutionName);
}
