/*
 * Keeps the edit context in three volatile fields. switchEditLayer sets all three fields together,
 * and the getters read them back one at a time.
 */
package dravedor.designer.core;

import dravedor.erp.framework.core.LayerDefinationManager;
import dravedor.erp.framework.core.ObjectContainer;

/**
 * 未切换时编辑层为当前层，不编辑任何方案与方案插件
 */
public class DynamicDesignerContext implements DesignerContext, DesignerContextSwitcher {

	/**
	 * Null means the layer is looked up again on every getEditLayer call rather than stored, so a
	 * change to the current layer is seen without a switch.
	 */
	private volatile String editLayer;
	private volatile String editSolution;
	private volatile String editSolutionPlugin;

	@Override
	public String getEditLayer() {
		if (editLayer != null) {
			return editLayer;
		}
		return ObjectContainer.getInstance(LayerDefinationManager.class).getCurrentLayer().getLayerName();
	}

	@Override
	public String getEditSolution() {
		return editSolution;
	}

	@Override
	public String getEditSolutionPlugin() {
		return editSolutionPlugin;
	}

	@Override
	public void switchEditLayer(String editLayer, String editSolution, String editSolutionPlugin) {
		this.editLayer = editLayer;
		this.editSolution = editSolution;
		this.editSolutionPlugin = editSolutionPlugin;
	}
}
