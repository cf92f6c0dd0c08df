/* Stand-in for the platform's status handler: the moves between the internal statuses that a record allows. */
package psdi.mbo;

import java.util.Arrays;

import psdi.util.MXApplicationException;
import psdi.util.MXException;

public abstract class StatusHandler
{
	protected final StatefulMbo mbo;

	public StatusHandler(StatefulMbo mbo)
	{
		this.mbo = mbo;
	}

	/** The internal statuses that a record may move to from this one. */
	protected abstract String[] getNextStatuses(String from);

	public void checkStatusChange(String from, String to) throws MXException
	{
		if (!Arrays.asList(getNextStatuses(from)).contains(to))
			throw new MXApplicationException("system", "invalidstatuschange", new Object[] { from, to });
	}
}
