/*
 * Records where one entity, identified by `entityId`, is referenced. Referencing properties are
 * stored per referencing entity id as path strings rather than Elements. `getRefElements` resolves
 * those paths again through `GOTManager` each time it is called. A second map holds `RefInner`
 * objects by their own id.
 */
package dravedor.designer.got.ref;

import dravedor.designer.got.GOTManager;
import dravedor.designer.got.vtd.GOTEntityNode;
import dravedor.designer.utils.GOTHelper;
import dravedor.erp.framework.core.ObjectContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class RefEntity {
	/**
	 * Both `getRefEntityNode` and `getElement` look the entity up by this id on every call, so
	 * `setEntityId` changes what they return.
	 */
	private String entityId;
	/** 所有引用实体的Element集合 */
	private Map<String, List<String>> refElement;
	/** 所有内部引用的RefInner集合 */
	private Map<String, RefInner> refInners;
	
	public RefEntity(String entityId) {
		this.entityId = entityId;
		this.refElement = new HashMap<String, List<String>>();
		this.refInners = new HashMap<String, RefInner>();
	}
	
	/** 获取引用实体对应节点对象 */
	public GOTEntityNode getRefEntityNode() {
		return ObjectContainer.getInstance(GOTManager.class).getEntityNode(this.entityId);
	}
	
	/** 获取该被引用的Element */
	public Element getElement() {
		return ObjectContainer.getInstance(GOTManager.class).getEntity(this.entityId);
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}
	
	/** 加入所有引用实体的Element集合 */
	public void addRefElement(Element property) {
		//property->uilist column
		//property->uilist columns
		//property->entity
		Element node = property.getParent().getParent();
		//获取引用的实体Element
		Element entityElement = GOTHelper.getEntityElement(node);
		// The property's grandparent is passed to `GOTHelper.getEntityElement`, and the owning
		// entity's id becomes the map key. Its list is created on first use. Adding a path that is
		// already present appends a duplicate.
		List<String> refPropertyPaths = refElement.get(entityElement.attributeValue("id"));
		if (refPropertyPaths == null) {
			refPropertyPaths = new ArrayList<String>();
			refElement.put(entityElement.attributeValue("id"), refPropertyPaths);
		}
		refPropertyPaths.add(GOTHelper.getPropertyPath(property));
	}
	/** 判断是否包含该Element */
	public boolean containsRefElement(Element property) {
		//property->uilist column
		//property->uilist columns
		//property->entity
		Element node = property.getParent().getParent();
		//获取引用的实体Element
		Element entityElement = GOTHelper.getEntityElement(node);
		// An entity with no recorded paths simply yields false.
		if (refElement.containsKey(entityElement.attributeValue("id"))) {
			String propertyPath = GOTHelper.getPropertyPath(property);
			return refElement.get(entityElement.attributeValue("id")).contains(propertyPath);
		} else {
			return false;
		}
	}
	/** 从引用实体的Element集合中移除该Element */
	public void removeRefElement(Element property) {
		//判断是否包含该Element
		if (!this.containsRefElement(property)) return;
		//property->uilist column
		//property->uilist columns
		//property->entity
		Element node = property.getParent().getParent();
		//获取引用的实体Element
		Element entityElement = GOTHelper.getEntityElement(node);
		//构造对应的Path字符串
		String propertyPath = GOTHelper.getPropertyPath(property);
		List<String> refPropertyPaths = refElement.get(entityElement.attributeValue("id"));
		// Removes one matching path. The list is dropped once empty, so any key still in the map
		// has at least one path.
		refPropertyPaths.remove(propertyPath);
		if (refPropertyPaths.isEmpty()) {
			refElement.remove(entityElement.attributeValue("id"));
		}
	}
	/** 返回所有引用实体的Element集合 */
	public List<Element> getRefElements() {
		List<Element> refPropertyList = new ArrayList<Element>();
		Iterator<Map.Entry<String, List<String>>> iterator = this.refElement.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, List<String>> entry = iterator.next();
			// Paths that no longer select a node are skipped, and each call returns a new list.
			Element entityrElement = ObjectContainer.getInstance(GOTManager.class).getEntity(entry.getKey());
			List<String> propertyPaths = entry.getValue();
			for (String propertyPath : propertyPaths) {
				Element property = (Element)entityrElement.selectSingleNode(propertyPath);
				if (property != null)
					refPropertyList.add(property);
			}
		}
		return refPropertyList;
	}
	
	/** 加入内部引用 */
	public void putRefInner(String refInnerId, RefInner refInner) {
		// An existing entry with the same id is replaced.
		this.refInners.put(refInnerId, refInner);
	}
	/** 移除内部引用 */
	public RefInner removeRefInner(String refInnerId) {
		return this.refInners.remove(refInnerId);
	}
	/** 根据id 获取内部引用 */
	public RefInner getRefInner(String refinnerid) {
		return this.refInners.get(refinnerid);
	}
	/** 获取所有内部引用的集合 */
	public Map<String, RefInner> getRefInners() {
		// The map itself is returned, so callers that change it change this object's inner
		// references.
		return this.refInners;
	}
	/** 清除所有内部引用 */
	public void clearRefInners() {
		this.refInners.clear();
	}
	
}
