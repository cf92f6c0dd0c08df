/*
 * Stand-in for the platform's value formats. It holds no translated texts: yes shows as Y in every locale,
 * as the record stand-in shows a yes/no field.
 */
package psdi.util;

import java.util.Locale;

public class MXFormat
{
	public static String getDisplayYesValue(Locale locale)
	{
		return "Y";
	}
}
