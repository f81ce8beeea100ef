/*
 * File locations of the source-mode layer project and its packages.
 */
package dravedor.erp.framework.core;

import java.io.File;

/**
 * 源码方式层的位置：LayerProject项目及其中各层Java源码的包目录
 */
public interface LayerLocator {

    File getLayerSourceDir(String layerName);

    File getLayersSourceRoot();
}
