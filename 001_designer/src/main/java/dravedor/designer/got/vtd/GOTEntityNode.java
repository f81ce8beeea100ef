/*
 * Parses entity XML with VTD-XML only far enough to read the root tag name and its id and name
 * attributes, and keeps the full text. parse is the only code that fills an instance's fields.
 */
package dravedor.designer.got.vtd;

import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;
import dravedor.erp.gotmodel.core.EntityType;

import java.nio.charset.StandardCharsets;

import com.ximpleware.VTDException;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;

/**
 * 实体节点：以VTD-XML流式解析实体XML，只读取根节点的类型、id与name，并保留XML原文
 */
public class GOTEntityNode {

	private String nodeType;
	private EntityType entityType;
	private String id;
	private String name;
	private String xml;

	public static GOTEntityNode parse(String xml) {
		GOTEntityNode entityNode = new GOTEntityNode();
		try {
			VTDGen vtdGen = new VTDGen();
			// parse(false) turns namespace handling off, so a prefixed root name keeps its prefix.
			vtdGen.setDoc(xml.getBytes(StandardCharsets.UTF_8));
			vtdGen.parse(false);
			VTDNav vtdNav = vtdGen.getNav();
			// After parsing, the cursor rests on the root element, so the current index yields its
			// tag name.
			entityNode.nodeType = vtdNav.toString(vtdNav.getCurrentIndex());
			entityNode.id = attributeValue(vtdNav, "id");
			entityNode.name = attributeValue(vtdNav, "name");
		} catch (VTDException e) {
			throw new ERPException(ERPExceptionType.ERROR, "解析实体节点错误", e);
		}
		// 根节点名称即实体类型
		entityNode.entityType = EntityType.valueOf(entityNode.nodeType);
		entityNode.xml = xml;
		return entityNode;
	}

	private static String attributeValue(VTDNav vtdNav, String attrName) throws VTDException {
		int index = vtdNav.getAttrVal(attrName);
		// An index of -1 means the attribute is absent, returned as null.
		return index == -1 ? null : vtdNav.toString(index);
	}

	public EntityType getEntityType() {
		return entityType;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNodeType() {
		return nodeType;
	}

	public String asXML() {
		return xml;
	}
}
