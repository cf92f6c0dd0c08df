/*
 * Stand-in for the platform's value formats. It holds no translated texts: yes shows as Y in every locale,
 * as the record stand-in shows a yes/no field.
 */
package psdi.util;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MXFormat
{
	public static String getDisplayYesValue(Locale locale)
	{
		return "Y";
	}

	/** The date at midnight in the server's time zone. */
	public static Date getDateOnly(Date date)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}
}
