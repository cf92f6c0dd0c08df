/*
 * Stand-in for the platform's virtual set: it lists records that belong to other sets. They are kept
 * in mboVec, which the subclass fills in fetchMbos as records are asked for.
 */
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.util.MXException;
import psdi.util.MXSystemException;

public class FauxMboSet extends MboSet
{
	protected Vector mboVec = new Vector();
	private int current;
	private final Filter filter = new Filter();

	/** The records that the list shows; no filter is set on this set, so it lets every record through. */
	public static class Filter
	{
		public boolean satisfy(MboRemote mbo)
		{
			return true;
		}
	}

	public FauxMboSet(MboRemote owner) throws RemoteException
	{
		super(((Mbo) owner).getMboServer());
		this.owner = owner;
		this.userInfo = owner.getUserInfo();
	}

	/** This set holds other sets' records and makes none of its own. */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		throw new MXSystemException("system", "fauxset", new Object[] { getName() });
	}

	/** Hook: puts records into mboVec until it holds index toRecord, or there are no more. */
	public void fetchMbos(int toRecord) throws MXException, RemoteException
	{
	}

	public Filter getFilter()
	{
		return filter;
	}

	public MboRemote getMbo(int index) throws MXException, RemoteException
	{
		if (index >= mboVec.size())
			fetchMbos(index);
		return index >= 0 && index < mboVec.size() ? (MboRemote) mboVec.get(index) : null;
	}

	public MboRemote getMbo() throws RemoteException
	{
		return current >= 0 && current < mboVec.size() ? (MboRemote) mboVec.get(current) : null;
	}

	public MboRemote moveTo(int index) throws MXException, RemoteException
	{
		current = index;
		return getMbo(index);
	}

	public int count() throws MXException, RemoteException
	{
		fetchMbos(Integer.MAX_VALUE - 1);
		return mboVec.size();
	}

	public int getSize()
	{
		return mboVec.size();
	}

	public void reset() throws MXException, RemoteException
	{
		super.reset();
		mboVec.clear();
		current = 0;
	}

	public void removeFromVector(MboRemote mbo)
	{
		mboVec.remove(mbo);
	}
}
