/*
 * Stand-in for the platform's reader of schedule strings "<n><unit>,second,minute,hour,day of month,month,*,
 * day of week,first/last,last day" (unit s, m, h, d, w or y; * for any; month 1 to 12, day of week 1 Sunday
 * to 7 Saturday): the next run dates after a moment, in the server's time zone.
 */
package psdi.common.dateselector;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class DateSelectorUtil
{
	private static final int PREVIEW = 10;

	/** The next PREVIEW run dates after from, ascending; the second argument is not used. */
	public static Vector<Date> getPreviewDatesInServerTimeZone(Date from, Object unused, String schedule) throws MXException
	{
		String[] f = schedule == null ? new String[0] : schedule.split(",");
		if (f.length < 8 || !f[0].matches("\\d+[smhdwy]"))
			throw new MXApplicationException("system", "invalidschedule", new Object[] { schedule });
		int n = Integer.parseInt(f[0].substring(0, f[0].length() - 1));
		int unit = "smhdwy".indexOf(f[0].charAt(f[0].length() - 1));
		int[] fields = { Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.YEAR };
		Calendar c = Calendar.getInstance();
		c.setTime(from);
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.SECOND, number(f[1]));
		c.set(Calendar.MINUTE, number(f[2]));
		c.set(Calendar.HOUR_OF_DAY, number(f[3]));
		for (int days = 0; days < 800 && (!c.getTime().after(from) || !matches(f[4], c.get(Calendar.DAY_OF_MONTH))
				|| !matches(f[5], c.get(Calendar.MONTH) + 1) || !matches(f[7], c.get(Calendar.DAY_OF_WEEK))); days++)
			c.add(Calendar.DAY_OF_MONTH, 1);
		Vector<Date> dates = new Vector<Date>();
		for (int i = 0; i < PREVIEW; i++)
		{
			dates.add(c.getTime());
			c.add(fields[unit], n);
		}
		return dates;
	}

	private static int number(String field)
	{
		return field.equals("*") ? 0 : Integer.parseInt(field.trim());
	}

	private static boolean matches(String field, int value)
	{
		return field.equals("*") || Integer.parseInt(field.trim()) == value;
	}
}
