/* Stand-in for the platform's data-migration helper: no migration transaction ever runs here. */
package psdi.dm.util;

public class DMUtil
{
	/** True while a migration transaction loads records; never, in this stand-in. */
	public static boolean inMEATransaction()
	{
		return false;
	}
}
