/*
 * Indexes solutions once, at construction, from the units LayerUnits.resolveUnitDirs returns for
 * the app layer. The key is the name attribute on the root of each unit's Application.xml. The
 * Boolean beside each directory selects Source when true and Package otherwise, and the lookups
 * only read the resulting map.
 */
package dravedor.erp.framework.core.solution;

import dravedor.erp.framework.core.LayerUnits;
import dravedor.erp.framework.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 构造时读取LayerProject/layers/app下的源码方案与WEB-INF/layers/app下的方案包（.app）
 */
public class SolutionDefinitionManagerImpl implements SolutionDefinitionManager {

	/**
	 * Keeps insertion order. A repeated name keeps the later definition at the earlier position.
	 */
	private Map<String, SolutionDefinition> solutions = new LinkedHashMap<String, SolutionDefinition>();

	public SolutionDefinitionManagerImpl() {
		for (Map.Entry<File, Boolean> unitDir : LayerUnits.resolveUnitDirs("app", "Application.xml", ".app").entrySet()) {
			String solutionName = FileUtils.readFileToDocument(new File(unitDir.getKey(), "Application.xml"))
					.getRootElement().attributeValue("name");
			solutions.put(solutionName, new SolutionDefinition(solutionName,
					unitDir.getValue() ? SolutionDeploymentMode.Source : SolutionDeploymentMode.Package, unitDir.getKey()));
		}
	}

	@Override
	public boolean solutionExists(String solutionName) {
		return solutions.containsKey(solutionName);
	}

	@Override
	public SolutionDefinition getSolution(String solutionName) {
		return solutions.get(solutionName);
	}

	@Override
	public List<SolutionDefinition> getSolutions() {
		// Returns a fresh copy on each call, so callers cannot change the map.
		return new ArrayList<SolutionDefinition>(solutions.values());
	}
}
