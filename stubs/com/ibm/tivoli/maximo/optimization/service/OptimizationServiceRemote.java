/* Stand-in for the optimization engine's service interface (a plain stand-in: it records runs and messages, it solves nothing). */
package com.ibm.tivoli.maximo.optimization.service;

import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.util.MXException;

public interface OptimizationServiceRemote
{
	void ODMEaddRunMsg(long projectId, UserInfo userInfo, String msgOrKey, boolean isKey) throws MXException, RemoteException;

	void finishSKDODMERUN(long projectId, String status, long runId) throws MXException, RemoteException;

	boolean runOptimization(UserInfo userInfo, String odmAppName, OptimizationInputProcessParameters input,
			OptimizationOutputProcessParameters output) throws MXException, RemoteException;
}
