package dravedor.erp.gotmodel.form.dialog;

import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.gotmodel.core.EntityType;
import dravedor.erp.gotmodel.core.GOTHelper;
import dravedor.erp.gotmodel.core.LayeredGOTEntityManager;
import dravedor.erp.gotmodel.gotnode.GOTManager;
import dravedor.erp.gotmodel.gotnode.GOT_DataType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 字段组，内含一个或多个字段
 */
public class DialogFieldGroup extends DialogItem implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/** 标识 **/
	@Deprecated
	public String id;
	
	/** 标签 **/
	@Deprecated
	public String label;
	
	/** 帮助信息 **/
	@Deprecated
	public String helpText;
	
	/** 宽度 **/
	@Deprecated
	public int width;
	
	/** 高度 **/
	@Deprecated
	public int height;
	
	/** 是否允许修改内容 **/
	@Deprecated
	public boolean allowEdit = true;
	
	/** 字段 **/
	@Deprecated
	public List<DialogField> fields = new ArrayList<>();
	
	/**
	 * 新增组员字段
	 *
	 * @param id 字段标识
	 * @param label 字段标签
	 * @param type 字段类型
	 * @return 新增的字段
	 */
	public DialogField addDialogField(String id, String label, DialogEditorType type)
	{
		DialogField df = new DialogField();
		df.id = id;
		// A null label falls back to the field ID.
		if (label == null)
		{
			df.label = id;
		}
		else
		{
			df.label = label;
		}
		
		df.editorType = type;
		// "Normal" marks a field with an editor type given directly and no backing entity.
		df.type = "Normal";
		
		fields.add(df);
		return df;
	}
	
	/**
	 * 新增组员字段
	 *
	 * @param id field标识
	 * @param label field标签
	 * @param entity 字段实体节点类
	 * @return 新增的字段
	 */
	public DialogField addDialogField(String id, String label, Class<?> entity)
	{
		// Resolves the class to its entity ID and delegates, so the same Enum/DataType rules
		// apply.
		String entityId = GOTHelper.getEntityId(entity);
		return addDialogField(id, label, entityId);
	}
	
	/**
	 * 新增组员字段
	 *
	 * @param id field标识
	 * @param label field标签
	 * @param entityId 字段实体节点标识
	 * @return 新增的字段
	 * @see #addDialogField(String, String, Class)
	 */
	@Deprecated
	public DialogField addDialogField(String id, String label, String entityId)
	{
		DialogField df = new DialogField();
		
		df.id = id;
		
		if (label == null)
		{
			df.label = id;
		}
		else
		{
			df.label = label;
		}
		
		df.entityId = entityId;
		
		// Only Enum and DataType entities are accepted. Any other type throws, and no field is
		// added.
		EntityType entityType = ObjectContainer.getInstance(LayeredGOTEntityManager.class).getEntityType(entityId);
		if (entityType == EntityType.Enum)
		{
			df.type = "Enum";
			df.editorType = DialogEditorType.TypeEnum;
		}
		else if (entityType == EntityType.DataType)
		{
			df.type = "DataType";
			
			// The editor type follows the value of the data type's underlying Dravedor type.
			GOT_DataType dataType = ObjectContainer.getInstance(GOTManager.class).getDataType(entityId);
			df.editorType = DialogEditorType.getEnum(dataType.getDravedorDataType().getValue());
		}
		else
		{
			throw new ERPException("DialogField仅支持Enum、DataType类型节点");
		}
		
		// Added only after the type is resolved, so a failed call leaves the field list unchanged.
		fields.add(df);
		
		return df;
	}
	
	/**
	 * 设置宽度
	 * 
	 * @param width 宽度
	 * @return 字段组
	 */
	public DialogFieldGroup setWidth(int width)
	{
		// These setters return this so calls can be chained.
		this.width = width;
		
		return this;
	}
	
	/**
	 * 设置高度
	 * 
	 * @param height 高度
	 * @return 字段组
	 */
	public DialogFieldGroup setHeight(int height)
	{
		this.height = height;
		
		return this;
	}
	
	/**
	 * 设置帮助信息
	 * 
	 * @param helpText 帮助信息
	 * @return 字段组
	 */
	public DialogFieldGroup setHelpText(String helpText)
	{
		this.helpText = helpText;
		
		return this;
	}
	
	/**
	 * 设置是否允许修改
	 * 
	 * @param allowEdit true=允许, false=不允许
	 * @return 字段组
	 */
	public DialogFieldGroup setAllowEdit(boolean allowEdit)
	{
		this.allowEdit = allowEdit;
		
		return this;
	}
}
