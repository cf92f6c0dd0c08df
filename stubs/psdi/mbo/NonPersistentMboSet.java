/* Stand-in for the platform's set of an object without a table: its records live in memory only. */
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

public class NonPersistentMboSet extends MboSet
{
	public NonPersistentMboSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new Mbo(ms);
	}

	/** Fills the set: one new record with its defaults, as a form starts. */
	public void setup() throws MXException, RemoteException
	{
		if (isEmpty())
			add();
	}
}
