package psdi.app.common;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

import psdi.util.MXFormat;

/**
 * Date helpers of the application, in the default time zone and with the default first day of the week.
 */
public class DateUtility
{
	private static Calendar calendar(Date d)
	{
		// Calendar.getInstance uses the default zone and locale, and the locale sets the first day
		// of the week.
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c;
	}

	/** The same day at 00:00:00.000. */
	public static Date getDate(Date d)
	{
		return MXFormat.getDateOnly(d);
	}

	public static Date getFirstDayMonth(Date d)
	{
		// Starts from the date alone, so the result is at 00:00.
		Calendar c = calendar(getDate(d));
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c.getTime();
	}

	/** The first day of the week that holds d. */
	public static Date getFirstDayWeek(Date d)
	{
		Calendar c = calendar(getDate(d));
		// With Sunday first and d a Wednesday, (4 - 1 + 7) % 7 = 3 days back. With Monday first
		// and d a Sunday, (1 - 2 + 7) % 7 = 6 days back.
		int back = (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7;
		c.add(Calendar.DAY_OF_MONTH, -back);
		return c.getTime();
	}

	/** The last day of d's month, at 00:00. */
	public static Date getLastDayMonth(Date d)
	{
		Calendar c = calendar(getFirstDayMonth(d));
		// For February this is 28 or 29.
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return c.getTime();
	}

	private static Date add(Date d, int field, int amount)
	{
		Calendar c = calendar(d);
		c.add(field, amount);
		return c.getTime();
	}

	public static Date addMonths(Date d, int months)
	{
		// 31 January plus one month gives the last day of February.
		return add(d, Calendar.MONTH, months);
	}

	public static Date addDays(Date d, int days)
	{
		// Adding days keeps the time of day across daylight-saving changes.
		return add(d, Calendar.DAY_OF_MONTH, days);
	}

	public static Date addSeconds(Date d, int seconds)
	{
		return add(d, Calendar.SECOND, seconds);
	}

	/** The day of datePart at the time of day of timePart. */
	public static Date combineDate(Date datePart, Date timePart)
	{
		Calendar day = calendar(datePart);
		Calendar time = calendar(timePart);
		for (int field : new int[] { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND })
			day.set(field, time.get(field));
		return day.getTime();
	}

	/** The calendar days from earlier to later: 3 March and 1 March give 2. */
	public static int timeDiffInDays(Date later, Date earlier)
	{
		// Counts calendar days in the default zone, ignoring time of day. 1 March 23:00 to 2 March
		// 01:00 gives 1, and the result is negative when later is before earlier.
		return (int) ChronoUnit.DAYS.between(localDate(earlier), localDate(later));
	}

	private static LocalDate localDate(Date d)
	{
		return Instant.ofEpochMilli(d.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
	}
}
