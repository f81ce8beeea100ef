/*
 * Contract for a registry of entity definitions, kept per type by id and by name. initialize loads
 * it, addEntity and removeEntity change it, and the getters return nodes or parsed elements.
 */
package dravedor.designer.got;

import dravedor.designer.got.vtd.GOTEntityNode;
import dravedor.erp.gotmodel.core.EntityType;

import java.util.Map;

import org.dom4j.Element;

public interface GOTManager {

	public void initialize();
	
	public void destroy();

	public GOTEntityNode getEntityNode(String entityId);
	
	public GOTEntityNode getEntityNodeByName(EntityType entityType, String entityName);

	public Element getEntity(String entityId);
	
	public Element getEntityByName(EntityType entityType, String entityName);

	public Map<String, Element> getEntitys(EntityType entityType);

	public Map<String, Element> getEntitys();
	
	public GOTEntityNode addEntity(String xml);
	
	public void removeEntity(String entityId);
}
