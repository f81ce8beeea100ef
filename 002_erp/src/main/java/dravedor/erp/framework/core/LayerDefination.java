/*
 * Holds one layer's attributes read from its Layer.xml, plus paths derived from the layer
 * directory. The app, plg and ext layers also cover the model directories of their solutions,
 * plugins or extensions. These are queried from the managers on each call, so they reflect the
 * current registrations.
 */
package dravedor.erp.framework.core;

import dravedor.erp.framework.core.extension.SolutionExtensionDefinition;
import dravedor.erp.framework.core.extension.SolutionExtensionDefinitionManager;
import dravedor.erp.framework.core.plugin.SolutionPluginDefinition;
import dravedor.erp.framework.core.plugin.SolutionPluginDefinitionManager;
import dravedor.erp.framework.core.solution.SolutionDefinition;
import dravedor.erp.framework.core.solution.SolutionDefinitionManager;
import dravedor.erp.framework.util.FileUtils;
import dravedor.erp.gotmodel.core.EntityType;
import dravedor.erp.gotmodel.util.GOTXmlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * 层定义，读取自层目录中的Layer.xml
 */
public class LayerDefination {

    private String layerName;

    private String layerVersion;

    /**
     * Name of the next layer down; the root layer holds the chain-end marker here instead of a
     * layer name.
     */
    private String lowerLayer;

    /**
     * Name of the next layer up; the current (topmost) layer holds the chain-end marker here.
     */
    private String upperLayer;

    private LayerDeploymentMode deploymentMode;

    /** Layer.xml所在的层目录 */
    private File layerDir;

    /**
     * Package-private, so only code in this package creates definitions. valueOf throws
     * NullPointerException when deploymentMode is missing and IllegalArgumentException for any
     * value other than Source or Package.
     */
    LayerDefination(File layerFile) {
        Element layerElement = FileUtils.readFileToDocument(layerFile).getRootElement();
        this.layerName = layerElement.attributeValue("name");
        this.layerVersion = layerElement.attributeValue("version");
        this.lowerLayer = layerElement.attributeValue("lowerLayer");
        this.upperLayer = layerElement.attributeValue("upperLayer");
        this.deploymentMode = LayerDeploymentMode.valueOf(layerElement.attributeValue("deploymentMode"));
        // The layer directory is the folder that contains Layer.xml, and all other paths are
        // resolved relative to it.
        this.layerDir = layerFile.getParentFile();
    }

    public String getLayerName() {
        return layerName;
    }

    public String getLayerVersion() {
        return layerVersion;
    }

    public String getLowerLayer() {
        return lowerLayer;
    }

    public String getUpperLayer() {
        return upperLayer;
    }

    public LayerDeploymentMode getDeploymentMode() {
        return deploymentMode;
    }

    public File getLayerDir() {
        return layerDir;
    }

    public String getLayerBinaryDir() {
        return new File(layerDir, "binary").getAbsolutePath();
    }

    /**
     * 层的模型目录；虚拟层app、plg、ext还包括其中各方案、方案插件、方案扩展的模型目录
     */
    public List<File> getModelDirs() {
        List<File> modelDirs = new ArrayList<File>();
        // The layer's own model directory is always first, so it is searched before any solution,
        // plugin or extension directory.
        modelDirs.add(new File(layerDir, "model"));
        if ("app".equals(layerName)) {
            for (SolutionDefinition solution : ObjectContainer.getInstance(SolutionDefinitionManager.class).getSolutions()) {
                modelDirs.add(new File(solution.getSolutionDir(), "model"));
            }
        } else if ("plg".equals(layerName)) {
            for (SolutionPluginDefinition plugin : ObjectContainer.getInstance(SolutionPluginDefinitionManager.class).getSolutionPlugins()) {
                modelDirs.add(new File(plugin.getPluginModelDir()));
            }
        } else if ("ext".equals(layerName)) {
            for (SolutionExtensionDefinition extension : ObjectContainer.getInstance(SolutionExtensionDefinitionManager.class).getSolutionExtensions()) {
                modelDirs.add(new File(extension.getSolutionExtensionDir(), "model"));
            }
        }
        return modelDirs;
    }

    /**
     * 获取本层中实体的xml文件，不存在时返回null
     */
    public File getEntityFile(EntityType entityType, String entityName) {
        // The first existing file wins in getModelDirs order. For example, entity "Order" is
        // looked for as model/got/<type path>/Order.xml in each directory in turn.
        for (File modelDir : getModelDirs()) {
            File entityFile = new File(modelDir, String.format("got/%s/%s.xml",
                    GOTXmlUtils.getEntityTypeRelativePath(entityType), entityName));
            if (entityFile.exists()) {
                return entityFile;
            }
        }
        return null;
    }
}
