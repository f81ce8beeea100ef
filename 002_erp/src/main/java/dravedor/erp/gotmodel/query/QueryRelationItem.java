/*
 * A query item that links a field of one table to a field of a related table. init resolves the
 * local side through the base class, then resolves the related field by name and fills
 * relatedFieldId. copy produces a field-by-field duplicate, and the related mapping method gives
 * the related name the same namespace-qualified form the base class uses.
 */
package dravedor.erp.gotmodel.query;

import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;
import dravedor.erp.gotmodel.datatype.DravedorDataType;
import dravedor.erp.gotmodel.gotnode.GOTManager;
import dravedor.erp.gotmodel.gotnode.GOT_Table;
import dravedor.erp.gotmodel.table.DatabaseHelper;
import dravedor.erp.gotmodel.util.GOTXmlUtils;

import java.io.Serializable;

public class QueryRelationItem extends QueryAbstractItem implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String fieldValue;
	public String relatedTableId;
	public String relatedFieldId;
	public String relatedFieldName;
	public DravedorDataType relatedFieldType;
	public String relatedFieldValue;
	public String dataField;
	
	@Override
	public void init() {
		// Runs first so that fieldType is already derived when it is copied into relatedFieldType
		// at the end.
		super.init();
		GOT_Table relatedTable = ObjectContainer.getInstance(GOTManager.class).getTable(relatedTableId);
		String fn;
		// As on the local side, a dotted related name is looked up by its first segment only;
		// relatedFieldName itself is kept whole.
		if(relatedFieldName.contains(".")){
			String[] segments = relatedFieldName.split("[.]");
			fn = segments[0];
		}else{
			fn = this.relatedFieldName;
		}
		GOT_Table.TableField relatedField = relatedTable.getTableFieldByName(fn);
		if (relatedField == null) {
			throw new ERPException(ERPExceptionType.WARN, "Field不存在:" + relatedTable.getName() + "." + relatedFieldName);
		}
		this.relatedFieldId = relatedField.getId();
		this.relatedFieldType = this.fieldType;
	}

	public QueryRelationItem copy() {
		QueryRelationItem obj = new QueryRelationItem();
		// copyFrom carries tableId, fieldId, fieldName and fieldType; the subclass fields are
		// assigned one by one below.
		obj.copyFrom(this);
		obj.fieldValue = this.fieldValue;
		obj.relatedTableId = this.relatedTableId;
		obj.relatedFieldId = this.relatedFieldId;
		obj.relatedFieldName = this.relatedFieldName;
		obj.relatedFieldType = this.relatedFieldType;
		obj.relatedFieldValue = this.relatedFieldValue;
		obj.dataField = this.dataField;
		return obj;
	}
	
	/**
	 * 获取关联字段的数据库字段名
	 */
	public String getRelatedDBFieldName(){
		return DatabaseHelper.getFieldName(this.relatedFieldName);
	}

	/**
	 * 获取转换过的关联字段名
	 */
	public String getRelatedMappingFieldName() {
		// Applies the same rule as getMappingFieldName to the related pair. relatedFieldId must
		// already be set by init, and relatedFieldName must start with its namespace and a dot:
		// 'a.b.Qty' with id 'a.b.F1' becomes 'a_b$Qty'.
		if (GOTXmlUtils.isNamespaceId(relatedFieldId)) {
			String namespace = GOTXmlUtils.getNamespaceById(relatedFieldId);
			String simpleName = relatedFieldName.substring(namespace.length() + 1);
			return new StringBuilder(namespace.replace(".", "_")).append("$").append(simpleName).toString();
		}
		return relatedFieldName;
	}
}
