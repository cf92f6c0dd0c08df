/* Stand-in for the platform's cron task instance record; no cron engine runs here, so a reload request changes nothing. */
package psdi.app.system;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class CrontaskInstance extends Mbo
{
	public CrontaskInstance(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/** Asks the cron engine to read the instance again; this stand-in runs no cron engine. */
	public void requestReload()
	{
	}
}
