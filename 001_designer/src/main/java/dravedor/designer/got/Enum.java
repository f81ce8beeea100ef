/*
 * Describes an enum entity in the designer. It places the enum's XML under datadictionary/enums
 * and its generated Java source under enums/<simple name>. When the name changes, beforeSaveForSVN
 * records old|new path pairs for the XML and Java files. saveOther then regenerates the Java file
 * by running the XSLT over the saved XML, with parameters describing the entity's layer and, where
 * relevant, the layer beneath it. The enum-specific delete, save and sync checks add no conditions
 * of their own.
 */
package dravedor.designer.got;

import dravedor.designer.core.GOTEntityManager;
import dravedor.designer.core.LayeredEntityManager;
import dravedor.designer.services.GOTService;
import dravedor.designer.utils.XMLHelper;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.tools.io.FileIO;
import dravedor.erp.gotmodel.core.EntityType;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;

public final class Enum extends Entity {

	public Enum(EntityOperation opr, Document doc) {
		super(opr, doc);
	}

	public Enum(EntityOperation opr, String _id) {
		super(opr, EntityType.Enum, _id);
	}

	@Override
	protected String getPathXml(String _name) {
		// The enum subfolder is prepended here, and the base class builds the rest of the XML path
		// from it.
		return super.getPathXml("datadictionary/enums/" + _name);
	}

	@Override
	protected String getPathJava(String _name, String suffix) {
		// The Java file is named after the simple name that GOTEntityManager derives from the
		// entity name, not after the full name.
		String simpleName = ObjectContainer.getInstance(GOTEntityManager.class)
				.getEntitySimpleName(_name);
		return super.getPathJava("enums/" + simpleName, suffix);
	}

	@Override
	protected boolean validateDeleteOther() {
		return true;
	}

	@Override
	protected String validateSaveOther() {
		return "";
	}

	@Override
	protected boolean validateSyncOther() {
		return true;
	}

	@Override
	protected String validateSaveRelation() {
		// 安全模式
		if (ObjectContainer.getInstance(GOTService.class).isSafeMode()) {
			return "true";
		}

		return "true";
	}

	@Override
	protected void beforeSaveForSVN() {
		// The list is rebuilt on every call, so pairs from an earlier save never carry over into
		// this one.
		listFilesForSVN = new ArrayList<String>();
		// A new entity (orig is null) or one whose name did not change leaves the list empty, so
		// there is nothing to rename.
		if (orig == null || orig.attributeValue("name").equals(entity.attributeValue("name"))) {
			return;
		}
		String origName = orig.attributeValue("name");
		// name already holds the edited name; orig still carries the name as it was loaded.
		String newName = name;

		String origPathXML = getPathXml(origName);
		String newPathXML = getPathXml(newName);
		if (FileIO.exists(origPathXML)) {
			// Each entry is "oldPath|newPath". For example, renaming A to B adds
			// ".../enums/A.xml|.../enums/B.xml", but only when the old file exists on disk.
			listFilesForSVN.add(origPathXML + "|" + newPathXML);
		}

		String origPathJava = getPathJava(origName, "java");
		String newPathJava = getPathJava(newName, "java");
		if (FileIO.exists(origPathJava)) {
			listFilesForSVN.add(origPathJava + "|" + newPathJava);
		}

	}

	@Override
	protected boolean saveOther() {
		try {
			// Returns the layer beneath the one where this entity lives, or the marker string
			// checked below when there is none.
			String lowerLayer = ObjectContainer.getInstance(LayeredEntityManager.class)
					.getEntityUnderlyingLayer(entityType, id);
			Map<String, Object> params = new HashMap<>();
			// 基础参数
			// "Layer", the package prefix and the check below all use the layer after updateModifiedLayer.
			updateModifiedLayer();
			params.put("Layer", getModifiedLayer());
			// Lower-layer parameters are passed only when an underlying layer exists and the
			// entity was modified in a layer other than the one that created it. app and ext use
			// the solution name as prefix, plg the plugin name, and any other layer dravedor.erp.
			if (!"Dravedor_ERP_No_More_Layer".equals(lowerLayer) && !getCreatedLayer().equals(getModifiedLayer())) {
				params.put("LowerLayer", lowerLayer);
				if ("app".equals(lowerLayer)) {
					params.put("LowerLayerPackagePrefix", getSolutionName());
				} else if ("plg".equals(lowerLayer)) {
					params.put("LowerLayerPackagePrefix", getSolutionPluginName());
				} else if ("ext".equals(lowerLayer)) {
					params.put("LowerLayerPackagePrefix", getSolutionName());
				} else {
					params.put("LowerLayerPackagePrefix", "dravedor.erp");
				}
			}

			URL sourceUrl = null;
			try {
				// XMLHelper.transform takes the source as a URL, so the saved XML path is
				// converted first; a malformed URL is rethrown as ERPException.
				sourceUrl = new File(getPathXml(name)).toURI().toURL();
			} catch (MalformedURLException e) {
				throw new ERPException(e);
			}

			params.put("PackagePrefix", getLayerPackage());
			params.put("EntitySimpleName",
					ObjectContainer.getInstance(GOTEntityManager.class).getEntitySimpleName(name));
			// Writes the generated Java to getPathJava(name, "java") and returns the transform's
			// own boolean result.
			return XMLHelper.transform(getPathXslt(), sourceUrl, getPathJava(name, "java"), params);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new ERPException(e);
		}

	}

}
