/*
 * Package-private base for form events: the form ID is passed up as the ApplicationEvent source
 * and kept again for typed access, and the command argument is stored as given. Each event
 * instance owns its own CommandResult, created with the event, which handlers fill through
 * getCommandResult for the caller to read back.
 */
package dravedor.erp.gotmodel.event.form;

import dravedor.erp.framework.event.ApplicationEvent;
import dravedor.erp.gotmodel.form.remote.CommandArg;
import dravedor.erp.gotmodel.form.remote.CommandResult;

/**
 * 表单事件
 */
abstract class FormEvent extends ApplicationEvent
{
	/** 表单ID **/
	private String formId;
	
	/** 命令参数 **/
	private CommandArg commandArg;
	
	/** 结果信息 **/
	private CommandResult commandResult = new CommandResult();
	
	public FormEvent(String formId, CommandArg arg)
	{
		super(formId);
		this.formId = formId;
		this.commandArg = arg;
	}
	
	public String getFormId()
	{
		return formId;
	}
	
	public CommandArg getCommandArg()
	{
		return commandArg;
	}
	
	public CommandResult getCommandResult()
	{
		return commandResult;
	}
}
