/*
 * Builds a week model's resource list as a JSON array. It holds each labor or crew record of the
 * project's organization, with its assignments and daily hours for the model's week.
 */
package com.ibm.tivoli.maximo.skd.gresource.service;

import java.rmi.RemoteException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.ibm.json.java.JSONArray;
import com.ibm.tivoli.maximo.skd.gresource.model.GRSchedule;
import com.ibm.tivoli.maximo.skd.gresource.model.ResourceBuilder;
import com.ibm.tivoli.maximo.skd.model.IMXResource;

import psdi.server.MXServer;
import psdi.util.MXException;

/** Gives a week model its resources: the labor or crew records of its project's organization, with their week. */
public class GRResourceManager
{
	public JSONArray loadResources(GRSchedule model, String objectName) throws MXException, RemoteException
	{
		// Insertion order follows the records, which are sorted by code, so the array lists
		// resources in code order.
		Map<Long, IMXResource> byObjectId = new LinkedHashMap<Long, IMXResource>();
		// With reload false and no id list, each record gets a new Resource.
		new ResourceBuilder(MXServer.getMXServer(), model.getWeekUtility(), model.getResourceUtility(), false)
				.loadResources(byObjectId, objectName, model.getProjectMbo(), null, model);
		JSONArray resources = new JSONArray();
		resources.addAll(byObjectId.values());
		return resources;
	}
}
