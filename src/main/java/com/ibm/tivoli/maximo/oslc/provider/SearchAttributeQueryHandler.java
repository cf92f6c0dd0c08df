package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * Search by attribute: each request parameter search.ATTR=TEXT finds the rows whose ATTR holds TEXT (a
 * query by example on that attribute).
 */
public class SearchAttributeQueryHandler
{
	private static final String SEARCH = "search.";

	public static void applyAttributeSearch(OslcRequest oslcRequest, MboSetRemote mboSet) throws MXException, RemoteException
	{
		for (String name : oslcRequest.getQueryParams().keySet())
		{
			// The prefix check is case-sensitive, so "Search.x" is ignored. For "search.wonum=10",
			// the QBE is set on "wonum" with "10".
			if (name.startsWith(SEARCH))
				mboSet.setQbe(name.substring(SEARCH.length()), oslcRequest.getQueryParam(name));
		}
	}
}
