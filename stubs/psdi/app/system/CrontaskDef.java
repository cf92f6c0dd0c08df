/* Stand-in for the platform's cron task record (CrontaskDef); a plain record of its table. */
package psdi.app.system;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class CrontaskDef extends Mbo
{
	public CrontaskDef(MboSet ms) throws RemoteException
	{
		super(ms);
	}
}
