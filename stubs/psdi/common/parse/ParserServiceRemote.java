/* Stand-in for the platform's expression service interface. */
package psdi.common.parse;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface ParserServiceRemote
{
	boolean getBoolean(String expression, MboRemote mbo) throws MXException, RemoteException;
}
