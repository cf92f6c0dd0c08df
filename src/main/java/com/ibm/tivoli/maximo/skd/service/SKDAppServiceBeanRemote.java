package com.ibm.tivoli.maximo.skd.service;

import java.rmi.RemoteException;

import psdi.util.MXException;

/** A user's session with the SCHEDULER service: the model and configuration edits not yet kept. */
public interface SKDAppServiceBeanRemote
{
	/**
	 * Keeps the session's configuration edits.
	 */
	void saveConfigChanges() throws MXException, RemoteException;

	void saveModelChanges() throws MXException, RemoteException;

	/**
	 * Drops the session's model edits that are not yet kept.
	 */
	void clearModelChanges() throws MXException, RemoteException;
}
