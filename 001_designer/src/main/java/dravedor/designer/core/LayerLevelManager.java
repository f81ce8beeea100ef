/*
 * Declares one query that maps a layer name to an integer level.
 */
package dravedor.designer.core;

public interface LayerLevelManager {

	int getLayerLevel(String layerName);
}
