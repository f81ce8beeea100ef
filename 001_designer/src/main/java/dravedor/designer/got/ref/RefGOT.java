/*
 * Builds a reverse-reference index over every entity file the GOTLocator returns. For each
 * referenced id it keeps a RefEntity collecting the Property elements that point to it. It also
 * lists references whose target GOTManager cannot find. init fills local collections and assigns
 * them to the public static fields only at the end, so an exception midway leaves the previous
 * results in place.
 */
package dravedor.designer.got.ref;

import dravedor.designer.got.GOTManager;
import dravedor.designer.utils.GOTHelper;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.util.FileUtils;
import dravedor.erp.gotmodel.core.EntityType;
import dravedor.erp.gotmodel.core.GOTLocator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * 实体间的引用：带refentityid属性的Property引用该id的实体
 */
public class RefGOT {
	/** 被引用实体的id -> 引用它的属性 */
	public static Map<String, RefEntity> refEntitys = new HashMap<String, RefEntity>();
	/** 引用了不存在实体的属性 */
	public static List<RefErrorNode> refErrorNodes = new ArrayList<RefErrorNode>();

	/**
	 * 重新读取当前层可见的全部实体XML，记录每个引用；被引用的实体不在GOTManager中时另记为RefErrorNode
	 */
	public static synchronized void init() {
		Map<String, RefEntity> entitys = new HashMap<String, RefEntity>();
		List<RefErrorNode> errorNodes = new ArrayList<RefErrorNode>();
		GOTLocator gotLocator = ObjectContainer.getInstance(GOTLocator.class);
		for (EntityType entityType : EntityType.values()) {
			// Each file is parsed in full with dom4j, for every EntityType, even though only
			// referencing properties are kept.
			for (File entityFile : gotLocator.getEntityFiles(entityType).values()) {
				Element entity = FileUtils.readFileToDocument(entityFile).getRootElement();
				for (Node node : entity.selectNodes(".//Property[@refentityid]")) {
					Element property = (Element) node;
					String refEntityId = property.attributeValue("refentityid");
					// Empty or whitespace-only ids are skipped entirely and are not reported as
					// errors.
					if (StringUtils.isBlank(refEntityId)) {
						continue;
					}
					if (!entitys.containsKey(refEntityId)) {
						entitys.put(refEntityId, new RefEntity(refEntityId));
					}
					// A reference to a missing entity is still indexed here, as well as being
					// reported below.
					entitys.get(refEntityId).addRefElement(property);
					if (!exists(refEntityId)) {
						errorNodes.add(new RefErrorNode(entity.attributeValue("id"), GOTHelper.getPropertyPath(property), refEntityId));
					}
				}
			}
		}
		refEntitys = entitys;
		refErrorNodes = errorNodes;
	}

	private static boolean exists(String entityId) {
		try {
			return ObjectContainer.getInstance(GOTManager.class).getEntityNode(entityId) != null;
		} catch (ERPException e) {
			// 编号对应的实体类型不存在
			return false;
		}
	}
}
