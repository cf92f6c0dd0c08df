/* Stand-in for the parts catalog's selected-parts set interface; the catalog hands in the set. */
package psdi.app.ipc.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface IpcSelectedPartsSetRemote extends MboSetRemote
{
	void returnWorkOrderPlans(MboSetRemote plans) throws MXException, RemoteException;
}
