/*
 * Builds a map from entity name to XML file for one entity kind by walking the layer chain from
 * the root layer up through getUpperLayer. Each layer may list several model directories, each
 * scanned under got/ plus the kind's relative path; only plain files ending in .xml are taken.
 */
package dravedor.erp.gotmodel.core;

import dravedor.erp.framework.core.LayerDefination;
import dravedor.erp.framework.core.LayerDefinationManager;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.gotmodel.util.GOTXmlUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 自根层向上遍历层链收集实体文件，上层的同名实体文件覆盖下层的；
 * 虚拟层app、plg、ext包括其中各方案、方案插件、方案扩展的模型
 */
public class LayeredGOTLocatorImpl implements GOTLocator {

    @Override
    public Map<String, File> getEntityFiles(EntityType entityType) {
        // LinkedHashMap keeps first-seen order; a later put for the same name swaps the file but
        // keeps the key's position, so an upper layer overrides a lower one without reordering.
        Map<String, File> entityFiles = new LinkedHashMap<String, File>();
        String relativePath = "got/" + GOTXmlUtils.getEntityTypeRelativePath(entityType);
        LayerDefinationManager layerDefinationManager = ObjectContainer.getInstance(LayerDefinationManager.class);
        LayerDefination layerDefination = layerDefinationManager.getRootLayer();
        while (layerDefination != null) {
            for (File modelDir : layerDefination.getModelDirs()) {
                File[] files = new File(modelDir, relativePath).listFiles(file -> file.isFile() && file.getName().endsWith(".xml"));
                // listFiles returns null when the folder is missing or unreadable; that directory
                // is skipped.
                if (files == null) {
                    continue;
                }
                for (File file : files) {
                    // The key is the file name minus ".xml", e.g. "CustTable.xml" gives
                    // "CustTable".
                    entityFiles.put(file.getName().substring(0, file.getName().length() - ".xml".length()), file);
                }
            }
            // The loop stops once getLayer returns null for the upper-layer name.
            layerDefination = layerDefinationManager.getLayer(layerDefination.getUpperLayer());
        }
        return entityFiles;
    }
}
