package psdi.app.workorder;

import java.rmi.RemoteException;
import java.util.Arrays;

import psdi.app.workorder.virtual.ChildrenSet;
import psdi.app.workorder.virtual.ShowPlanMboSet;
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

	/**
	 * CHILDREN is a ChildrenSet; SHOWPLAN<relationship> (for example SHOWPLANWPLABOR) is the plan list
	 * over that plan relationship, for this work order and its tasks.
	 */
	protected MboSetRemote createRelatedSet(String name) throws MXException, RemoteException
	{
		if (name.startsWith("SHOWPLAN"))
		{
			ShowPlanMboSet plans = new ShowPlanMboSet(this, name, name.substring("SHOWPLAN".length()));
			// The set is owned by this work order so a plan row can climb from its owner up to the
			// work order the tasks belong to.
			plans.setOwner(this);
			return plans;
		}
		if (name.equals("CHILDREN"))
		{
			ChildrenSet children = new ChildrenSet(getMboServer());
			// Built here rather than through the parent class, so the relationship to this work
			// order has to be attached by hand.
			children.setRelationship(this, getThisMboSet().getMboSetInfo().getRelationInfo(name));
			return children;
		}
		return super.createRelatedSet(name);
	}

	public boolean getDuplicated()
	{
		return duplicated;
	}

	public MboRemote duplicate() throws MXException, RemoteException
	{
		WO copy = (WO) super.duplicate();
		// Only the copy is marked; the work order it was copied from keeps its own flag.
		copy.duplicated = true;
		return copy;
	}

	/**
	 * This work order, or the loaded child or deeper descendant with that WONUM; null when none is loaded.
	 */
	public MboRemote getWOforWonum(String wonum) throws MXException, RemoteException
	{
		// Recurses through the task hierarchy, loading each level's CHILDREN set on the way down.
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

	/** The internal value (WOSTATUS) of the work order's status. */
	public String getInternalStatus() throws MXException, RemoteException
	{
		return getTranslator().toInternalString("WOSTATUS", getString("status"));
	}

	/** True when the work order is approved or further on: in progress, completed or closed. */
	public boolean isApproved() throws MXException, RemoteException
	{
		// Compares internal values, so a status that is a synonym of one of these four also
		// counts.
		return Arrays.asList("APPR", "INPRG", "COMP", "CLOSE").contains(getInternalStatus());
	}
}
