/*
 * Scans both layer roots for Layer.xml files and indexes the definitions by layer name. Root and
 * current layer are found by looking for the chain-end marker in the lower or upper link. The
 * lookups return nothing until resolveLayers has run.
 */
package dravedor.erp.framework.core;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从WEB-INF/layers（包方式）与LayerProject/layers（源码方式）下各层目录的Layer.xml解析层链
 */
public class LayerDefinationManagerImpl implements LayerDefinationManager {

    /**
     * List position plus one gives the level, so the order here defines the level numbers.
     */
    private static final List<String> LAYER_LEVELS = Arrays.asList("sys", "obj", "iny", "ent", "app", "plg", "ext", "prj");

    private Map<String, LayerDefination> layers = new HashMap<String, LayerDefination>();

    @Override
    public synchronized void resolveLayers() {
        // The new map is filled completely and then assigned in a single step, instead of clearing
        // and refilling the live map.
        Map<String, LayerDefination> resolvedLayers = new HashMap<String, LayerDefination>();
        File[] layersDirs = { new File(FrameworkEnvironment.getBaseDir(), "layers"),
                new File(ObjectContainer.getInstance(LayerLocator.class).getLayersSourceRoot(), "layers") };
        // The source root comes second, so when both roots hold the same layer name the source
        // definition replaces the packaged one.
        for (File layersDir : layersDirs) {
            File[] layerDirs = layersDir.listFiles(File::isDirectory);
            // listFiles returns null when a root directory is missing, and that root is then
            // skipped.
            if (layerDirs == null) {
                continue;
            }
            for (File layerDir : layerDirs) {
                File layerFile = new File(layerDir, "Layer.xml");
                if (layerFile.exists()) {
                    LayerDefination layerDefination = new LayerDefination(layerFile);
                    resolvedLayers.put(layerDefination.getLayerName(), layerDefination);
                }
            }
        }
        layers = resolvedLayers;
    }

    @Override
    public LayerDefination getRootLayer() {
        // Returns null when no layer has the marker as its lower layer, including before
        // resolveLayers has run.
        for (LayerDefination layerDefination : layers.values()) {
            if ("Dravedor_ERP_No_More_Layer".equals(layerDefination.getLowerLayer())) {
                return layerDefination;
            }
        }
        return null;
    }

    @Override
    public LayerDefination getLayer(String layerName) {
        return layers.get(layerName);
    }

    @Override
    public LayerDefination getCurrentLayer() {
        for (LayerDefination layerDefination : layers.values()) {
            if ("Dravedor_ERP_No_More_Layer".equals(layerDefination.getUpperLayer())) {
                return layerDefination;
            }
        }
        return null;
    }

    @Override
    public int getLayerLevel(String layerName) {
        // Names not in the list give indexOf -1, so level 0; for example "app" is index 4, so
        // level 5.
        return LAYER_LEVELS.indexOf(layerName) + 1;
    }
}
