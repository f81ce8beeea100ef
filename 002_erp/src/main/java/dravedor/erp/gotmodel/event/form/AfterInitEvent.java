/*
 * Form event subtype that adds nothing and passes the form ID and command argument straight to
 * FormEvent.
 */
package dravedor.erp.gotmodel.event.form;

import dravedor.erp.gotmodel.form.remote.CommandArg;

/**
 * 表单初始化后事件
 */
public class AfterInitEvent extends FormEvent
{
	public AfterInitEvent(String formId, CommandArg arg)
	{
		super(formId, arg);
	}
}
