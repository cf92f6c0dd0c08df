/*
 * A set of map tip records whose getMboInstance makes each record a MapTip, so delete, undelete
 * and copy carry its menus along.
 */
package com.ibm.tivoli.maximo.map.mapman.app.maptips;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** The set of map tips (object MAPTIP). */
public class MapTipSet extends MboSet implements MapTipSetRemote
{
	public MapTipSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	@Override
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new MapTip(ms);
	}
}
