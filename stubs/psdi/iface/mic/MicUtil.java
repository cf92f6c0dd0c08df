/* Stand-in for the integration layer's utilities: getProperty answers a server setting, or null when unset. */
package psdi.iface.mic;

import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class MicUtil
{
	public static final MXLogger INTEGRATIONLOGGER = MXLoggerFactory.getLogger("integration");

	public static String getProperty(String name)
	{
		return MXServer.getMXServer().getProperty(name);
	}

	/** A yes/no setting (1, y, yes or true), or the default when unset. */
	public static boolean getBooleanProperty(String name, boolean dflt)
	{
		String value = getProperty(name);
		return value == null ? dflt : MXFormat.stringToBoolean(value);
	}

	/** The table of an object. */
	public static String getEntityName(String objectName) throws MXException
	{
		return MXServer.getMXServer().getMboSetInfo(objectName).getEntityName();
	}
}
