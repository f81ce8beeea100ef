/*
 * Whitespace stripping by regex, where \s matches space, tab, newline, carriage return, form feed
 * and vertical tab; a null value throws.
 */
package dravedor.erp.framework.tools;

/**
 * 字符串去除空白字符的处理
 */
public class StringHelper {

    public static String trimLeftRight(String value) {
        return trimRight(trimLeft(value));
    }

    /** 去除全部空白字符 */
    public static String trimThrough(String value) {
        return value.replaceAll("\\s", "");
    }

    public static String trimLeft(String value) {
        return value.replaceAll("^\\s+", "");
    }

    public static String trimRight(String value) {
        return value.replaceAll("\\s+$", "");
    }
}
