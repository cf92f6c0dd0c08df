/* Stand-in for the platform's bidirectional text support; this stand-in has none, so texts pass unchanged. */
package psdi.util;

public class BidiUtils
{
	public static boolean isBidiEnabled()
	{
		return false;
	}

	public static String buildAndPush(String objectName, String attribute, String value, String langCode)
	{
		return value;
	}
}
