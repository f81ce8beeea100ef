/*
 * Form event for a field lookup: on top of FormEvent's form ID and command argument it carries the
 * editor name, the map of form editors and the QueryTable. Listeners read these through the
 * getters.
 */
package dravedor.erp.gotmodel.event.form;

import dravedor.erp.gotmodel.form.remote.CommandArg;
import dravedor.erp.gotmodel.query.QueryTable;

import java.util.Map;

/**
 * 表单中字段查找事件
 */
public class FormLookupEvent extends FormEvent
{
	/** 字段ID **/
	private String editorName;
	
	/** 对应表单字段 **/
	private Map<String, Object> editors;
	
	/** 查询表 **/
	private QueryTable queryTable;
	
	public FormLookupEvent(String formId, String editorName, Map<String, Object> editors, QueryTable queryTable, CommandArg arg)
	{
		super(formId, arg);
		this.editorName = editorName;
		// The map and the query table are kept by reference, so a listener that changes them
		// changes the caller's objects.
		this.editors = editors;
		this.queryTable = queryTable;
	}
	
	public String getEditorName()
	{
		return editorName;
	}

	public Map<String, Object> getEditors()
	{
		return editors;
	}
	
	public QueryTable getQueryTable()
	{
		return queryTable;
	}
}
