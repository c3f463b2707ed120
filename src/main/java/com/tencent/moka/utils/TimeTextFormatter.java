/*
 * Builds short display texts: a relative time for a timestamp given in seconds, a number with
 * locale grouping, and a compact count in units of ten thousand marked "w".
 */
package com.tencent.moka.utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeTextFormatter {
	
	public static String formatRelativeTime(final long commentTime) {
		
		// Works in seconds, so commentTime has to be in seconds as well.
		final long nowTime = System.currentTimeMillis() / 1000;
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(nowTime * 1000);
        int nowDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

        calendar = Calendar.getInstance();
        Date date = new Date(commentTime * 1000);
        calendar.setTimeInMillis(commentTime * 1000);
        int commentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

        int isTodayByDayOfYear = nowDayOfYear - commentDayOfYear;
        long timeOffset = nowTime - commentTime;

        // A timestamp in the future gives a negative offset and also shows "刚刚".
        if (timeOffset < 60) {
            return "刚刚";
        } else if (timeOffset < 60 * 60) {
            return (timeOffset / 60) + "分钟前";
        } else if (timeOffset < 60 * 60 * 24) {
            // Under 24 hours but on an earlier calendar day still shows "昨天". For example, posted
            // at 23:00 and viewed at 02:00 the next day is only 3 hours but one day apart.
            if (isTodayByDayOfYear > 0) {
                return "昨天";
            }
            return (timeOffset / (60 * 60)) + "小时前";
        } else if (isTodayByDayOfYear == 1) {
            return "昨天";
        } else if (isTodayByDayOfYear >= 2 && isTodayByDayOfYear <= 7) {
            return isTodayByDayOfYear + "天前";
        }

		final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(date);
	}
	
	public static String formatGroupedNumber(final long number) {
		final DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance();
		decimalFormat.setGroupingSize(3);
		// Uses the default locale's grouping separator, for example 1234567 becomes "1,234,567"
		// where the comma is used.
		return decimalFormat.format(number);
	}
	
	public static String formatCount(final long count) {
		
		if(count < 10000) {
            return "" + count;
		}
		
		if(count < 1000000) {
			final DecimalFormat decimalFormat = new DecimalFormat("#.#");
			// Shows at most one decimal in units of 10,000: 15000 gives "1.5w" and 20000 gives
			// "2w".
			return decimalFormat.format(count * 1.0 / 10000) + "w";
		}

		if(count < 100000000) {
			// Integer division truncates, so 1,234,567 gives "123w". From 100,000,000 up, the text
			// is capped at "9999w".
			final long tmp = count / 10000;
			return String.valueOf(tmp) + "w";
		}
		
		return "9999w";
	}
	
	public static boolean isNumeric(String str){ 
		  try {
		   Double.parseDouble(str);
		  } catch (Exception e) {
		   return false; 
		  }
		  return true;
	}
}
