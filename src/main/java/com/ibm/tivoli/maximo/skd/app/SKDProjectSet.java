package com.ibm.tivoli.maximo.skd.app;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import com.ibm.tivoli.maximo.skd.service.SKDAppService;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.util.MXException;

/** The set of SKDPROJECT; its records belong to the SCHEDULER service. */
public class SKDProjectSet extends MboSet
{
	/**
	 * This is only held here. It is 0 until setBaseLineUniqueId is called.
	 */
	private long baseLineUniqueId;

	public SKDProjectSet(MboServerInterface ms) throws MXException, RemoteException
	{
		// The given server interface is not used. The set is always built on the SCHEDULER
		// service.
		super((SKDAppService) MXServer.getMXServer().lookup("SCHEDULER"));
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new SKDProject(ms);
	}

	/** The scenarios of this set that are shown on the dashboard. */
	private List<MboRemote> readyForDashboard() throws MXException, RemoteException
	{
		List<MboRemote> ready = new ArrayList<MboRemote>();
		MboRemote scenario;
		// The loop ends when getMbo returns null past the last record, so an empty set gives an
		// empty list.
		for (int i = 0; (scenario = getMbo(i)) != null; i++)
		{
			if (scenario.getBoolean("sddashboard"))
				ready.add(scenario);
		}
		return ready;
	}

	/** The first scenario of this set that is shown on the dashboard, or null. */
	public MboRemote readyForDashBoardFound(String scenarioName, MboRemote project) throws MXException, RemoteException
	{
		List<MboRemote> ready = readyForDashboard();
		// "First" means first in the set's current order.
		return ready.isEmpty() ? null : ready.get(0);
	}

	/** The number of scenarios of this set that are shown on the dashboard. */
	public int countReadyForDashboard(MboRemote project) throws MXException, RemoteException
	{
		return readyForDashboard().size();
	}

	public void setBaseLineUniqueId(long id) throws MXException, RemoteException
	{
		baseLineUniqueId = id;
	}

	public long getBaseLineUniqueId() throws MXException, RemoteException
	{
		return baseLineUniqueId;
	}
}
