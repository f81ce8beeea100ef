package dravedor.erp.gotmodel.form;

import dravedor.erp.gotmodel.form.remote.CommandArg;
import dravedor.erp.gotmodel.form.remote.CommandResult;
import dravedor.erp.gotmodel.gotnode.GOT_Form;

/**
 * <p>表单拦截器接口</p>
 */
public interface DravedorFormInterceptor
{
	/** 
	 * 执行一条现有记录
	 * 
	 * @param arg 命令参数
	 * @param formDataSource 表单数据源
	 * @return 结果信息
	 */
	CommandResult activeRecord(CommandArg arg, GOT_Form.FormDataSource formDataSource);
}
