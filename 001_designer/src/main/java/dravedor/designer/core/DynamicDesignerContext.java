package dravedor.designer.core;

import dravedor.erp.framework.core.LayerDefinationManager;
import dravedor.erp.framework.core.ObjectContainer;

/**
 * 未切换时编辑层为当前层，不编辑任何方案与方案插件
 */
public class DynamicDesignerContext implements DesignerContext, DesignerContextSwitcher {

	@Override
	public String getEditLayer() {
		return ObjectContainer.getInstance(LayerDefinationManager.class).getCurrentLayer().getLayerName();
	}

	@Override
	public String getEditSolution() {
		return null;
	}

	@Override
	public String getEditSolutionPlugin() {
		return null;
	}
}
