/*
 * Stand-in for the optimization engine's service (OPTIMIZATION). It solves nothing: a run is recorded in
 * SKDODMERUN (running while it lasts, then its status) with its messages in SKDODMEMSG, and it reports success
 * so that the scheduler's own code runs on.
 */
package com.ibm.tivoli.maximo.optimization.service;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.util.MXException;

public class OptimizationService extends AppService implements OptimizationServiceRemote
{
	/** Opens a run of the project (or goes on with runIdIn when above 0) and answers its id. */
	public synchronized long startSKDODMERUN(long projectId, String personId, String status, long runIdIn) throws MXException, RemoteException
	{
		MboSetRemote runs = getMboSet("SKDODMERUN", getMXServer().getSystemUserInfo());
		SqlFormat where = new SqlFormat("skdodmerunid = :1");
		where.setLong(1, runIdIn);
		runs.setWhere(where.format());
		MboRemote run = runIdIn > 0 ? runs.getMbo(0) : null;
		if (run == null)
			run = runs.add();
		run.setValue("skdprojectid", projectId, Mbo.NOACCESSCHECK);
		run.setValue("personid", personId, Mbo.NOACCESSCHECK);
		run.setValue("status", status, Mbo.NOACCESSCHECK);
		run.setValue("running", true, Mbo.NOACCESSCHECK);
		run.setValue("startdate", getMXServer().getDate(), Mbo.NOACCESSCHECK);
		runs.save();
		return run.getUniqueIDValue();
	}

	public synchronized void finishSKDODMERUN(long projectId, String status, long runId) throws MXException, RemoteException
	{
		MboSetRemote runs = getMboSet("SKDODMERUN", getMXServer().getSystemUserInfo());
		SqlFormat where = new SqlFormat("skdodmerunid = :1 and skdprojectid = :2");
		where.setLong(1, runId);
		where.setLong(2, projectId);
		runs.setWhere(where.format());
		MboRemote run = runs.getMbo(0);
		if (run == null)
			return;
		run.setValue("status", status, Mbo.NOACCESSCHECK);
		run.setValue("running", false, Mbo.NOACCESSCHECK);
		run.setValue("enddate", getMXServer().getDate(), Mbo.NOACCESSCHECK);
		runs.save();
	}

	/** Adds a message to the project's run log: a message key (isKey) or a text. */
	public synchronized void ODMEaddRunMsg(long projectId, UserInfo userInfo, String msgOrKey, boolean isKey) throws MXException, RemoteException
	{
		MboSetRemote messages = getMboSet("SKDODMEMSG", getMXServer().getSystemUserInfo());
		MboRemote message = messages.add();
		message.setValue("skdprojectid", projectId, Mbo.NOACCESSCHECK);
		message.setValue("msgkey", isKey ? msgOrKey : null, Mbo.NOACCESSCHECK);
		message.setValue("message", isKey ? null : msgOrKey, Mbo.NOACCESSCHECK);
		message.setValue("msgdate", getMXServer().getDate(), Mbo.NOACCESSCHECK);
		messages.save();
	}

	/** Solves nothing and reports success. */
	public boolean runOptimization(UserInfo userInfo, String odmAppName, OptimizationInputProcessParameters input,
			OptimizationOutputProcessParameters output) throws MXException, RemoteException
	{
		return true;
	}
}
