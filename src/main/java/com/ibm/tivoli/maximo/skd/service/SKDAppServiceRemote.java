/*
 * Declares the operations SKDAppService implements on a project's working rows: filling them from
 * work queries, copying and deleting them, committing modified activity times to work orders, and
 * taking in emergency work orders. Populate refreshes only activities whose modified flag is
 * false, and a commit clears that flag, so a populate after a commit can overwrite those times
 * again from the work orders.
 */
package com.ibm.tivoli.maximo.skd.service;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;

/** The SCHEDULER service: the working data of scheduling projects. */
public interface SKDAppServiceRemote
{
	/**
	 * projectId must parse as a long; an unknown project, or one without work order queries,
	 * returns with nothing changed.
	 */
	void populateProjectData(UserInfo userInfo, String projectId) throws MXException, RemoteException;

	void deleteProjectData(UserInfo userInfo, MboRemote project) throws MXException, RemoteException;

	void duplicateProjectData(UserInfo userInfo, String origProjectId, MboRemote newProject) throws MXException, RemoteException;

	void duplicateSKDAlternateAvail(UserInfo userInfo, String origProjectId, MboRemote newProject) throws MXException, RemoteException;

	String getPopulateDataObjectsWhere(MboRemote project) throws MXException, RemoteException;

	SKDAppServiceBeanRemote getSKDAppServiceBean(UserInfo userInfo) throws MXException, RemoteException;

	boolean asyncCommitNeeded(MboRemote project) throws MXException, RemoteException;

	void commitScenario(UserInfo userInfo, String projectId) throws MXException, RemoteException;

	/**
	 * The implementation does not read the flag and commits just as commitScenario does.
	 */
	void commitMaxSchedule(UserInfo userInfo, String projectId, boolean flag) throws MXException, RemoteException;

	void commitModifiedModelChanges(UserInfo userInfo, String projectId) throws MXException, RemoteException;

	boolean PopulateSKDOrigiDestMatrix(MboRemote project) throws MXException, RemoteException;

	int dynamicScheduling(UserInfo userInfo, long projectId, String where, boolean autoassign) throws MXException, RemoteException;

	void assignLaborCrewFromSuggestSet(MboSetRemote suggestSet, UserInfo userInfo, Date date) throws MXException, RemoteException;
}
