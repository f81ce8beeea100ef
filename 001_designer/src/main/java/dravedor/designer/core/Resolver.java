/*
 * Reloads layer and solution metadata. It re-resolves the layer chain on the existing
 * LayerDefinationManager, then replaces the solution, solution plugin and solution extension
 * definition managers in ObjectContainer with new instances.
 */
package dravedor.designer.core;

import dravedor.erp.framework.core.LayerDefinationManager;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.core.extension.SolutionExtensionDefinitionManager;
import dravedor.erp.framework.core.extension.SolutionExtensionDefinitionManagerImpl;
import dravedor.erp.framework.core.plugin.SolutionPluginDefinitionManager;
import dravedor.erp.framework.core.plugin.SolutionPluginDefinitionManagerImpl;
import dravedor.erp.framework.core.solution.SolutionDefinitionManager;
import dravedor.erp.framework.core.solution.SolutionDefinitionManagerImpl;

/**
 * 重新解析层链，并重新读取方案、方案插件、方案扩展的定义（其管理器构造时读取）
 */
public class Resolver {

	public static void load() {
		// Runs before the managers are rebuilt. Each new manager reads its definitions in its
		// constructor, so registering a new instance is what refreshes it; old instances held
		// elsewhere keep stale data.
		ObjectContainer.getInstance(LayerDefinationManager.class).resolveLayers();
		ObjectContainer.registerInstance(SolutionDefinitionManager.class, new SolutionDefinitionManagerImpl());
		ObjectContainer.registerInstance(SolutionPluginDefinitionManager.class, new SolutionPluginDefinitionManagerImpl());
		ObjectContainer.registerInstance(SolutionExtensionDefinitionManager.class, new SolutionExtensionDefinitionManagerImpl());
	}
}
