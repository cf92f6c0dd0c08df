package com.ibm.tivoli.maximo.skd.app.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/** The baseline dialog's record (not stored): baselinename, description and baselinememo. */
public class SKDProjectBaseLine extends Mbo
{
	public SKDProjectBaseLine(MboSet ms) throws RemoteException
	{
		super(ms);
	}
}
