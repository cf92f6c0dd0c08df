package com.ibm.tivoli.maximo.map.mapman.app;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** The set of map definitions (object MAPMANAGER): its records are MapManager records. */
public class MapManagerSet extends MboSet
{
	public MapManagerSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	@Override
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		// The framework calls this for every record the set loads or adds, so each record is a
		// MapManager.
		return new MapManager(ms);
	}
}
