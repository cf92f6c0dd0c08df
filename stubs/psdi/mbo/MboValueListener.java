/* Stand-in for the platform's field class: its action runs after the field's value changes. */
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

public interface MboValueListener
{
	void action() throws MXException, RemoteException;
}
