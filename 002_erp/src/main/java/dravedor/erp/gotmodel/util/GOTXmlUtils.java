/*
 * Static helpers over dom4j entity XML, where an element holds Properties/Property children that
 * each have a Name and a Value. These methods find such properties, read their values or
 * attributes, build a relative XPath to one, and climb to the enclosing entity element. They also
 * split dotted ids into a namespace and a simple name, and map each of eight entity types to a
 * relative folder path.
 */
package dravedor.erp.gotmodel.util;

import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;
import dravedor.erp.gotmodel.core.EntityType;
import dravedor.erp.gotmodel.core.LayeredGOTEntityManager;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;

public class GOTXmlUtils {

    /**
     * Gives three distinct results: null when the property or its Value child is missing, an empty
     * string when Value exists but has no content, and otherwise Value's text.
     */
    public static String getPropertyValue(Element element, String propertyName) {
        Element node = getProperty(element, propertyName);
        if (node == null) {
            return null;
        }
        Element value = node.element("Value");
        if (value == null) {
            return null;
        }
        if (!value.hasContent()) {
            return "";
        }
        return value.getText();
    }

    /**
     * Expects a Property inside Properties inside its owning node. That node must lie within an
     * element named after one of the entity types, because the loop climbs parents until it meets
     * that element.
     */
    public static String getPropertyPath(Element property) {
        String propertyPath = String.format("/Properties/Property/Name[text()='%s']/..", property.elementText("Name"));
        Element node = property.getParent().getParent();

        Element entityElement = GOTXmlUtils.getEntityElement(node);
        // A property directly on the entity gives "./Properties/Property/Name[text()='N']/..". The
        // trailing ".." steps from Name back up to its Property.
        if (node == entityElement) {
            return new StringBuilder(".").append(propertyPath).toString();
        } else {//有子节点

            StringBuilder nodePathBuilder = new StringBuilder();

            Element currentNode = node;
            while (currentNode != entityElement) {
                // Each ancestor is identified by id first, then by name, otherwise by tag alone.
                // It is prepended, so the path reads from the entity downward: a Fields > Field
                // name='x' chain yields "./Fields/Field[@name='x']/Properties/...".
                if (currentNode.attribute("id") != null) {
                    nodePathBuilder.insert(0, String.format("/%s[@id='%s']", currentNode.getName(), currentNode.attributeValue("id")));
                } else if (currentNode.attributeValue("name") != null) {
                    nodePathBuilder.insert(0, String.format("/%s[@name='%s']", currentNode.getName(), currentNode.attributeValue("name")));
                } else {
                    nodePathBuilder.insert(0, String.format("/%s", currentNode.getName()));
                }

                currentNode = currentNode.getParent();
            }

            return new StringBuilder(".").append(nodePathBuilder).append(propertyPath).toString();
        }
    }

    /**
     * 获取节点属性
     */
    public static Element getProperty(Element element, String propertyName) {
        if (element == null) {
            return null;
        }
        if (StringUtils.isBlank(propertyName)) {
            return null;
        }

        // The XPath is relative, so only element's own Properties children are searched;
        // selectSingleNode returns the first match or null.
        String xpath = String.format("Properties/Property[Name='%s']", propertyName);
        return (Element) element.selectSingleNode(xpath);
    }

    /**
     * 获取<b> PropertyRef </b>的属性 <b>refEntityId</b>
     */
    public static String getPropertyRefEntityId(Element element, String propertyName) {
        Element propertyElement = getProperty(element, propertyName);
        if (propertyElement != null) {
            // The attribute sits on the Property element itself and is read under its lower-case
            // name.
            return propertyElement.attributeValue("refentityid");
        }
        return null;
    }


    public static String getCreatedLayer(Element element) {
        return element.attributeValue("createdLayer");
    }

    public static String getModifiedLayer(Element element) {
        return element.attributeValue("modifiedLayer");
    }

    public static boolean isEntityElement(Element node) {
        // An element counts as an entity here if it carries a version attribute, whereas
        // getEntityElement checks the element name.
        if (node.attribute("version") == null) {
            return false;
        }

        return true;
    }

    public static Element getEntityElement(Element node) {
        List<String> entityTypes = Arrays.asList(EntityType.Enum.name(), EntityType.DataType.name(), EntityType.Table.name(), EntityType.Form.name(), EntityType.MenuItem.name(), EntityType.Menu.name(), EntityType.Class.name(), EntityType.Report.name());

        // Starts with node itself, then climbs through its parents. It returns the first element
        // whose name is one of the listed types, or null once it passes the root.
        while (node != null) {
            if (entityTypes.contains(node.getName())) {
                return node;
            } else {
                node = node.getParent();
            }
        }
        return null;
    }

    public static String getNamespaceById(String id) {
        // Keeps everything before the last dot: 'a.b.c' gives 'a.b'. A null id, or one with no
        // dot, gives null.
        if (id != null && id.contains(".")){
            return id.substring(0, id.lastIndexOf("."));
        }
        return null;
    }

    public static String getSimpleValue(String namespaceValue) {
        // Mirrors getNamespaceById: 'a.b.c' gives 'c', and an undotted value comes back as is.
        if (namespaceValue.contains(".")) {
            return namespaceValue.substring(namespaceValue.lastIndexOf(".") + 1);
        }
        return namespaceValue;
    }

    public static boolean isNamespaceId(String id) {
        if (StringUtils.isNotBlank(id) && id.contains(".")) {
            return true;
        }
        return false;
    }

    public static String getEntityTypeRelativePath(EntityType entityType) {
        String relativePath;
        // Covers the same eight types that getEntityElement recognises; any other type, including
        // null, raises a WARN ERPException.
        if (entityType == EntityType.Enum) {
            relativePath = "datadictionary/enums";
        } else if (entityType == EntityType.DataType) {
            relativePath = "datadictionary/datatypes";
        } else if (entityType == EntityType.Table) {
            relativePath = "datadictionary/tables";
        } else if (entityType == EntityType.Form) {
            relativePath = "forms";
        } else if (entityType == EntityType.MenuItem) {
            relativePath = "menuitems";
        } else if (entityType == EntityType.Menu) {
            relativePath = "menus";
        }else if (entityType == EntityType.Class) {
            relativePath = "classes";
        } else if (entityType == EntityType.Report) {
            relativePath = "reports";
        } else {
            throw new ERPException(ERPExceptionType.WARN, String.format("不支持的实体节点类型%s", entityType));
        }
        return relativePath;
    }

    public static EntityType getEntityType(String entityId){
        return ObjectContainer.getInstance(LayeredGOTEntityManager.class).getEntityType(entityId);
    }
}
