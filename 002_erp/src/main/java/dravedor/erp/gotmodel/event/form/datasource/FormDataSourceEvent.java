/*
 * Package-private base for form data-source events: it stores the form ID, the data-source ID and
 * the command argument. It resolves the matching FormDataSource from the GOTManager held in
 * ObjectContainer only when asked.
 */
package dravedor.erp.gotmodel.event.form.datasource;

import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.event.ApplicationEvent;
import dravedor.erp.gotmodel.form.remote.CommandArg;
import dravedor.erp.gotmodel.gotnode.GOTManager;
import dravedor.erp.gotmodel.gotnode.GOT_Form;

/**
 * 表单数据源事件
 */
abstract class FormDataSourceEvent extends ApplicationEvent
{
	/** 表单ID **/
	private String formId;
	
	/** 表单数据源ID **/
	private String formDataSourceId;
	
	/** 命令参数 **/
	private CommandArg arg;
	
	public FormDataSourceEvent(String formId, String formDataSourceId, CommandArg arg)
	{
		// The event source joins both IDs with a dot, e.g. form "A" and data source "B" give
		// "A.B".
		super(formId + "." + formDataSourceId);
		this.formId = formId;
		this.formDataSourceId = formDataSourceId;
		this.arg = arg;
	}
	
	public String getFormId()
	{
		return formId;
	}
	
	public String getFormDataSourceId()
	{
		return formDataSourceId;
	}
	
	public GOT_Form.FormDataSource getFormDataSource()
	{
		// The form is looked up again on every call rather than cached. A form ID that GOTManager
		// does not know yields null instead of an exception.
		GOT_Form form = ObjectContainer.getInstance(GOTManager.class).getForm(formId);
		if (form != null)
			return form.getFormDataSource(formDataSourceId);
		return null;
	}
	
	public CommandArg getCommandArg()
	{
		return arg;
	}
}
