/*
 * Converts between epoch milliseconds and date-time strings in the device's default time zone, and
 * labels a year-month-day string relative to today. A new SimpleDateFormat is built per call, so
 * no formatter is shared between threads.
 */
package com.torrarel.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

	/**
	 * 转换时间格式
	 * 
	 * @return 时间
	 */
	public static String getTimeFormat(long longTime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(new Date(longTime));
	}
	//	日期字符串转成时间戳
	public static long dateToLong(String dateString) {
		// Stays 0 when parsing fails, so a bad string and the epoch itself both return 0.
		long time1 = 0;
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd" );
		try {
			time1 = format1.parse(dateString).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time1;
	}

	//	时间字符串转成时间戳
	public static long timeToLong(String dateString) {
		// Like dateToLong but needs hours and minutes, and catches every exception rather than
		// only ParseException.
		long time1 = 0;
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			time1 = format1.parse(dateString).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time1;
	}

	/**
	 * 转换时间格式
	 *
	 * @return 时间
	 */
	public static String getTimeFormat(long longTime, String format) {
		SimpleDateFormat format1 = new SimpleDateFormat(format);
		return format1.format(new Date(longTime));
	}

	/**
	 * 获取友好的提醒日期
     */
	public static String getFriendlyDay(String orderTime) {
		// orderTime needs at least three '-'-separated parts, the first three plain integers;
		// otherwise an exception leaves this method.
		String dayDate = orderTime.split("-")[2];
		int workday = Integer.valueOf(dayDate);
		int workMouth = Integer.valueOf(orderTime.split("-")[1]);
		int currentDay = getDayOfDate();
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1 to match the 1-based month in orderTime.
		int currentMouth = cal.get(Calendar.MONTH ) + 1;
		int workYear = Integer.valueOf(orderTime.split("-")[0]);
		int currentYear = cal.get(Calendar.YEAR);
		if(currentYear == workYear && currentMouth == workMouth) {
			// Within the current month, the same day gets the today label, one day back gets
			// yesterday and three or more back gets the older label; two days back or a later day
			// matches nothing and orderTime is returned as given.
			if (currentDay == workday) {
				orderTime = "今天";
			}
			else if (currentDay == workday + 1) {
				orderTime = "昨天";
			}
			else if (currentDay > workday + 2) {
				orderTime = "7天以前";
			}
		}else {
			int daysInMonth = getMaxDayByYearMonth(Integer.valueOf(orderTime.split("-")[0]),Integer.valueOf(orderTime.split("-")[1]));
			// Across a month boundary this adds the days left in the order month to today's day.
			// An order on day 31 of a 31-day month seen on day 1 of the next month gives 31-31+1=1,
			// shown as "昨天"; an order from any earlier month is "7天以前".
			int daysAgo = daysInMonth - workday + currentDay;
			// Comparing year*12+month checks that the order month is the one just before today's,
			// across a year too: a December order seen in January gives y*12+1 on both sides.
			if (daysAgo == 1 && currentYear * 12 + currentMouth == workYear * 12 + workMouth + 1) {
				orderTime = "昨天";
			}
			else {
				orderTime = "7天以前";
			}
		}
		return orderTime;
	}

	private static int getDayOfDate() {
		SimpleDateFormat   myFormatter   =   new   SimpleDateFormat   ("yyyy-MM-dd HH:mm" );
		Date currentTime = new Date(System.currentTimeMillis());
		String today = myFormatter.format(currentTime);
		String[] todayDawn = today.split(" ");
		String todays = todayDawn[0].split("-")[2];
		return Integer.valueOf(todays);
	}

    private static int getMaxDayByYearMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        // Calendar months are 0-based, so the 1-based month is shifted down.
        calendar.set(Calendar.MONTH, month - 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
