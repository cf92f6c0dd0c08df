package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * A work order: a WORKORDER row. Its tasks and child work orders are the CHILDREN relationship.
 */
public class WO extends Mbo implements WORemote
{
	/** Set on a work order made by duplicating another: its plan rows may exist only in memory. */
	private boolean duplicated = false;

	public WO(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	public boolean getDuplicated()
	{
		return duplicated;
	}

	public MboRemote duplicate() throws MXException, RemoteException
	{
		WO copy = (WO) super.duplicate();
		copy.duplicated = true;
		return copy;
	}

	/**
	 * This work order, or the loaded child or deeper descendant with that WONUM; null when none is loaded.
	 */
	public MboRemote getWOforWonum(String wonum) throws MXException, RemoteException
	{
		if (getString("WONUM").equals(wonum))
			return this;
		MboSet children = (MboSet) getMboSet("CHILDREN");
		for (int i = 0; i < children.getSize(); i++)
		{
			MboRemote found = ((WO) children.getMbo(i)).getWOforWonum(wonum);
			if (found != null)
				return found;
		}
		return null;
	}
}
