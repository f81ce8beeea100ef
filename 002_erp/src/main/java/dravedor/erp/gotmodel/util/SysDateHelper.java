/*
 * Date arithmetic on java.sql.Date, with every field calculation done by a Calendar in the JVM's
 * default time zone. Month and year boundaries come from building a GregorianCalendar at midnight
 * of the target day. The previous- and next-month helpers combine those boundaries with add.
 * dateNull() hands out one shared instance, which simpleDate recognises by its millisecond value
 * and returns unchanged.
 */
package dravedor.erp.gotmodel.util;

import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.gotmodel.datatype.DataTypeHelper;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class SysDateHelper {
	/**
	 * getTime always reports the fixed constant and setTime throws, so callers cannot alter the
	 * single shared INSTANCE.
	 */
	private static final class DateNull extends Date {
		public static final DateNull INSTANCE = new DateNull();
		
		private static final long time = -28800001L;

		private DateNull() {
			super(1970, 1, 1);
			// Calls super.setTime directly because this class's own setTime override throws. This
			// aligns the inherited state with the value that getTime returns.
			super.setTime(time);
		}

		@Override
		public final long getTime() {
			return time;
		}

		@Override
		public final void setTime(long date) {
			throw new ERPException("DateNull不允许设置时间");
		}
	}

	public static Date valueOf(String value) {
		return DataTypeHelper.castDate(value);
	}

	public static Date simpleDate(long value) {
		if (value == dateNull().getTime()) {
			return dateNull();
		}

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(value);
		// Clearing every time field leaves local midnight of the same calendar day in the default
		// zone.
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		return new Date(cal.getTimeInMillis());
	}

	public static Date today() {
		return simpleDate(System.currentTimeMillis());
	}
	
	public static Date dateNull(){
		return DateNull.INSTANCE;
	}

	public static Date beginMth(Date baseDate) {
		if (baseDate == null) {
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(baseDate);
		// A GregorianCalendar built from year, month and day has a zero time, so results are
		// midnight. endMth and endYear likewise give the start of the last day, not its end.
		Calendar calBegin = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
		return new Date(calBegin.getTimeInMillis());
	}

	public static Date endMth(Date baseDate) {
		if (baseDate == null) {
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(baseDate);
		Calendar calEnd = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.getActualMaximum(Calendar.DATE));
		return new Date(calEnd.getTimeInMillis());
	}

	public static Date beginYear(Date baseDate) {
		if (baseDate == null) {
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(baseDate);
		Calendar calBegin = new GregorianCalendar(cal.get(Calendar.YEAR), Calendar.JANUARY, 1);
		return new Date(calBegin.getTimeInMillis());
	}

	public static Date endYear(Date baseDate) {
		if (baseDate == null) {
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(baseDate);
		Calendar calEnd = new GregorianCalendar(cal.get(Calendar.YEAR), Calendar.DECEMBER, 31);
		return new Date(calEnd.getTimeInMillis());
	}

	/**
	 * Starting from the 15th of a month, beginMth gives the 1st, add -1 gives the last day of the
	 * previous month, and beginMth gives that month's 1st.
	 */
	public static Date beginPrevMth(Date baseDate) {
		return beginMth(endPrevMth(baseDate));
	}

	public static Date endPrevMth(Date baseDate) {
		return add(beginMth(baseDate), -1);
	}

	public static Date beginNextMth(Date baseDate) {
		return add(endMth(baseDate), 1);
	}

	public static Date endNextMth(Date baseDate) {
		return endMth(beginNextMth(baseDate));
	}

	public static Date add(Date baseDate, int days) {
		if (baseDate == null) {
			return null;
		}
		long millis = baseDate.getTime();
		// 24L forces long arithmetic, so large day counts do not overflow an int; days may be
		// negative.
		millis += 24L * 60 * 60 * 1000 * days;
		return new Date(millis);
	}

	public static long diff(Date fromDate, Date toDate) {
		long from = fromDate.getTime();
		long to = toDate.getTime();
		long _diff = to - from;
		// Integer division truncates toward zero: dates 36 hours apart give 1, and a toDate
		// earlier than fromDate gives a negative count.
		_diff /= 1000 * 60 * 60 * 24;
		return _diff;
	}

	public static int getYear(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.YEAR);
	}

	public static int getMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.MONTH) + 1;
	}

	public static int getDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.DATE);
	}
	
	/**
	 * 获取日期是周几
	 * 	周一为1，依次类推，周日为7
	 */
	public static int getWeekDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar numbers Sunday as 1 through Saturday as 7. Subtracting one makes Monday 1 and
		// Sunday 0, and Sunday is then remapped to 7.
		int weekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if(weekDay == 0){
			weekDay = 7;
		}
		return weekDay;
	}
	
	public static String simpleDateFormat(Date date, String pattern){
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}
}
