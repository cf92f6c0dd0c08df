package psdi.app.workorder.virtual;

import java.rmi.RemoteException;

import psdi.app.workorder.WO;
import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetListenable;
import psdi.util.MXException;

/**
 * The CHILDREN set of a work order. Besides the children added and deleted, it tells its listeners
 * when a child's ISTASK changes, since that takes the child's plan rows into or out of the plan list.
 */
public class ChildrenSet extends MboSet implements MboSetListenable
{
	public ChildrenSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		WO child = new WO(ms);
		// Every child this set builds gets its own listener, so an ISTASK change on any loaded
		// child reaches this set's listeners with that child.
		child.getMboValue("ISTASK").addMboValueListener(() -> fireModified(child));
		return child;
	}
}
