/*
 * Passes each simple-name lookup straight to the LayeredGOTEntityManager held in ObjectContainer
 * and adds no logic of its own.
 */
package dravedor.designer.core;

import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.gotmodel.core.LayeredGOTEntityManager;

/**
 * 实体简称与运行时的规则相同
 */
public class GOTEntityManagerForSolutionsImpl implements GOTEntityManager {

	@Override
	public String getEntitySimpleName(String entityName) {
		return ObjectContainer.getInstance(LayeredGOTEntityManager.class).getEntitySimpleName(entityName);
	}
}
