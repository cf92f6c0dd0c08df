/* Stand-in for the platform's set of cron task records (CrontaskDef). */
package psdi.app.system;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;

public class CrontaskDefSet extends MboSet
{
	public CrontaskDefSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws RemoteException
	{
		return new CrontaskDef(ms);
	}
}
