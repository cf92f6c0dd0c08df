/* Stand-in for the platform's plain set: its records are of the class that MAXOBJECT names, or plain records. */
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.util.MXSystemException;

class GenericMboSet extends MboSet
{
	private final Class<?> mboClass;

	GenericMboSet(MboServerInterface server, Class<?> mboClass) throws RemoteException
	{
		super(server);
		this.mboClass = mboClass;
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		if (mboClass == null)
			return new Mbo(ms);
		try
		{
			return (Mbo) mboClass.getConstructor(MboSet.class).newInstance(ms);
		}
		catch (ReflectiveOperationException e)
		{
			throw new MXSystemException("system", "noclass", e);
		}
	}
}
