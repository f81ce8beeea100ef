/*
 * Answers every level query by calling the framework's LayerDefinationManager from
 * ObjectContainer, adding nothing.
 */
package dravedor.designer.core;

import dravedor.erp.framework.core.LayerDefinationManager;
import dravedor.erp.framework.core.ObjectContainer;

/**
 * 层级别与框架的层定义相同：sys至prj依次为1至8
 */
public class LayerLevelManagerImpl implements LayerLevelManager {

	@Override
	public int getLayerLevel(String layerName) {
		return ObjectContainer.getInstance(LayerDefinationManager.class).getLayerLevel(layerName);
	}
}
