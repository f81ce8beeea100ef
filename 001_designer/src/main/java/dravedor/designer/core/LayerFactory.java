/*
 * Declares a single operation that creates a layer from a given name.
 */
package dravedor.designer.core;

public interface LayerFactory {

	/**
	 * 在当前层（须为包方式）之上创建源码方式的层
	 */
	void createLayer(String layerName);
}
