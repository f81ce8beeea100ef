/*
 * Base class for query items that point at one field of a model table. Callers fill tableId and
 * fieldName, then init() looks the field up through GOTManager, records its id and derives
 * fieldType. getMappingFieldName depends on the resolved fieldId, so init must run before it.
 * copyFrom lets subclasses duplicate these base values.
 */
package dravedor.erp.gotmodel.query;

import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;
import dravedor.erp.gotmodel.core.LayeredGOTEntityManager;
import dravedor.erp.gotmodel.datatype.DravedorDataType;
import dravedor.erp.gotmodel.gotnode.GOTManager;
import dravedor.erp.gotmodel.gotnode.GOT_Table;
import dravedor.erp.gotmodel.util.GOTXmlUtils;

public class QueryAbstractItem {
	public String tableId;
	public String fieldId;
	public String fieldName;
	public String aliasName;
	public DravedorDataType fieldType;

	public void init() {
		String fieldName = null;
		boolean isComponent = false;
		{
			LayeredGOTEntityManager gotEntityManager = ObjectContainer.getInstance(LayeredGOTEntityManager.class);
			if (gotEntityManager.isSolutionEntityId(tableId)) {
				fieldName = this.fieldName;
			} else {
				fieldName = this.fieldName;
			}
		}
		// 组件字段（含"."）只取首段字段名
		if (fieldName.contains(".")) {
			isComponent = true;
			String[] ss = fieldName.split("[.]");
			fieldName = ss[0];
		}

		GOT_Table table = ObjectContainer.getInstance(GOTManager.class).getEntity(GOT_Table.class,
				this.tableId);
		GOT_Table.TableField tableField = table.getTableFieldByName(fieldName);
		// A missing field raises a WARN ERPException naming the table and the full, unsplit field
		// name.
		if (tableField == null) {
			throw new ERPException(ERPExceptionType.WARN,
					String.format("Field不存在:%s.%s", table.getName(), this.fieldName));
		}
		this.fieldId = tableField.getId();
		// A component path is resolved only through its first segment, so it gets TypeString. A
		// plain field maps its table field's data type value onto a DravedorDataType.
		if(isComponent){
			fieldType = DravedorDataType.TypeString;
		}else{
			fieldType = DravedorDataType.getEnum(tableField.getDravedorDataType().getValue());
		}
	}

	protected void copyFrom(QueryAbstractItem item) {
		if (item == null) {
			return;
		}
		this.tableId = item.tableId;
		this.fieldId = item.fieldId;
		this.fieldName = item.fieldName;
		this.fieldType = item.fieldType;
	}

	public String getFieldName(){
		return this.fieldName;
	}

	/**
	 * 获取转换过的字段名
	 */
	public String getMappingFieldName() {
		// With a dotted fieldId, fieldName must begin with that id's namespace plus one separator
		// character. For example, fieldId 'a.b.F1' gives namespace 'a.b', and fieldName 'a.b.Qty'
		// becomes 'a_b$Qty'. An undotted id returns fieldName unchanged.
		if (GOTXmlUtils.isNamespaceId(fieldId)) {
			String namespace = GOTXmlUtils.getNamespaceById(fieldId);
			String simpleName = fieldName.substring(namespace.length() + 1);
			return new StringBuilder(namespace.replace(".", "_")).append("$").append(simpleName).toString();
		}

		return fieldName;
	}
}
