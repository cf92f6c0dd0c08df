package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Applies a saved query of an object structure to a set.
 */
public class SavedQueryHandler
{
	private final String osName;

	public SavedQueryHandler(String osName)
	{
		this.osName = osName;
	}

	/** ANDs the saved query's clause onto the set's user where. */
	public void query(String name, OslcRequest oslcRequest, MboSetRemote mboSet) throws MXException, RemoteException
	{
		query(name, oslcRequest, mboSet, false);
	}

	/** ANDs the saved query's clause onto the set's where when it filters (filter), else onto its user where. */
	public void query(String name, OslcRequest oslcRequest, MboSetRemote mboSet, boolean filter) throws MXException, RemoteException
	{
		// Saved query names are matched exactly as stored in OSLCQUERY, case included. An unknown
		// name throws before the set is touched.
		SavedQueryInfo info = OslcResourceCache.getInstance().getOslcResourceInfo(osName).getSavedQueryMap().get(name);
		if (info == null)
			throw new MXApplicationException("oslc", "invalidsavedquery", new Object[] { name });
		String where = filter ? mboSet.getWhere() : mboSet.getUserWhere();
		where = where == null || where.isEmpty() ? info.getClause() : "(" + where + ") and (" + info.getClause() + ")";
		if (filter)
			mboSet.setWhere(where);
		else
			mboSet.setUserWhere(where);
	}
}
