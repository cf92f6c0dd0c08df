/* Stand-in for the integration layer's utilities: getProperty answers a server setting, or null when unset. */
package psdi.iface.mic;

import psdi.server.MXServer;

public class MicUtil
{
	public static String getProperty(String name)
	{
		return MXServer.getMXServer().getProperty(name);
	}
}
