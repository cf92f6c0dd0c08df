/*
 * Stand-in for the map routing service (the distance matrix server of the map configuration), which builds the
 * travel matrix between the work locations of a scheduling project. No routing server runs here: it routes
 * nothing, logs (info) how many locations the matrix covers (the project's activities) and answers that it is built.
 */
package com.ibm.tivoli.maximo.map.routing;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;
import psdi.util.logging.MXLoggerFactory;

public class DistanceMatrixService
{
	public static boolean populate(MboRemote project) throws MXException, RemoteException
	{
		int locations = project.getMboSet("SKDACTIVITY").count();
		MXLoggerFactory.getLogger("map.routing").info("travel matrix of project " + project.getString("name") + ": " + locations + " locations");
		return true;
	}
}
