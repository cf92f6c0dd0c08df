package psdi.app.common;

import java.util.Calendar;
import java.util.Date;

/** Date arithmetic of the scheduling applications. */
public class DateUtility
{
	public static Date addDays(Date date, int days)
	{
		return add(date, Calendar.DAY_OF_MONTH, days);
	}

	public static Date addSeconds(Date date, int seconds)
	{
		return add(date, Calendar.SECOND, seconds);
	}

	/** The day of datePart at the time of day of timePart. */
	public static Date combineDate(Date datePart, Date timePart)
	{
		Calendar day = Calendar.getInstance();
		day.setTime(datePart);
		Calendar time = Calendar.getInstance();
		time.setTime(timePart);
		for (int field : new int[] { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND })
			day.set(field, time.get(field));
		return day.getTime();
	}

	private static Date add(Date date, int field, int amount)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(field, amount);
		return c.getTime();
	}
}
