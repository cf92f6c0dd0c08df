/*
 * Records a background job of the owning project as a new row of this set, then runs it at once in
 * the calling thread. Callers set jobName and description first. execute then stamps submitdate
 * from the server date and runs SKDCOMMITJOB through the SCHEDULER service. Finally it marks the
 * row COMPLETE and saves.
 */
package com.ibm.tivoli.maximo.skd.app;

import java.rmi.RemoteException;

import com.ibm.tivoli.maximo.skd.service.SKDAppServiceRemote;
import com.ibm.tivoli.maximo.skd.service.SKDAsyncJobSubmitter;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The set of SKDASYNCOBJ: the background jobs of a project. execute records the job and runs it; SKDCOMMITJOB
 * commits the project's scheduled dates to its work orders.
 */
public class SKDAsyncObjSet extends MboSet implements SKDAsyncJobSubmitter
{
	/**
	 * Held between the setters and execute; a value never set is written as null.
	 */
	private String description;
	private String jobName;

	public SKDAsyncObjSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new Mbo(ms);
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setJobName(String jobName)
	{
		this.jobName = jobName;
	}

	public void execute() throws MXException, RemoteException
	{
		MboRemote project = getOwner();
		MboRemote job = add();
		job.setValue("jobname", jobName, Mbo.NOACCESSCHECK);
		job.setValue("description", description, Mbo.NOACCESSCHECK);
		job.setValue("submitdate", MXServer.getMXServer().getDate(), Mbo.NOACCESSCHECK);
		if ("SKDCOMMITJOB".equals(jobName))
			((SKDAppServiceRemote) MXServer.getMXServer().lookup("SCHEDULER")).commitModifiedModelChanges(getUserInfo(), "" + project.getUniqueIDValue());
		// Any job name ends as COMPLETE, including names that run nothing here.
		job.setValue("status", "COMPLETE", Mbo.NOACCESSCHECK);
		// If the commit throws, this save is not reached.
		save();
	}
}
