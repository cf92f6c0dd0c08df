/* Stand-in for the platform's listener on a record set's additions, removals and moves. */
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

public interface MboSetListener
{
	void addedMbo(MboRemote mbo, int state) throws MXException, RemoteException;

	void removedMbo(MboRemote mbo, int state) throws MXException, RemoteException;

	void modifiedMbo(MboRemote mbo) throws MXException, RemoteException;
}
