/*
 * Table entity that also reads its Fields/Field children into TableField objects keyed by field
 * name, each holding the field id and the base kind from its DravedorDataType property.
 */
package dravedor.erp.gotmodel.gotnode;

import dravedor.erp.gotmodel.datatype.DravedorDataType;
import dravedor.erp.gotmodel.util.GOTXmlUtils;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * 表实体及其字段（Fields/Field）
 */
public class GOT_Table extends GOT_Entity {

    /**
     * 表字段，基础类型取自字段的属性DravedorDataType
     */
    public static class TableField {

        private final String id;

        private final DravedorDataType dravedorDataType;

        TableField(Element element) {
            this.id = element.attributeValue("id");
            this.dravedorDataType = DravedorDataType.getEnum(GOTXmlUtils.getPropertyValue(element, "DravedorDataType"));
        }

        public String getId() {
            return id;
        }

        public DravedorDataType getDravedorDataType() {
            return dravedorDataType;
        }
    }

    /**
     * HashMap keyed by the name attribute, so field order is lost and a repeated name keeps only
     * the last field.
     */
    private final Map<String, TableField> tableFields = new HashMap<String, TableField>();

    GOT_Table(Element element) {
        super(element);
        for (Node node : element.selectNodes("Fields/Field")) {
            // The key comes from the name attribute while TableField stores only the id, so a
            // field's name cannot be read back from its TableField.
            tableFields.put(((Element) node).attributeValue("name"), new TableField((Element) node));
        }
    }

    /**
     * 不存在时返回null
     */
    public TableField getTableFieldByName(String fieldName) {
        return tableFields.get(fieldName);
    }
}
