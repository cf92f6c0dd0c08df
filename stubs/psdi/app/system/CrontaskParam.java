/* Stand-in for the platform's cron task record (CrontaskParam); a plain record of its table. */
package psdi.app.system;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class CrontaskParam extends Mbo
{
	public CrontaskParam(MboSet ms) throws RemoteException
	{
		super(ms);
	}
}
