package dravedor.designer.core;

import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;
import dravedor.erp.gotmodel.core.EntityType;

public class LayeredEntityManagerImpl implements LayeredEntityManager {

	@Override
	public String getEntityUnderlyingLayer(EntityType entityType, String entityId) {
		throw new ERPException(ERPExceptionType.WARN, "功能暂未实现");
	}
}
