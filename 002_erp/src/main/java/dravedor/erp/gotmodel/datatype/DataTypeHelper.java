/*
 * Parses text into java.sql dates and times; null or blank input gives the SysDateHelper or
 * SysTimeHelper empty value rather than null, and malformed text becomes a WARN-level
 * ERPException.
 */
package dravedor.erp.gotmodel.datatype;

import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;
import dravedor.erp.gotmodel.util.SysDateHelper;
import dravedor.erp.gotmodel.util.SysTimeHelper;

import java.sql.Date;
import java.sql.Time;

import org.apache.commons.lang.StringUtils;

/**
 * 数据类型转换：空白字符串转为空日期/空时间
 */
public class DataTypeHelper {

    /** 格式 yyyy-MM-dd */
    public static Date castDate(String value) {
        if (StringUtils.isBlank(value)) {
            return SysDateHelper.dateNull();
        }
        try {
            // Whitespace around the value is trimmed first; a slash-separated value makes
            // Date.valueOf throw.
            return Date.valueOf(value.trim());
        } catch (IllegalArgumentException e) {
            throw new ERPException(ERPExceptionType.WARN, "日期格式错误：" + value, e);
        }
    }

    /** 格式 HH:mm:ss */
    public static Time castTime(String value) {
        if (StringUtils.isBlank(value)) {
            return SysTimeHelper.timeNull();
        }
        try {
            // Time.valueOf needs all three parts, so "9:30" without seconds throws.
            return Time.valueOf(value.trim());
        } catch (IllegalArgumentException e) {
            throw new ERPException(ERPExceptionType.WARN, "时间格式错误：" + value, e);
        }
    }
}
