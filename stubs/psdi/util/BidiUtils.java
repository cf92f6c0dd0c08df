/* Stand-in for the platform's bidirectional-text helper: bidirectional support is off, so texts pass unchanged. */
package psdi.util;

public class BidiUtils
{
	public static boolean isBidiEnabled()
	{
		return false;
	}

	/** The text as it is shown in the user's language; unchanged, with bidirectional support off. */
	public static String buildAndPush(String objectName, String attribute, String value, String langCode)
	{
		return value;
	}
}
