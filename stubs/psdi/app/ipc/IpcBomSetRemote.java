/* Stand-in for the parts catalog's bill-of-materials set interface; the catalog hands in the set. */
package psdi.app.ipc;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface IpcBomSetRemote extends MboSetRemote
{
	void prevalidateAllowNoItem(boolean allowNoItem) throws MXException, RemoteException;
}
