/*
 * Builds an index of solution extension definitions once, at construction, and then answers
 * lookups from it. Each entry is keyed by the solutionName attribute of its unit's
 * ApplicationExtension.xml. LayerUnits.resolveUnitDirs pairs each unit directory with a flag: true
 * gives Source mode and false gives Package mode.
 */
package dravedor.erp.framework.core.extension;

import dravedor.erp.framework.core.LayerUnits;
import dravedor.erp.framework.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 构造时读取LayerProject/layers/ext下的源码扩展与WEB-INF/layers/ext下的扩展包（.app.ext）
 */
public class SolutionExtensionDefinitionManagerImpl implements SolutionExtensionDefinitionManager {

	/**
	 * The LinkedHashMap keeps units in the order resolveUnitDirs yielded them. A later unit with
	 * the same solutionName replaces the earlier definition but keeps the earlier entry's
	 * position.
	 */
	private Map<String, SolutionExtensionDefinition> solutionExtensions = new LinkedHashMap<String, SolutionExtensionDefinition>();

	public SolutionExtensionDefinitionManagerImpl() {
		for (Map.Entry<File, Boolean> unitDir : LayerUnits.resolveUnitDirs("ext", "ApplicationExtension.xml", ".app.ext").entrySet()) {
			String solutionName = FileUtils.readFileToDocument(new File(unitDir.getKey(), "ApplicationExtension.xml"))
					.getRootElement().attributeValue("solutionName");
			solutionExtensions.put(solutionName, new SolutionExtensionDefinition(solutionName,
					unitDir.getValue() ? SolutionExtensionDeploymentMode.Source : SolutionExtensionDeploymentMode.Package, unitDir.getKey()));
		}
	}

	@Override
	public boolean solutionExtensionExists(String solutionName) {
		return solutionExtensions.containsKey(solutionName);
	}

	@Override
	public SolutionExtensionDefinition getSolutionExtension(String solutionName) {
		// Returns null for a name that was not found at construction.
		return solutionExtensions.get(solutionName);
	}

	@Override
	public List<SolutionExtensionDefinition> getSolutionExtensions() {
		// Returns a fresh copy on each call, so changes to the list never reach the index. An
		// empty index gives an empty list.
		return new ArrayList<SolutionExtensionDefinition>(solutionExtensions.values());
	}
}
