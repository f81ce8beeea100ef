/*
 * Runs each lifecycle step either for every extension or for one named solution, and returns the
 * extension instance for a solution.
 */
package dravedor.erp.framework.core.extension;

/**
 * 方案扩展实例的生命周期管理
 */
public interface SolutionExtensionManager {

	void registerObjects();

	void registerObjects(String solutionName);

	void initialize();

	void initialize(String solutionName);

	void destroy();

	void destroy(String solutionName);

	SolutionExtension getSolutionExtension(String solutionName);
}
