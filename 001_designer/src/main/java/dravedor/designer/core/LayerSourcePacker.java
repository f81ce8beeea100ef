/*
 * Declares packing of a layer by name and version, optionally across lower layers.
 */
package dravedor.designer.core;

public interface LayerSourcePacker {

	/**
	 * 将源码方式的层打包为包方式；multiLayer时其下的源码方式层一并打包
	 */
	void packLayer(String layerName, String version, boolean multiLayer);
}
