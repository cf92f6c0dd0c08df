/* Stand-in for the platform's logger factory. */
package psdi.util.logging;

public class MXLoggerFactory
{
	public static MXLogger getLogger(String name)
	{
		return new MXLogger(name);
	}
}
