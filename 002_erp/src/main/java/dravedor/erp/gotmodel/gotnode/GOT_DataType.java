/*
 * Data type entity that also resolves its base kind from the DravedorDataType property when built;
 * a missing or unknown value becomes TypeNone.
 */
package dravedor.erp.gotmodel.gotnode;

import dravedor.erp.gotmodel.datatype.DravedorDataType;
import dravedor.erp.gotmodel.util.GOTXmlUtils;

import org.dom4j.Element;

/**
 * 数据类型实体，基础类型取自属性DravedorDataType
 */
public class GOT_DataType extends GOT_Entity {

    private final DravedorDataType dravedorDataType;

    GOT_DataType(Element element) {
        super(element);
        this.dravedorDataType = DravedorDataType.getEnum(GOTXmlUtils.getPropertyValue(element, "DravedorDataType"));
    }

    public DravedorDataType getDravedorDataType() {
        return dravedorDataType;
    }
}
