/*
 * Scans the plugin units once, at construction. The root element of each unit's config file
 * becomes a SolutionPluginDefinition, indexed by its name attribute, and the query methods only
 * read that index. The Boolean that LayerUnits.resolveUnitDirs pairs with each directory picks
 * Source when true and Package otherwise. All paths stored on the definition are absolute, and the
 * model and binary directories are fixed subdirectories of the unit directory.
 */
package dravedor.erp.framework.core.plugin;

import dravedor.erp.framework.core.LayerUnits;
import dravedor.erp.framework.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * 构造时读取LayerProject/layers/plg下的源码插件与WEB-INF/layers/plg下的插件包（.plugin）
 */
public class SolutionPluginDefinitionManagerImpl implements SolutionPluginDefinitionManager {

	/**
	 * The key is the plugin's name attribute, not its id. If two units share a name, only the
	 * later definition remains, at the earlier one's position.
	 */
	private Map<String, SolutionPluginDefinition> solutionPlugins = new LinkedHashMap<String, SolutionPluginDefinition>();

	public SolutionPluginDefinitionManagerImpl() {
		for (Map.Entry<File, Boolean> unitDir : LayerUnits.resolveUnitDirs("plg", SolutionPluginConstants.SOLUTION_PLUGIN_CONFIG_FILE,
				SolutionPluginConstants.SOLUTION_PLUGIN_PACKAGE_SUFFIX).entrySet()) {
			File pluginDir = unitDir.getKey();
			Element pluginElement = FileUtils.readFileToDocument(new File(pluginDir, SolutionPluginConstants.SOLUTION_PLUGIN_CONFIG_FILE)).getRootElement();
			SolutionPluginDefinition definition = new SolutionPluginDefinition();
			// dom4j attributeValue returns null for a missing attribute, so an attribute absent
			// from the XML is stored as null.
			definition.setId(pluginElement.attributeValue("id"));
			definition.setName(pluginElement.attributeValue("name"));
			definition.setDescription(pluginElement.attributeValue("description"));
			definition.setVersion(pluginElement.attributeValue("version"));
			definition.setSolutionName(pluginElement.attributeValue("solutionName"));
			definition.setSolutionVersion(pluginElement.attributeValue("solutionVersion"));
			definition.setDeploymentMode(unitDir.getValue() ? SolutionPluginDeploymentMode.Source : SolutionPluginDeploymentMode.Package);
			definition.setSolutionPluginDir(pluginDir.getAbsolutePath());
			definition.setPluginModelDir(new File(pluginDir, SolutionPluginConstants.SOLUTION_PLUGIN_MODEL_DIR_NAME).getAbsolutePath());
			definition.setPluginBinaryDir(new File(pluginDir, SolutionPluginConstants.SOLUTION_PLUGIN_BINARY_DIR_NAME).getAbsolutePath());
			// A missing name attribute gives a null key, which LinkedHashMap accepts. Such a
			// plugin can then only be reached through getSolutionPlugins or a lookup with null.
			solutionPlugins.put(definition.getName(), definition);
		}
	}

	@Override
	public boolean solutionPluginExists(String solutionPluginName) {
		return solutionPlugins.containsKey(solutionPluginName);
	}

	@Override
	public SolutionPluginDefinition getSolutionPlugin(String solutionPluginName) {
		return solutionPlugins.get(solutionPluginName);
	}

	@Override
	public List<SolutionPluginDefinition> getSolutionPlugins() {
		// Returns a fresh copy in insertion order, so callers cannot change the index.
		return new ArrayList<SolutionPluginDefinition>(solutionPlugins.values());
	}
}
