/*
 * Lookup of solution extension definitions, keyed by the name of the solution each one extends.
 */
package dravedor.erp.framework.core.extension;

import java.util.List;

/**
 * 方案扩展定义管理，按被扩展的方案名称索引
 */
public interface SolutionExtensionDefinitionManager {

	boolean solutionExtensionExists(String solutionName);

	SolutionExtensionDefinition getSolutionExtension(String solutionName);

	List<SolutionExtensionDefinition> getSolutionExtensions();
}
