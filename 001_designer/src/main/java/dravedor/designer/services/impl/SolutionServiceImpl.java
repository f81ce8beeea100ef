package dravedor.designer.services.impl;

import dravedor.designer.services.SolutionService;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;

public class SolutionServiceImpl implements SolutionService {

	@Override
	public void createSolution(String solutionName, String description) {
		throw new ERPException(ERPExceptionType.WARN, "功能暂未实现");
	}
}
