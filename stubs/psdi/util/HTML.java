/*
 * Stand-in for the platform's HTML helper: sanitize takes markup out of text such as a web address: script and
 * style elements with their content, other tags, and stray <, > and "; a script address (javascript:,
 * vbscript:, data:) becomes empty.
 */
package psdi.util;

import java.util.regex.Pattern;

public class HTML
{
	private static final Pattern SCRIPT = Pattern.compile("(?is)<(script|style)\\b.*?(</\\1\\s*>|$)");
	private static final Pattern TAG = Pattern.compile("<[^<>]*>");
	private static final Pattern SCRIPT_ADDRESS = Pattern.compile("(?i)(javascript|vbscript|data):.*");

	public static String sanitize(String text)
	{
		if (text == null)
			return null;
		String clean = TAG.matcher(SCRIPT.matcher(text).replaceAll("")).replaceAll("").replaceAll("[<>\"]", "");
		return SCRIPT_ADDRESS.matcher(clean.replaceAll("\\s", "")).matches() ? "" : clean;
	}
}
