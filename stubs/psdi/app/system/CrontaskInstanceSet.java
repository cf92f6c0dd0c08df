/* Stand-in for the platform's set of cron task records (CrontaskInstance). */
package psdi.app.system;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;

public class CrontaskInstanceSet extends MboSet
{
	public CrontaskInstanceSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws RemoteException
	{
		return new CrontaskInstance(ms);
	}
}
