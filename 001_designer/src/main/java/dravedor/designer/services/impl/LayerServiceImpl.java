package dravedor.designer.services.impl;

import dravedor.designer.services.LayerService;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;

public class LayerServiceImpl implements LayerService {

	@Override
	public void createLayer(String layerName, boolean resolve) {
		throw new ERPException(ERPExceptionType.WARN, "功能暂未实现");
	}

	@Override
	public void packLayer(String layerName, String version, boolean multiLayer) {
		throw new ERPException(ERPExceptionType.WARN, "功能暂未实现");
	}
}
