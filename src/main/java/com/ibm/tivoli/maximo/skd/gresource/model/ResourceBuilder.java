package com.ibm.tivoli.maximo.skd.gresource.model;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Map;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.skd.gworkassign.model.Resource;
import com.ibm.tivoli.maximo.skd.gworkassign.model.ResourceUtility;
import com.ibm.tivoli.maximo.skd.gworkassign.model.WeekUtility;
import com.ibm.tivoli.maximo.skd.model.IMXResource;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Builds the week data of labor (LABOR) and crew (AMCREW) resources from their records in the project's
 * organization: their assignments (the ASSIGNMENT relationship) that overlap the week, and their hours per day.
 */
public class ResourceBuilder
{
	private final MXServer server;
	private final WeekUtility week;
	private final ResourceUtility resourceUtility;
	private final boolean reload;

	/** With reload, only the resources already in the map are refreshed; without, each record adds a new one. */
	public ResourceBuilder(MXServer server, WeekUtility week, ResourceUtility resourceUtility, boolean reload)
	{
		this.server = server;
		this.week = week;
		this.resourceUtility = resourceUtility;
		this.reload = reload;
	}

	/**
	 * Loads the records of objectName in the project's organization, only those whose unique id is in the
	 * comma list objectIds when one is given, into the resources of the map (keyed by unique id).
	 */
	public void loadResources(Map<Long, IMXResource> byObjectId, String objectName, MboRemote project, String objectIds,
			GRSchedule model) throws MXException, RemoteException
	{
		MboSetRemote records = records(objectName, project, objectIds, model);
		// Every object name except LABOR is ordered and coded by amcrew.
		records.setOrderBy(codeAttribute(objectName));
		MboRemote record;
		for (int i = 0; (record = records.getMbo(i)) != null; i++)
		{
			// Resources are keyed by the record's unique id. With reload, records not already in
			// the map are skipped. Without it, new ones are added in code order.
			Resource resource = (Resource) byObjectId.get(record.getUniqueIDValue());
			if (resource == null && !reload)
			{
				resource = new Resource(objectName, record.getString(codeAttribute(objectName)), record.getUniqueIDValue());
				byObjectId.put(record.getUniqueIDValue(), resource);
			}
			if (resource != null)
				loadWeek(resource, record);
		}
	}

	/** Loads one resource's week data from its record; a record no longer in the project's organization is an error. */
	public void loadResource(IMXResource resource, String objectName, MboRemote project, long objectId, GRSchedule model)
			throws SchedulerException, MXException, RemoteException
	{
		// Only the first matching record is used.
		MboRemote record = records(objectName, project, String.valueOf(objectId), model).getMbo(0);
		if (record == null)
			throw new SchedulerException("No " + objectName + " record " + objectId + " for resource " + resource.getID());
		loadWeek((Resource) resource, record);
	}

	/** The records of objectName in the project's organization, only those whose unique id is in objectIds when given. */
	private MboSetRemote records(String objectName, MboRemote project, String objectIds, GRSchedule model) throws MXException, RemoteException
	{
		MboSetRemote records = server.getMboSet(objectName, model.getCurrentUserInfo());
		// The leading "=" asks QBE for an exact orgid match rather than a partial one.
		records.setQbe("orgid", "=" + project.getString("orgid"));
		if (objectIds != null)
			records.setQbe(records.getMboSetInfo().getUniqueIDName(), objectIds);
		return records;
	}

	private void loadWeek(Resource resource, MboRemote record) throws MXException, RemoteException
	{
		JSONArray assignments = resource.getJSONArray("assignments");
		// Assignments and hours are cleared first, so loading the same resource again does not
		// count anything twice.
		assignments.clear();
		resourceUtility.clearHours(resource);
		MboSetRemote rows = record.getMboSet("ASSIGNMENT");
		rows.setOrderBy("scheduledate");
		// Reset rereads the rows, so the new order applies and earlier fetched rows are dropped.
		rows.reset();
		MboRemote row;
		for (int i = 0; (row = rows.getMbo(i)) != null; i++)
		{
			Date start = row.getDate("scheduledate");
			Date finish = row.getDate("finishdate");
			// Kept only if it overlaps the half-open week [start, end). A row without a start is
			// skipped, and one without a finish counts as open-ended. A finish exactly at the week
			// start does not overlap.
			if (start == null || !start.before(week.getEnd()) || (finish != null && !finish.after(week.getStart())))
				continue;
			JSONObject assignment = new JSONObject();
			assignment.put("wonum", row.getString("wonum"));
			assignment.put("start", week.format(start));
			assignment.put("finish", finish == null ? null : week.format(finish));
			assignment.put("hours", row.getDouble("laborhrs"));
			assignments.add(assignment);
			// All of the row's laborhrs go to its start day, even when it spans several days.
			resourceUtility.addHours(resource, week, start, row.getDouble("laborhrs"));
		}
	}

	private static String codeAttribute(String objectName)
	{
		return objectName.equals("LABOR") ? "laborcode" : "amcrew";
	}
}
