/*
 * Hands creation to LayerFactory and packing to LayerSourcePacker, each taken from the
 * ObjectContainer, and then calls Resolver.load. Creation skips the reload when resolve is false,
 * and the reload never runs if the delegate throws.
 */
package dravedor.designer.services.impl;

import dravedor.designer.core.LayerFactory;
import dravedor.designer.core.LayerSourcePacker;
import dravedor.designer.core.Resolver;
import dravedor.designer.services.LayerService;
import dravedor.erp.framework.core.ObjectContainer;

public class LayerServiceImpl implements LayerService {

	@Override
	public void createLayer(String layerName, boolean resolve) {
		ObjectContainer.getInstance(LayerFactory.class).createLayer(layerName);
		if (resolve) {
			Resolver.load();
		}
	}

	@Override
	public void packLayer(String layerName, String version, boolean multiLayer) {
		ObjectContainer.getInstance(LayerSourcePacker.class).packLayer(layerName, version, multiLayer);
		Resolver.load();
	}
}
