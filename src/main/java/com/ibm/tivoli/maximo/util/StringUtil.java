package com.ibm.tivoli.maximo.util;

/** Text helpers. */
public class StringUtil
{
	/** The first value that is neither null nor blank, else null. */
	public static String firstNonEmpty(String... values)
	{
		for (String value : values)
		{
			// Blank values are skipped, but a returned value keeps its spaces: (" ", " a") gives "
			// a".
			if (value != null && !value.trim().isEmpty())
				return value;
		}
		return null;
	}
}
