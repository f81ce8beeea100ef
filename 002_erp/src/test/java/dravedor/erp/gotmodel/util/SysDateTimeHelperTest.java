/*
 * Checks SysDateHelper's month and year bounds, its day arithmetic and weekday numbering, and
 * SysTimeHelper's difference in seconds. It also checks that blank text, or the null value's own
 * milliseconds, returns the one shared null date or null time instance.
 */
package dravedor.erp.gotmodel.util;

import static org.junit.Assert.*;

import java.sql.Date;
import java.sql.Time;

import org.junit.Test;

public class SysDateTimeHelperTest {

    /**
     * Expected and actual dates go through the same SysDateHelper.valueOf conversion, so equality
     * compares like with like.
     */
    private static Date date(String value) {
        return SysDateHelper.valueOf(value);
    }

    @Test
    public void monthAndYearBounds() {
        // The base lies in a leap-year February, so the month ends on the 29th, while January and
        // March end on their 31st.
        Date base = date("2024-02-10");
        assertEquals(date("2024-02-01"), SysDateHelper.beginMth(base));
        assertEquals(date("2024-02-29"), SysDateHelper.endMth(base));
        assertEquals(date("2024-01-01"), SysDateHelper.beginYear(base));
        assertEquals(date("2024-12-31"), SysDateHelper.endYear(base));
        assertEquals(date("2024-01-01"), SysDateHelper.beginPrevMth(base));
        assertEquals(date("2024-01-31"), SysDateHelper.endPrevMth(base));
        assertEquals(date("2024-03-01"), SysDateHelper.beginNextMth(base));
        assertEquals(date("2024-03-31"), SysDateHelper.endNextMth(base));
        assertNull(SysDateHelper.beginMth(null));
    }

    @Test
    public void addDiffAndWeekDay() {
        // Adding two days crosses the month end. diff counts from the first argument to the
        // second, so an earlier second date gives minus two.
        assertEquals(date("2024-03-01"), SysDateHelper.add(date("2024-02-28"), 2));
        assertEquals(-2, SysDateHelper.diff(date("2024-03-01"), date("2024-02-28")));
        // Weekdays run from Monday as 1 to Sunday as 7; the two dates are a Monday and the Sunday
        // before it.
        assertEquals(1, SysDateHelper.getWeekDay(date("2024-02-12")));
        assertEquals(7, SysDateHelper.getWeekDay(date("2024-02-11")));
        // The time difference is in seconds: a minute and a half gives 90.
        assertEquals(90, SysTimeHelper.diff(SysTimeHelper.valueOf("10:00:00"), SysTimeHelper.valueOf("10:01:30")));
    }

    @Test
    public void nullDateAndTimeAreOneInstance() {
        // Blank input returns the shared null instance itself, so callers can test for it by
        // identity.
        assertSame(SysDateHelper.dateNull(), SysDateHelper.valueOf(" "));
        assertSame(SysDateHelper.dateNull(), SysDateHelper.simpleDate(SysDateHelper.dateNull().getTime()));
        assertSame(SysTimeHelper.timeNull(), SysTimeHelper.valueOf(""));
        assertSame(SysTimeHelper.timeNull(), SysTimeHelper.simpleTime(SysTimeHelper.timeNull().getTime()));
        assertEquals(Time.valueOf("08:30:00"), SysTimeHelper.valueOf("08:30:00"));
    }
}
