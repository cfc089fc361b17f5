/*
 * Parses "yyyy-MM-dd" strings with strToDate and formats them again to produce short dates, years,
 * day offsets and Chinese weekday labels. strToDate and strToDateLong parse with a ParsePosition,
 * so bad input yields null instead of an exception. Each method builds its own SimpleDateFormat,
 * so no formatter is shared between calls. getStringCurrentWeek combines today's weekday with the
 * day distance to choose between a weekday name, the yesterday label and a short date.
 */
package com.evlevel.fanspiedemo.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * date util
 * 
 */
public class DateUtil {
	
    /**
     * Date-and-time pattern, used only by strToDateLong.
     */
    private static String LongTime = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Date-only pattern, used for every other parse and format here.
	 */
	private static String ShortTime = "yyyy-MM-dd";


	
	/**
	 * 返回yyyy-MM-dd格式的日期字符串
	 * @param datetime
	 * @return string
	 */
	public static String formatDateTime(String datetime) {

		Date date = DateUtil.strToDate(datetime);
		SimpleDateFormat formatter = new SimpleDateFormat(ShortTime);
		return formatter.format(date);

	}
	
	public static String getStringCurrentDate() {

		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(ShortTime);
		return formatter.format(currentTime);

	}
	/**
	 * 描述: 传入一日期字符串 返回其年份字符串
	 * 
	 * @param datetime
	 * @return
	 */
	public static String getStringOfYear(String datetime) {

		Date date = DateUtil.strToDate(datetime);
		SimpleDateFormat formatter = new SimpleDateFormat(ShortTime);
		// The first four characters of the formatted date are the year, for four-digit years.
		return formatter.format(date).substring(0, 4);

	}
	
	
	
	/**
	 * 描述: 比较当前的年份和需要修改的字符串是不是同一个年份
	 * 
	 * @param date
	 * @return
	 */
	public static Boolean isSameYear(String date) {

		Date currentTime = new Date();
		Date date2 = DateUtil.strToDate(date);
		SimpleDateFormat formatter = new SimpleDateFormat(ShortTime);
		String cYear = formatter.format(currentTime).substring(0, 4);
		// Both dates go through the same pattern, so only the year prefixes are compared and month
		// and day are ignored.
		String oYear = formatter.format(date2).substring(0, 4);
		if (cYear.equals(oYear)) {
			return true;
		}
		return false;

	}

	public static String getTomorrow(String nowDate, int day) {
		String s = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat(ShortTime);
			Date d = strToDate(nowDate);
			// Converts to seconds, moves by whole 86400-second days and converts back to
			// milliseconds; e.g. day 1 adds 86400 seconds, and a negative day moves backward.
			long myTime = (d.getTime() / 1000) + day * 24 * 60 * 60;
			d.setTime(myTime * 1000);
			s = format.format(d);
		} catch (Exception e) {

		}
		// An unparseable nowDate leaves d null, and the resulting exception is caught, so the
		// method returns an empty string.
		return s;
	}

	public static String getYesterday(String nowDate, int day) {
		String s = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat(ShortTime);
			Date d = strToDate(nowDate);
			long myTime = (d.getTime() / 1000) - day * 24 * 60 * 60;
			d.setTime(myTime * 1000);
			s = format.format(d);
		} catch (Exception e) {

		}
		return s;
	}

	public static String getStringYesterday() {
		Calendar cal = Calendar.getInstance();
		// Calendar arithmetic handles month and year boundaries, e.g. stepping back from the first
		// of a month.
		cal.add(Calendar.DATE, -1);
		return new SimpleDateFormat(ShortTime).format(cal.getTime());
	}
	private static String getStringLastDayOfMonth() {
		Calendar cal = Calendar.getInstance();
		// 往后推一个月
		cal.add(Calendar.MONTH, 1);
		// 取该月的第一天
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// 再往前退一天，得到本月的最后一天
		cal.add(Calendar.DATE, -1);
		return new SimpleDateFormat(ShortTime).format(cal.getTime());
	}

	public static Date strToDateLong(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat(LongTime);
		ParsePosition pos = new ParsePosition(0);
		// Only a prefix of the input has to match the pattern; text left after it is ignored.
		return formatter.parse(strDate, pos);
	}

	public static Date strToDate(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat(ShortTime);
		ParsePosition pos = new ParsePosition(0);
		// The formatter is lenient by default, so a month of 13 rolls into the next year. Trailing
		// time text is ignored, which lets full timestamps pass through.
		return formatter.parse(strDate, pos);
	}





	/**
	 * 显示星期
	 * 
	 * @param datetime
	 * @return
	 */
	public static String getStringWeek(String datetime) {
		Date date = DateUtil.strToDate(datetime);// 将字符串转换为日期
		String[] weeks = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
				"星期六" };
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes weeks with
		// Sunday at 0.
		int week_index = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (week_index < 0) {
			week_index = 0;
		}
		return weeks[week_index];
	}

	/**
	 * 显示日期、星期等
	 * 
	 * @param datetime
	 * @return
	 */
	public static String getStringCurrentWeek(String datetime) {
		String[] weeks = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
				"星期六" };
		// Takes characters 2 to 9 of "yyyy-MM-dd…", giving "yy/MM/dd". The input needs at least
		// ten characters.
		String d = datetime.substring(2, 10).replace('-', '/');
		String currentDate = DateUtil.getStringCurrentDate();
		Date cDate = DateUtil.strToDate(currentDate);
		Calendar cal = Calendar.getInstance();
		cal.setTime(cDate);
		int cIndex = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (cIndex < 0) {
			cIndex = 0;
		}
		Date date = DateUtil.strToDate(datetime);// 将字符串转换为日期
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date);
		int week_index = cal1.get(Calendar.DAY_OF_WEEK) - 1;
		if (week_index < 0) {
			week_index = 0;
		}
		String result = "";

		// Dates outside the last six days show the short date; otherwise the result depends on
		// today's weekday and the weekday of datetime. On Sunday the
		// weekday name is always shown, on Monday always the short date, and from Tuesday on the
		// name is shown for earlier weekdays back to Monday.
		long days = Math.round((cDate.getTime() - date.getTime()) / 86400000.0);
		// A future date gives negative days and falls to the short date. Rounding the millisecond
		// difference absorbs a one-hour clock shift; e.g. 6 days minus 1 hour is 5.96, which
		// rounds to 6.
		switch (days >= 0 && days <= 6 ? cIndex : -1) {
		case 0:
			result = weeks[week_index];
			break;
		case 1:
			result = d;
			break;
		case 2:
			// On a Tuesday, a Monday within range can only be the day before, so it gets the
			// yesterday label.
			if (week_index == 1) {// 星期一
				result = "昨天";
			} else {
				result = d;
			}
			break;
		case 3:
			if (week_index == 1) {// 星期一
				result = weeks[week_index];
			} else {
				result = d;
			}
			break;
		case 4:
			// Trace for a Thursday: Monday or Tuesday shows the name, while Wednesday and today
			// show the short date.
			if (week_index == 1 || week_index == 2) {// 星期一、二
				result = weeks[week_index];
			} else {
				result = d;
			}
			break;
		case 5:
			if (week_index == 1 || week_index == 2 || week_index == 3) {// 星期一、二、三
				result = weeks[week_index];
			} else {
				result = d;
			}
			break;
		case 6:
			if (week_index == 1 || week_index == 2 || week_index == 3
					|| week_index == 4) {// 星期一、二、三、四
				result = weeks[week_index];
			} else {
				result = d;
			}
			break;
		default:
			result = d;
			break;
		}

		return result;

	}


}
