/*
 * Builds one Layer object per chain entry when it is constructed, going upward from the root
 * layer. app, plg and ext get their specialised subclasses. The list order is bottom to top.
 * Register and initialize follow that order, while destroy runs top to bottom so upper layers are
 * torn down before the layers beneath them.
 */
package dravedor.erp.framework.core;

import dravedor.erp.framework.core.extension.SolutionExtensionLayer;
import dravedor.erp.framework.core.plugin.SolutionPluginLayer;
import dravedor.erp.framework.core.solution.SolutionLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 按层链自根层向上为每层构造一个Layer：app、plg、ext分别为方案层、方案插件层、方案扩展层
 */
public class LayerManagerImpl implements LayerManager {

    private List<Layer> layers = new ArrayList<Layer>();

    public LayerManagerImpl() {
        LayerDefinationManager layerDefinationManager = ObjectContainer.getInstance(LayerDefinationManager.class);
        // The layer definitions must already be resolved; if no root layer is found, the list
        // stays empty.
        LayerDefination layerDefination = layerDefinationManager.getRootLayer();
        while (layerDefination != null) {
            Layer layer;
            if ("app".equals(layerDefination.getLayerName())) {
                layer = new SolutionLayer();
            } else if ("plg".equals(layerDefination.getLayerName())) {
                layer = new SolutionPluginLayer();
            } else if ("ext".equals(layerDefination.getLayerName())) {
                layer = new SolutionExtensionLayer();
            } else {
                layer = new Layer();
            }
            layer.setLayerName(layerDefination.getLayerName());
            layers.add(layer);
            // The loop stops when getLayer returns null for the topmost layer's upper-layer
            // marker.
            layerDefination = layerDefinationManager.getLayer(layerDefination.getUpperLayer());
        }
    }

    @Override
    public Layer getCurrentLayer() {
        // The last element is the topmost layer; an empty list throws IndexOutOfBoundsException
        // here.
        return layers.get(layers.size() - 1);
    }

    @Override
    public void registerObjects() {
        for (Layer layer : layers) {
            layer.registerObjects();
        }
    }

    @Override
    public void initializeLayers() {
        for (Layer layer : layers) {
            layer.initialize();
        }
    }

    @Override
    public void destroyLayers() {
        for (int i = layers.size() - 1; i >= 0; i--) {
            layers.get(i).destroy();
        }
    }
}
