/*
 * Starts directly below the designer's edit layer and steps down the lowerLayer chain. It returns
 * the first layer that holds a file for the entity's name, looking up that name from GOTManager by
 * id.
 */
package dravedor.designer.core;

import dravedor.designer.got.GOTManager;
import dravedor.erp.framework.core.LayerDefination;
import dravedor.erp.framework.core.LayerDefinationManager;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.gotmodel.core.EntityType;

import org.dom4j.Element;

/**
 * 实体的下层：编辑层之下、自上而下第一个含有该实体（按名称）的层，没有时为Dravedor_ERP_No_More_Layer
 */
public class LayeredEntityManagerImpl implements LayeredEntityManager {

	@Override
	public String getEntityUnderlyingLayer(EntityType entityType, String entityId) {
		// If GOTManager has no entity for this id, the loop never runs and the end-of-chain marker
		// is returned.
		Element entity = ObjectContainer.getInstance(GOTManager.class).getEntity(entityId);
		LayerDefinationManager layerManager = ObjectContainer.getInstance(LayerDefinationManager.class);
		String editLayer = ObjectContainer.getInstance(DesignerContext.class).getEditLayer();
		String layerName = layerManager.getLayer(editLayer).getLowerLayer();
		while (entity != null && !"Dravedor_ERP_No_More_Layer".equals(layerName)) {
			LayerDefination layer = layerManager.getLayer(layerName);
			// Matching uses the name from GOTManager's copy, so a layer holding the entity under
			// another name is not found.
			if (layer.getEntityFile(entityType, entity.attributeValue("name")) != null) {
				return layerName;
			}
			layerName = layer.getLowerLayer();
		}
		return "Dravedor_ERP_No_More_Layer";
	}
}
