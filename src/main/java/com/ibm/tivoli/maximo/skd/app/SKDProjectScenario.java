package com.ibm.tivoli.maximo.skd.app;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/** The record of SKDPROJECTSCENARIO: a project scenario's optimization, schedule and last run. */
public class SKDProjectScenario extends Mbo implements SKDProjectScenarioRemote
{
	/**
	 * This adds no rules of its own beyond the remote interface.
	 */
	public SKDProjectScenario(MboSet ms) throws RemoteException
	{
		super(ms);
	}
}
