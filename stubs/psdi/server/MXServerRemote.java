/* Stand-in for the server's remote interface as a client session reaches it: its services by name. */
package psdi.server;

import java.rmi.RemoteException;

import psdi.util.MXException;

public interface MXServerRemote
{
	Object lookup(String serviceName) throws MXException, RemoteException;
}
