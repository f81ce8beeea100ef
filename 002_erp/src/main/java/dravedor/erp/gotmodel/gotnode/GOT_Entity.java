/*
 * Immutable snapshot of an entity root element's id, name, createdLayer and modifiedLayer
 * attributes, read once in the package-private constructor; absent attributes stay null.
 * GOTManagerImpl keys its indexes on id and name.
 */
package dravedor.erp.gotmodel.gotnode;

import org.dom4j.Element;

/**
 * 实体节点：编号、名称、创建层与修改层
 */
public class GOT_Entity {

    private final String id;

    private final String name;

    private final String createdLayer;

    private final String modifiedLayer;

    GOT_Entity(Element element) {
        this.id = element.attributeValue("id");
        this.name = element.attributeValue("name");
        this.createdLayer = element.attributeValue("createdLayer");
        this.modifiedLayer = element.attributeValue("modifiedLayer");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCreatedLayer() {
        return createdLayer;
    }

    public String getModifiedLayer() {
        return modifiedLayer;
    }
}
