/*
 * Decides whether the designer may view, edit or delete an entity while solutions, solution
 * plugins or extensions are edited. Viewing follows the entity's public flag, and deleting is
 * exactly the edit decision. Editing depends on the edit layer and edit solution or plugin from
 * DesignerContext, the deployment modes in the definition managers, and the levels from
 * LayerLevelManager.
 */
package dravedor.designer.core;

import dravedor.designer.got.Entity;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.core.extension.SolutionExtensionDefinition;
import dravedor.erp.framework.core.extension.SolutionExtensionDefinitionManager;
import dravedor.erp.framework.core.extension.SolutionExtensionDeploymentMode;
import dravedor.erp.framework.core.plugin.SolutionPluginDefinition;
import dravedor.erp.framework.core.plugin.SolutionPluginDefinitionManager;
import dravedor.erp.framework.core.plugin.SolutionPluginDeploymentMode;
import dravedor.erp.framework.core.solution.SolutionDefinitionManager;
import dravedor.erp.framework.core.solution.SolutionDeploymentMode;

class GOTEntityAuthorizationManagerForSolutionsImpl implements GOTEntityAuthorizationManager {

	@Override
	public boolean canView(Entity entity) {
		return entity.isPublic();
	}

	/**
	 * The final flag decides only for edit layers other than app, plg and ext; those branches
	 * overwrite it or return.
	 */
	@Override
	public boolean canEdit(Entity entity) {
		boolean canEidt = !entity.isFinal(); // Final 则不能编辑

		String editorLayer = ObjectContainer.getInstance(DesignerContext.class).getEditLayer();
		// In app, an entity is editable only if it was created in app and belongs to a
		// Source-deployed solution that is the one being edited. The && chain looks up the
		// solution only after isSolutionEntity is true.
		if ("app".equals(editorLayer)) {
			SolutionDefinitionManager solutionDefinitionManager = ObjectContainer.getInstance(SolutionDefinitionManager.class);
			if ("app".equals(entity.getCreatedLayer()) && entity.isSolutionEntity()
					&& solutionDefinitionManager.getSolution(entity.getSolutionName()).getDeploymentMode() == SolutionDeploymentMode.Source
					&& entity.getSolutionName().equals(ObjectContainer.getInstance(DesignerContext.class).getEditSolution())) {
				canEidt = true;
			} else {
				canEidt = false;
			}
		} else if ("plg".equals(editorLayer)) {
			// This branch returns directly, so the level rule at the end never applies to the plg
			// layer.
			SolutionPluginDefinitionManager solutionPluginDefinitionManager = ObjectContainer.getInstance(SolutionPluginDefinitionManager.class);
			if ("plg".equals(entity.getCreatedLayer()) && entity.isSolutionEntity()
					&& solutionPluginDefinitionManager.getSolutionPlugin(entity.getSolutionPluginName())
							.getDeploymentMode() == SolutionPluginDeploymentMode.Source
					&& entity.getSolutionPluginName().equals(ObjectContainer.getInstance(DesignerContext.class).getEditSolutionPlugin())) {
				return true;
			} else {
				return false;
			}
		} else if ("ext".equals(editorLayer)) {
			// Entities created in app or ext qualify when the extension named after their solution
			// is Source-deployed and that solution is the edit solution.
			if (("app".equals(entity.getCreatedLayer()) || "ext".equals(entity.getCreatedLayer())) && entity.isSolutionEntity()
					&& ObjectContainer.getInstance(SolutionExtensionDefinitionManager.class).getSolutionExtension(entity.getSolutionName())
							.getDeploymentMode() == SolutionExtensionDeploymentMode.Source
					&& entity.getSolutionName().equals(ObjectContainer.getInstance(DesignerContext.class).getEditSolution())) {
				canEidt = true;
			} else if (entity.isSolutionPluginEntity()) {
				// Plugin entities are judged through their plugin's solution: that solution's
				// extension must be Source and the solution must be the one being edited.
				String solutionPlugin = entity.getSolutionPluginName();
				SolutionPluginDefinition solutionPluginDefinition = ObjectContainer.getInstance(SolutionPluginDefinitionManager.class)
						.getSolutionPlugin(solutionPlugin);
				SolutionExtensionDefinition solutionExtensionDefinition = ObjectContainer.getInstance(SolutionExtensionDefinitionManager.class).
						getSolutionExtension(solutionPluginDefinition.getSolutionName());
				if (solutionExtensionDefinition.getDeploymentMode() == SolutionExtensionDeploymentMode.Source
						&& solutionPluginDefinition.getSolutionName()
								.equals(ObjectContainer.getInstance(DesignerContext.class).getEditSolution())) {
					canEidt = true;
				} else {
					canEidt = false;
				}
			} else {
				canEidt = false;
			}
		}

		// 编辑层级别高于6时，不能编辑级别不高于6的层中创建的实体
		LayerLevelManager levelMgr = ObjectContainer.getInstance(LayerLevelManager.class);
		// Example: an edit layer at level 7 and an entity created at level 5 give false whatever
		// the branch chose; an edit layer at level 6 skips the rule.
		if (levelMgr.getLayerLevel(editorLayer) > 6) {
			if (levelMgr.getLayerLevel(entity.getCreatedLayer()) <= 6) {
				return false;
			}
		}

		return canEidt;
	}

	/**
	 * Any change to canEdit changes deletion too.
	 */
	@Override
	public boolean canDelete(Entity entity) {
		return this.canEdit(entity);
	}
}
