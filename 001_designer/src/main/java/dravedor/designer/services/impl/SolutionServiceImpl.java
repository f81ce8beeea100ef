/*
 * Has SolutionFactory from the ObjectContainer create the solution and then calls Resolver.load.
 * The reload runs only when creation returns without throwing.
 */
package dravedor.designer.services.impl;

import dravedor.designer.core.Resolver;
import dravedor.designer.core.solution.SolutionFactory;
import dravedor.designer.services.SolutionService;
import dravedor.erp.framework.core.ObjectContainer;

public class SolutionServiceImpl implements SolutionService {

	@Override
	public void createSolution(String solutionName, String description) {
		ObjectContainer.getInstance(SolutionFactory.class).createSolution(solutionName, description);
		Resolver.load();
	}
}
