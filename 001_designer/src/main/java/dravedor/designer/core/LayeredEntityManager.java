/*
 * Declares one query returning a layer name for an entity given its type and id.
 */
package dravedor.designer.core;

import dravedor.erp.gotmodel.core.EntityType;

public interface LayeredEntityManager {

	String getEntityUnderlyingLayer(EntityType entityType, String entityId);
}
