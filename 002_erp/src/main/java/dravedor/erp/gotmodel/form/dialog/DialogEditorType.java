/*
 * Editor kinds for dialog fields, spelled with the same texts as DravedorDataType.
 */
package dravedor.erp.gotmodel.form.dialog;

/**
 * 对话框字段编辑器类型，值与DravedorDataType的值相同
 */
public enum DialogEditorType
{
	TypeNone("None"), TypeString("String"), TypeInteger("Integer"), TypeReal("Real"), TypeDate("Date"),
	TypeTime("Time"), TypeEnum("Enum"), TypeInt64("Int64"), TypeGuid("Guid"), TypeContainer("Container");
	
	private final String value;
	
	DialogEditorType(String value)
	{
		this.value = value;
	}
	
	/**
	 * 无对应的值时为TypeNone
	 */
	public static DialogEditorType getEnum(String value)
	{
		// Exact, case-sensitive match over all constants; null or unknown text yields TypeNone.
		for (DialogEditorType editorType : values())
		{
			if (editorType.value.equals(value))
				return editorType;
		}
		return TypeNone;
	}
}
