/*
 * Walks the layer chain from the root layer upward through getUpperLayer. For each layer, it adds
 * the URLs from LayerClassLoader.getBinaryURLs to that layer's class loader. The walk ends when
 * getLayer finds nothing for the top layer's upper name.
 */
package dravedor.erp.framework.core;

import java.io.File;
import java.net.URL;

/**
 * 从根层开始向上，将每层的二进制加入其类加载器
 */
public class DravedorBinaryLoaderImpl implements DravedorBinaryLoader {

    @Override
    public void loadBinarys() {
        LayerDefinationManager layerDefinationManager = ObjectContainer.getInstance(LayerDefinationManager.class);
        ClassLoaderManager classLoaderManager = ObjectContainer.getInstance(ClassLoaderManager.class);
        LayerDefination layerDefination = layerDefinationManager.getRootLayer();
        while (layerDefination != null) {
            LayerClassLoader layerClassLoader = classLoaderManager.getLayerClassLoader(layerDefination.getLayerName());
            // For a Source layer, true makes getBinaryURLs add the shared source build output in
            // place of jars in the binary directory. Jars in lib are added either way.
            for (URL url : LayerClassLoader.getBinaryURLs(new File(layerDefination.getLayerBinaryDir()),
                    layerDefination.getDeploymentMode() == LayerDeploymentMode.Source)) {
                layerClassLoader.addURL(url);
            }
            layerDefination = layerDefinationManager.getLayer(layerDefination.getUpperLayer());
        }
    }
}
