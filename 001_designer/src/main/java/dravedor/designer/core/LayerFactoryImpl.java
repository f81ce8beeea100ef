/*
 * Creates a source-mode layer on top of the current package-mode layer. It writes the new layer's
 * Layer.xml and unit directory tree under the layers source root. It then rewrites the current
 * layer's Layer.xml so that its upperLayer names the new layer. createUnitDirs is public and
 * static so that solution creation reuses the same directory layout.
 */
package dravedor.designer.core;

import dravedor.erp.framework.core.LayerDefination;
import dravedor.erp.framework.core.LayerDefinationManager;
import dravedor.erp.framework.core.LayerDeploymentMode;
import dravedor.erp.framework.core.LayerLocator;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;
import dravedor.erp.framework.util.FileUtils;
import dravedor.erp.gotmodel.core.EntityType;
import dravedor.erp.gotmodel.util.GOTXmlUtils;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;

/**
 * 新层为LayerProject/layers/层名下的源码单元，下层为当前层，并成为新的当前层
 */
public class LayerFactoryImpl implements LayerFactory {

	@Override
	public void createLayer(String layerName) {
		LayerDefination currentLayer = ObjectContainer.getInstance(LayerDefinationManager.class).getCurrentLayer();
		// Only a package-mode current layer is accepted; any other mode stops with a WARN before
		// any file is written.
		if (currentLayer.getDeploymentMode() != LayerDeploymentMode.Package) {
			throw new ERPException(ERPExceptionType.WARN, String.format("当前层%s不是包方式，无法在其上创建层", currentLayer.getLayerName()));
		}
		File layerDir = new File(ObjectContainer.getInstance(LayerLocator.class).getLayersSourceRoot(), "layers/" + layerName);
		Document layer = DocumentHelper.createDocument();
		// The new layer becomes the top of the chain: lowerLayer points at the current layer and
		// upperLayer is the end-of-chain marker.
		layer.addElement("Layer").addAttribute("name", layerName).addAttribute("version", "1.0")
				.addAttribute("lowerLayer", currentLayer.getLayerName()).addAttribute("upperLayer", "Dravedor_ERP_No_More_Layer")
				.addAttribute("deploymentMode", LayerDeploymentMode.Source.name());
		FileUtils.writeDocumentToFile(new File(layerDir, "Layer.xml"), layer);
		createUnitDirs(layerDir);

		// The current layer is relinked last, so if writing the new layer's files throws, the
		// current Layer.xml is left unchanged.
		File currentLayerFile = new File(currentLayer.getLayerDir(), "Layer.xml");
		Document current = FileUtils.readFileToDocument(currentLayerFile);
		current.getRootElement().addAttribute("upperLayer", layerName);
		FileUtils.writeDocumentToFile(currentLayerFile, current);
	}

	/**
	 * 单元目录中的model/got/各实体类型目录、model/resource与binary/lib
	 */
	public static void createUnitDirs(File unitDir) {
		// Creates one model/got subdirectory per EntityType value; mkdirs also creates missing
		// parents and returns false without error for directories that already exist.
		for (EntityType entityType : EntityType.values()) {
			new File(unitDir, "model/got/" + GOTXmlUtils.getEntityTypeRelativePath(entityType)).mkdirs();
		}
		new File(unitDir, "model/resource").mkdirs();
		new File(unitDir, "binary/lib").mkdirs();
	}
}
