/*
 * Layer operations by name; in LayerServiceImpl, packing always ends with Resolver.load and
 * creating does so only when resolve is true.
 */
package dravedor.designer.services;

public interface LayerService {

	void createLayer(String layerName, boolean resolve);

	void packLayer(String layerName, String version, boolean multiLayer);
}
