/* Stand-in for the web client's runtime: its system properties (the server's settings) and its test for empty text. */
package psdi.webclient.system.runtime;

import psdi.server.MXServer;

public class WebClientRuntime
{
	public static boolean isNull(String value)
	{
		return value == null || value.trim().isEmpty();
	}

	public static String getWebClientSystemProperty(String name, String defaultValue)
	{
		String value = MXServer.getMXServer().getProperty(name);
		return value == null ? defaultValue : value;
	}
}
