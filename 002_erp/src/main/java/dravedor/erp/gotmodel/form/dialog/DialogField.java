/*
 * Serializable dialog field description; its fields are package-private, so only classes in this
 * package can set them.
 */
package dravedor.erp.gotmodel.form.dialog;

import java.io.Serializable;

/**
 * 对话框字段
 */
public class DialogField implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/** 标识 **/
	String id;
	
	/** 标签 **/
	String label;
	
	/** 字段类型（Normal、Enum、DataType） **/
	String type;
	
	/** 实体节点标识 **/
	String entityId;
	
	/** 编辑器类型 **/
	DialogEditorType editorType;
}
