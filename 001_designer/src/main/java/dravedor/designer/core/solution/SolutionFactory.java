/*
 * Declares creation of a solution from a name and a description.
 */
package dravedor.designer.core.solution;

public interface SolutionFactory {

	/**
	 * 创建源码方式的方案
	 */
	void createSolution(String solutionName, String description);
}
