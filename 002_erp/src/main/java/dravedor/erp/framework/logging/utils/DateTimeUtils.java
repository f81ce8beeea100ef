/*
 * Formats dates in the JVM's default time zone.
 */
package dravedor.erp.framework.logging.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtils {

    /**
     * 格式化到毫秒：yyyy-MM-dd HH:mm:ss.SSS
     */
    public static String formatToMillisecond(Date date) {
        // Creates a new formatter on each call, because a shared SimpleDateFormat is not
        // thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);
    }
}
