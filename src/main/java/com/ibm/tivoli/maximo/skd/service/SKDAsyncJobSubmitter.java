package com.ibm.tivoli.maximo.skd.service;

import java.rmi.RemoteException;

import psdi.util.MXException;

/** A set that runs a scheduler job in the background. */
public interface SKDAsyncJobSubmitter
{
	void setDescription(String description) throws MXException, RemoteException;

	void setJobName(String jobName) throws MXException, RemoteException;

	/**
	 * Starts the job in the background using the description and job name set.
	 */
	void execute() throws MXException, RemoteException;
}
