/*
 * Gives read access to solution definitions, keyed by the name attribute in each Application.xml.
 */
package dravedor.erp.framework.core.solution;

import java.util.List;

/**
 * 方案定义管理
 */
public interface SolutionDefinitionManager {

	boolean solutionExists(String solutionName);

	SolutionDefinition getSolution(String solutionName);

	List<SolutionDefinition> getSolutions();
}
