/*
 * Formats millisecond timestamps as text in three ways: with a pattern the caller gives, as a
 * clock-style duration that drops a zero hour, and as a compact stamp of the current time. Each
 * call builds its own SimpleDateFormat, so no formatter instance is shared between calls or
 * threads.
 */
package com.tencent.moka.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
	
	/**
	 * 把给定时间按指定格式转换为字符串
	 * @param time	时间
     * @param pattern 输出时间格式
	 * @return	返回给定时间转化之后的字符串
	 */
	public static String formatTime(long time, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(new Date(time));
	}

	/**
	 * 转换为00:00格式时间
	 */
	public static String formatClock(long time) {
		
		SimpleDateFormat   sdf = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
		
		TimeZone tz = TimeZone.getDefault();
		// The value is treated as a duration, not a moment. Subtracting the zone's raw offset
		// cancels the shift the formatter applies, so 0 prints as 00:00:00.
		time -= tz.getRawOffset();
		
		String text = sdf.format(time);
		// Drops a zero hour: 65000 ms formats as "00:01:05" and is returned as "01:05".
		text = text.replaceFirst("^00:", "");
		return text;
	}

    /**
     * 获取当前时间，返回结果格式:yyyyMMdd-HHmmSS
     */
    public static String formatNow() {
        String time = System.currentTimeMillis() + "";
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmSS");
        return format.format(new Date(Long.parseLong(time)));
    }
}
