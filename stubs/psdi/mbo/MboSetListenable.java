/* Stand-in for the platform's record set that tells listeners of its changes. */
package psdi.mbo;

import java.rmi.RemoteException;

public interface MboSetListenable
{
	void addListener(MboSetListener listener) throws RemoteException;

	void removeListener(MboSetListener listener) throws RemoteException;
}
