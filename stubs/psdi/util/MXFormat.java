/*
 * Stand-in for the platform's value formats. It holds no translated texts: yes shows as Y in every locale,
 * as the record stand-in shows a yes/no field.
 */
package psdi.util;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MXFormat
{
	public static String getDisplayYesValue(Locale locale)
	{
		return "Y";
	}

	/** Yes: 1, y, yes or true, in any case. */
	public static boolean stringToBoolean(String text)
	{
		return text != null && text.trim().matches("(?i)1|y|yes|true");
	}

	/** A whole number written in the locale's format. */
	public static long stringToLong(String text, Locale locale) throws MXException
	{
		Number number = parseNumber(text, locale);
		if (!(number instanceof Long))
			throw new MXApplicationException("system", "invalidnumber", new Object[] { text });
		return number.longValue();
	}

	/** A number written in the locale's format. */
	public static double stringToDouble(String text, Locale locale) throws MXException
	{
		return parseNumber(text, locale).doubleValue();
	}

	private static Number parseNumber(String text, Locale locale) throws MXException
	{
		String t = text == null ? "" : text.trim();
		ParsePosition position = new ParsePosition(0);
		Number number = NumberFormat.getInstance(locale).parse(t, position);
		if (number == null || position.getIndex() != t.length())
			throw new MXApplicationException("system", "invalidnumber", new Object[] { text });
		return number;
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
