package com.ibm.tivoli.maximo.skd.app;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/** A scheduling project (a row of SKDPROJECT: one per scenario of a project name). */
public interface SKDProjectRemote extends MboRemote
{
	void updateProjectData() throws MXException, RemoteException;

	void deleteUncommitData() throws MXException, RemoteException;

	void setModified(boolean modified) throws MXException, RemoteException;
}
