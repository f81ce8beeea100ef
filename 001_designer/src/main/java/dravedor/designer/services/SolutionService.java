/*
 * Creates a solution from a name and description, and SolutionServiceImpl then reloads the
 * Resolver.
 */
package dravedor.designer.services;

public interface SolutionService {

	void createSolution(String solutionName, String description);
}
