/*
 * Creates SKDCOMPLIANCE records as plain Mbo instances with no behavior of their own.
 */
package com.ibm.tivoli.maximo.skd.app;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/** The record of SKDCOMPLIANCE. */
public class SKDCompliance extends Mbo
{
	public SKDCompliance(MboSet ms) throws RemoteException
	{
		super(ms);
	}
}
