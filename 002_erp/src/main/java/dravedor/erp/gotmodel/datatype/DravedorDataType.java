/*
 * Base value kinds of fields and data types, each tied to the text stored in entity XML.
 */
package dravedor.erp.gotmodel.datatype;

/**
 * 字段与数据类型的基础类型，值为实体xml中属性DravedorDataType的值
 */
public enum DravedorDataType {
    TypeNone("None"), TypeString("String"), TypeInteger("Integer"), TypeReal("Real"), TypeDate("Date"),
    TypeTime("Time"), TypeEnum("Enum"), TypeInt64("Int64"), TypeGuid("Guid"), TypeContainer("Container");

    private final String value;

    DravedorDataType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 无对应的值时为TypeNone
     */
    public static DravedorDataType getEnum(String value) {
        // Linear search on exact, case-sensitive text; null, "string" or any unknown text falls
        // back to TypeNone rather than throwing.
        for (DravedorDataType dataType : values()) {
            if (dataType.value.equals(value)) {
                return dataType;
            }
        }
        return TypeNone;
    }
}
