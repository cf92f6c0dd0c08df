/*
 * Extends the map tip record so that its MAPTIPMENU set follows it through delete, undelete and
 * copy.
 */
package com.ibm.tivoli.maximo.map.mapman.app.maptips;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/** The record of MAPTIP: its menus (MAPTIPMENU) are deleted, undeleted and copied with it. */
public class MapTip extends Mbo
{
	public MapTip(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	@Override
	public void delete(long accessModifier) throws MXException, RemoteException
	{
		super.delete(accessModifier);
		// The record is deleted first and its menus second, with the same access modifier, so if
		// super.delete throws, no menu is touched.
		getMboSet("MAPTIPMENU").deleteAll(accessModifier);
	}

	@Override
	public void undelete() throws MXException, RemoteException
	{
		super.undelete();
		getMboSet("MAPTIPMENU").undeleteAll();
	}

	@Override
	public MboRemote copy(MboSetRemote target) throws MXException, RemoteException
	{
		MboRemote copy = super.copy(target);
		// The copy has to exist before its own MAPTIPMENU set can receive the copied menus.
		getMboSet("MAPTIPMENU").copy(copy.getMboSet("MAPTIPMENU"));
		return copy;
	}
}
