/*
 * Stand-in for the platform's record with a status: changeStatus checks the move with the record's status
 * handler, sets status and status date, and adds a row to the record's status history.
 */
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.util.MXException;

public abstract class StatefulMbo extends Mbo
{
	public StatefulMbo(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	protected abstract StatusHandler getStatusHandler();

	protected abstract MboSetRemote getStatusHistory() throws MXException, RemoteException;

	public abstract String getStatusListName();

	/** Moves the record to the status (a value of the status list) as of the date, with a memo in the history. */
	public void changeStatus(String status, Date asOfDate, String memo) throws MXException, RemoteException
	{
		String from = getTranslator().toInternalString(getStatusListName(), getString("status"));
		String to = getTranslator().toInternalString(getStatusListName(), status);
		getStatusHandler().checkStatusChange(from, to);
		setValue("status", status, NOACCESSCHECK);
		setValue("statusdate", asOfDate, NOACCESSCHECK);
		MboRemote history = getStatusHistory().add();
		history.setValue("status", status, NOACCESSCHECK);
		history.setValue("changedate", asOfDate, NOACCESSCHECK);
		history.setValue("changeby", getUserInfo().getUserName(), NOACCESSCHECK);
		history.setValue("memo", memo, NOACCESSCHECK);
	}
}
