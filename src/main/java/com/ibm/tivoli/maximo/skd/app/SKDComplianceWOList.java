/*
 * Creates SKDCOMPLIANCEWOLIST records as plain Mbo instances, adding no fields or behavior to Mbo.
 */
package com.ibm.tivoli.maximo.skd.app;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/** The record of SKDCOMPLIANCEWOLIST. */
public class SKDComplianceWOList extends Mbo
{
	public SKDComplianceWOList(MboSet ms) throws RemoteException
	{
		super(ms);
	}
}
