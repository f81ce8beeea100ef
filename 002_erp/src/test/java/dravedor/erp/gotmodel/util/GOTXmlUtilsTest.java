/*
 * Checks GOTXmlUtils on a parsed entity XML. It looks up a property by its Name under Properties,
 * reads the Value text and refentityid, and builds the XPath from the entity root back to a
 * property. It also climbs to the entity element and reads its layer attributes. A second test
 * splits namespaced ids, maps entity types to folders and finds an entity's type by id.
 */
package dravedor.erp.gotmodel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;
import dravedor.erp.gotmodel.core.EntityType;
import dravedor.erp.gotmodel.core.LayeredGOTEntityManager;
import dravedor.erp.gotmodel.core.LayeredGOTEntityManagerForSolutionsImpl;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

public class GOTXmlUtilsTest {

    /**
     * Wraps one Property with refentityid 20001 in Properties; value is appended raw, so an empty
     * string yields a property without a Value element.
     */
    private static String property(String name, String value) {
        return "<Properties><Property refentityid=\"20001\"><Name>" + name + "</Name>" + value + "</Property></Properties>";
    }

    @Test
    public void propertiesPathsAndEntityElements() throws Exception {
        // Table is the entity root. Its Properties hold a filled, an empty and a missing Value,
        // and Fields holds one Field with a typed property plus a Group whose property has no
        // Value.
        Element table = DocumentHelper.parseText("<Table id=\"30001\" name=\"Customer\" version=\"1.0\" createdLayer=\"sys\" modifiedLayer=\"app\">"
                + "<Properties><Property><Name>Label</Name><Value>客户</Value></Property><Property><Name>Empty</Name><Value/></Property>"
                + "<Property><Name>NoValue</Name></Property></Properties><Fields><Field id=\"3000101\" name=\"Name\">" + property("DravedorDataType", "<Value>String</Value>")
                + "</Field><Group name=\"g\">" + property("X", "") + "</Group></Fields></Table>").getRootElement();
        Element field = table.element("Fields").element("Field");
        assertEquals("客户", GOTXmlUtils.getPropertyValue(table, "Label"));
        // An empty Value gives an empty string, a missing Value gives null, and a blank name below
        // matches no property.
        assertEquals("", GOTXmlUtils.getPropertyValue(table, "Empty"));
        assertNull(GOTXmlUtils.getPropertyValue(table, "NoValue"));
        assertNull(GOTXmlUtils.getProperty(table, " "));
        assertEquals("String", GOTXmlUtils.getPropertyValue(field, "DravedorDataType"));
        // refentityid is read from the Property element, so the table's Label, which has none,
        // gives null.
        assertEquals("20001", GOTXmlUtils.getPropertyRefEntityId(field, "DravedorDataType"));
        assertNull(GOTXmlUtils.getPropertyRefEntityId(table, "Label"));

        Element label = GOTXmlUtils.getProperty(table, "Label");
        Element dataType = GOTXmlUtils.getProperty(field, "DravedorDataType");
        Element x = GOTXmlUtils.getProperty(table.element("Fields").element("Group"), "X");
        // The path is relative to the entity root. Each ancestor below the root adds a step, keyed
        // by id for Field and by name for Group, then comes the Name text test and a step back up
        // to the Property.
        assertEquals("./Properties/Property/Name[text()='Label']/..", GOTXmlUtils.getPropertyPath(label));
        assertEquals("./Fields/Field[@id='3000101']/Properties/Property/Name[text()='DravedorDataType']/..", GOTXmlUtils.getPropertyPath(dataType));
        assertEquals("./Fields/Group[@name='g']/Properties/Property/Name[text()='X']/..", GOTXmlUtils.getPropertyPath(x));
        // Evaluating the path from the root returns the very same element, so the path
        // round-trips.
        assertSame(x, table.selectSingleNode(GOTXmlUtils.getPropertyPath(x)));

        // The climb goes from the property up to Table; a detached Field has no entity above it
        // and gives null.
        assertSame(table, GOTXmlUtils.getEntityElement(dataType));
        assertNull(GOTXmlUtils.getEntityElement(DocumentHelper.createElement("Field")));
        assertTrue(GOTXmlUtils.isEntityElement(table));
        assertFalse(GOTXmlUtils.isEntityElement(field));
        assertEquals("sys", GOTXmlUtils.getCreatedLayer(table));
        assertEquals("app", GOTXmlUtils.getModifiedLayer(table));
    }

    @Test
    public void namespacesRelativePathsAndTypes() {
        // The namespace is the part before the last dot, and an id without dots has none;
        // getSimpleValue keeps only the part after the last dot.
        assertEquals("demo.sales", GOTXmlUtils.getNamespaceById("demo.sales.30001"));
        assertNull(GOTXmlUtils.getNamespaceById("30001"));
        assertEquals("Item", GOTXmlUtils.getSimpleValue("demo.sales.Item"));
        assertEquals("Item", GOTXmlUtils.getSimpleValue("Item"));
        assertTrue(GOTXmlUtils.isNamespaceId("demo.30001"));
        assertFalse(GOTXmlUtils.isNamespaceId("30001"));

        // The folders are listed in EntityType declaration order because the loop pairs each one
        // with values()[i]; reordering the enum would break this check.
        String[] paths = { "datadictionary/enums", "datadictionary/datatypes", "datadictionary/tables", "forms", "menuitems", "menus", "classes", "reports" };
        for (int i = 0; i < paths.length; i++) {
            assertEquals(paths[i], GOTXmlUtils.getEntityTypeRelativePath(EntityType.values()[i]));
        }
        try {
            // A null type is refused with a WARN exception instead of returning a path.
            GOTXmlUtils.getEntityTypeRelativePath(null);
            fail();
        } catch (ERPException e) {
            assertEquals(ERPExceptionType.WARN, e.getExceptionType());
        }
        // A solutions entity manager is registered first for getEntityType, which reports
        // demo.sales.73001 as a Report.
        ObjectContainer.registerInstance(LayeredGOTEntityManager.class, new LayeredGOTEntityManagerForSolutionsImpl());
        assertEquals(EntityType.Report, GOTXmlUtils.getEntityType("demo.sales.73001"));
    }
}
