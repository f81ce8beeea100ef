/*
 * Time-of-day helpers on java.sql.Time that strip the date part using the default zone's raw
 * offset. They also provide a shared, unmodifiable timeNull instance that simpleTime passes
 * through untouched.
 */
package dravedor.erp.gotmodel.util;

import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.gotmodel.datatype.DataTypeHelper;

import java.sql.Time;
import java.util.TimeZone;

/**
 * 注意此工具仅依赖默认时区<br>
 * 当系统时区改变时，需要改变默认时区以使程序生效<br>
 * 例：TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"))
 */
public class SysTimeHelper {
	private static final class TimeNull extends Time {
		public static final TimeNull INSTANCE = new TimeNull();
		
		private static final long time = -28800001L;

		private TimeNull() {
			super(0, 0, 0);
			super.setTime(time);
		}

		@Override
		public final long getTime() {
			return time;
		}

		@Override
		public final void setTime(long date) {
			throw new ERPException("TimeNull不允许设置时间");
		}
	}

	public static Time valueOf(String value) {
		return DataTypeHelper.castTime(value);
	}

	public static Time simpleTime(long value) {
		if (value == timeNull().getTime()) {
			return timeNull();
		}

		// Shifts to local time, keeps the remainder within one day, then shifts back. With GMT+08,
		// UTC 02:00 on any day gives 7,200,000 ms, which is 10:00 local on the epoch day.
		value += TimeZone.getDefault().getRawOffset();
		value %= 24 * 60 * 60 * 1000;
		value -= TimeZone.getDefault().getRawOffset();
		return new Time(value);
	}

	public static Time timeNull(){
		return TimeNull.INSTANCE;
	}

	public static Time now() {
		return simpleTime(System.currentTimeMillis());
	}

	public static long diff(Time fromTime, Time toTime) {
		long from = fromTime.getTime();
		long to = toTime.getTime();
		long _diff = to - from;
		// Returns whole seconds, truncated toward zero.
		_diff /= 1000 ;
		return _diff;
	}
}
