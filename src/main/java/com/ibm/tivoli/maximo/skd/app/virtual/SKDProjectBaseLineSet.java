package com.ibm.tivoli.maximo.skd.app.virtual;

import java.rmi.RemoteException;

import com.ibm.tivoli.maximo.skd.app.SKDProject;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The baseline dialog of a project (SKDPROJECTBASELINE, not stored): execute creates the baseline through the
 * project, of the scenario type set on the project, else of the project's type.
 */
public class SKDProjectBaseLineSet extends MboSet
{
	public SKDProjectBaseLineSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new SKDProjectBaseLine(ms);
	}

	public void execute() throws MXException, RemoteException
	{
		SKDProject project = (SKDProject) getOwner();
		// Only the first record is read. An empty dialog set makes getMbo(0) null, and this fails.
		MboRemote baseLine = getMbo(0);
		project.createBaseLine(baseLine.getString("baselinename"), baseLine.getString("description"), baseLine.getString("baselinememo"),
				project.getString("name"), project.getScenarioTypeStr().isEmpty() ? project.getString("type") : project.getScenarioTypeStr());
	}
}
