/*
 * Checks ImportField's constructor overloads. The label defaults to the field name, active
 * defaults to true and identity to false, and the four-argument form sets identity and then
 * active. setFieldType replaces the initial TypeNone and returns the same field.
 */
package dravedor.erp.gotmodel.imex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import dravedor.erp.gotmodel.datatype.DravedorDataType;

import org.junit.Test;

public class ImportFieldTest {

    @Test
    public void labelsFlagsAndFieldType() {
        ImportField plain = new ImportField("Name");
        assertEquals("Name", plain.getLabel());
        assertTrue(plain.getActive());
        assertFalse(plain.getIdentity());
        assertEquals(DravedorDataType.TypeNone, plain.getFieldType());
        assertEquals("Name", new ImportField("Name", false).getLabel());
        assertFalse(new ImportField("Name", false).getActive());
        // A second string is taken as the label, not as a flag, so the field stays active.
        assertTrue(new ImportField("Name", "名称").getActive());
        ImportField key = new ImportField("Id", "编号", true, false);
        assertEquals("编号", key.getLabel());
        assertTrue(key.getIdentity());
        assertFalse(key.getActive());
        assertFalse(new ImportField("Id", "编号", false).getActive());
        assertSame(key, key.setFieldType(DravedorDataType.TypeInteger));
        assertEquals(DravedorDataType.TypeInteger, key.getFieldType());
        assertEquals("Id", key.getFieldName());
    }
}
