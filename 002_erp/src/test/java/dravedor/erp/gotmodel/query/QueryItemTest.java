/*
 * Checks how query items resolve and copy. QueryWhereItem.init and QueryRelationItem.init turn
 * names on table 30001, a dotted path included, into field ids and types. An unknown name fails
 * with a WARN ERPException naming the table and path. copy carries value, label, tag, type and
 * table id. The mapping-name getters turn a namespaced name into an underscore-and-dollar form,
 * while plain names pass through unchanged.
 */
package dravedor.erp.gotmodel.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;
import dravedor.erp.gotmodel.GOTFixture;
import dravedor.erp.gotmodel.datatype.DravedorDataType;

import org.junit.BeforeClass;
import org.junit.Test;

public class QueryItemTest {

    @BeforeClass
    public static void start() throws Exception {
        GOTFixture.start();
    }

    /**
     * Builds an uninitialised where item on table 30001; init is left to the caller so a test can
     * check both success and failure.
     */
    private static QueryWhereItem where(String fieldName) {
        QueryWhereItem item = new QueryWhereItem();
        item.tableId = "30001";
        item.fieldName = fieldName;
        return item;
    }

    @Test
    public void initResolvesFieldIdsAndTypes() {
        QueryWhereItem age = where("Age");
        age.init();
        assertEquals("3000102", age.fieldId);
        assertEquals(DravedorDataType.TypeInteger, age.fieldType);
        // A dotted path is resolved too, here to field 3000103 of type String.
        QueryWhereItem city = where("Addr.City");
        city.init();
        assertEquals("3000103", city.fieldId);
        assertEquals(DravedorDataType.TypeString, city.fieldType);
        try {
            where("Nothing.City").init();
            fail();
        } catch (ERPException e) {
            assertEquals(ERPExceptionType.WARN, e.getExceptionType());
            assertEquals("Field不存在:Customer.Nothing.City", e.getMessage());
        }

        QueryRelationItem relation = new QueryRelationItem();
        relation.tableId = "30001";
        relation.fieldName = "Name";
        relation.relatedTableId = "30001";
        relation.relatedFieldName = "Age";
        // init resolves both sides: Name becomes 3000101 and the related Age becomes 3000102.
        relation.init();
        assertEquals("3000101", relation.fieldId);
        assertEquals("3000102", relation.relatedFieldId);
        assertEquals(DravedorDataType.TypeString, relation.relatedFieldType);
        // Changing only the related name and calling init again fails on that side, and the
        // message names the related path.
        relation.relatedFieldName = "Nothing";
        try {
            relation.init();
            fail();
        } catch (ERPException e) {
            assertEquals("Field不存在:Customer.Nothing", e.getMessage());
        }
    }

    @Test
    public void copiesAndMappedFieldNames() {
        // The id and type are set by hand instead of by init, keeping the demo.sales namespace in
        // both name and id.
        QueryWhereItem where = where("demo.sales.Qty");
        where.fieldId = "demo.sales.3000101";
        where.fieldType = DravedorDataType.TypeInteger;
        where.setValue(12);
        where.label = "数量";
        where.tag = "t";
        // The copy shows that setValue(12) is stored as the text 12, and that demo.sales.Qty maps
        // to demo_sales$Qty: dots become an underscore and a dollar precedes the field name.
        QueryWhereItem whereCopy = where.copy();
        assertEquals("12", whereCopy.fieldValue);
        assertEquals("数量", whereCopy.label);
        assertEquals("t", whereCopy.tag);
        assertEquals(DravedorDataType.TypeInteger, whereCopy.fieldType);
        assertEquals("demo_sales$Qty", whereCopy.getMappingFieldName());
        // Once the copy has a plain id and name, its mapping name is just the name.
        whereCopy.fieldId = "3000102";
        whereCopy.fieldName = "Age";
        assertEquals("Age", whereCopy.getMappingFieldName());

        QueryRelationItem relation = new QueryRelationItem();
        relation.tableId = "30001";
        relation.relatedFieldId = "demo.sales.3000101";
        relation.relatedFieldName = "demo.sales.Qty";
        relation.relatedFieldValue = "v";
        // The relation copy keeps the table id and the related value, and both related getters
        // give the same mapped form, demo_sales$Qty.
        QueryRelationItem relationCopy = relation.copy();
        assertEquals("30001", relationCopy.tableId);
        assertEquals("v", relationCopy.relatedFieldValue);
        assertEquals("demo_sales$Qty", relationCopy.getRelatedMappingFieldName());
        assertEquals("demo_sales$Qty", relationCopy.getRelatedDBFieldName());
        // With a plain related id and name, both getters return the name unchanged.
        relationCopy.relatedFieldId = "3000102";
        relationCopy.relatedFieldName = "Age";
        assertEquals("Age", relationCopy.getRelatedMappingFieldName());
        assertEquals("Age", relationCopy.getRelatedDBFieldName());
    }
}
