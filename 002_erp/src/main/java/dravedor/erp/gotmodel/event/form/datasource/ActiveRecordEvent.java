/*
 * Data-source event that adds to FormDataSourceEvent's IDs and argument a CommandResult of its
 * own, created fresh for each event. Listeners fill it through getCommandResult and the caller
 * reads it back.
 */
package dravedor.erp.gotmodel.event.form.datasource;

import dravedor.erp.gotmodel.form.remote.CommandArg;
import dravedor.erp.gotmodel.form.remote.CommandResult;

/**
 * 表单数据源执行一条记录事件
 */
public class ActiveRecordEvent extends FormDataSourceEvent
{
	/** 结果信息 **/
	private CommandResult commandResult = new CommandResult();
	
	public ActiveRecordEvent(String formId, String formDataSourceId, CommandArg arg)
	{
		super(formId, formDataSourceId, arg);
	}
	
	public CommandResult getCommandResult()
	{
		return commandResult;
	}
}
