/*
 * Checks how DravedorString trims, changes case and limits length, both with the defaults and with
 * rules set by a subclass's fields.
 */
package dravedor.erp.gotmodel.datatype;

import static org.junit.Assert.*;

import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;

import org.junit.Test;

public class DravedorStringTest {

    /** 数据类型类以字段设置字符串的规则 */
    static class DataType_Code extends DravedorString {
        /**
         * The fields are set before setValue so that the value is processed under them.
         */
        DataType_Code(String trim, String changeCase, String value) {
            StringSize = "5";
            Trim = trim;
            ChangeCase = changeCase;
            setValue(value);
        }
    }

    @Test
    public void defaultsTrimBothEndsUpToTwentyCharacters() {
        assertEquals("a b", new DravedorString("  a b  ").getValue());
        // null becomes the empty string.
        assertEquals("", new DravedorString(null).getValue());
        // A value of exactly 20 characters is kept whole.
        assertEquals(20, new DravedorString("12345678901234567890").getValue().length());
    }

    @Test
    public void trimModesAndCaseChanges() {
        // Through removes every space, inner ones included.
        assertEquals("ab", new DataType_Code("Through", "None", " a b ").getValue());
        assertEquals("a ", new DataType_Code("Left", "None", " a ").getValue());
        assertEquals(" a", new DataType_Code("Right", "None", " a ").getValue());
        assertEquals("AB", new DataType_Code("LeftRight", "Upper", " ab ").getValue());
        assertEquals("ab", new DataType_Code("LeftRight", "Lower", "AB").getValue());
    }

    @Test
    public void valueLongerThanItsSizeIsRefused() {
        try {
            new DravedorString("123456", "5");
            fail();
        } catch (ERPException e) {
            assertEquals(ERPExceptionType.WARN, e.getExceptionType());
        }
        // The size check comes after trimming: "1 2 3 4 5" has nine characters but five once
        // Through strips the spaces, so size 5 holds.
        assertEquals("12345", new DataType_Code("Through", "None", "1 2 3 4 5").getValue());
    }
}
