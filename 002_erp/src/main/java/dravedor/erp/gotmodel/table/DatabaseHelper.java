/*
 * Maps model field names to database column names.
 */
package dravedor.erp.gotmodel.table;

import dravedor.erp.gotmodel.util.GOTXmlUtils;

/**
 * 数据库名称
 */
public class DatabaseHelper {

    /**
     * 字段的数据库字段名：带命名空间的字段名如“a.b.Name”为“a_b$Name”，其他不变
     */
    public static String getFieldName(String fieldName) {
        if (GOTXmlUtils.isNamespaceId(fieldName)) {
            // Namespace dots become underscores and "$" joins the simple name, e.g.
            // "sales.inv.Qty" gives "sales_inv$Qty".
            return GOTXmlUtils.getNamespaceById(fieldName).replace(".", "_") + "$" + GOTXmlUtils.getSimpleValue(fieldName);
        }
        return fieldName;
    }
}
