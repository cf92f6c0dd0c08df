/* Stand-in for the platform's set of cron task records (CrontaskParam). */
package psdi.app.system;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;

public class CrontaskParamSet extends MboSet
{
	public CrontaskParamSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws RemoteException
	{
		return new CrontaskParam(ms);
	}
}
