package com.ibm.tivoli.maximo.skd.service;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.ibm.tivoli.maximo.map.routing.DistanceMatrixService;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.DBManager;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.logging.MXLogger;

/**
 * The SCHEDULER service. A project's working data are its rows in the working tables: SKDACTIVITY holds one row
 * per work order that the project's work queries (SKDACTQUERY rows on WORKORDER) select, with its scheduled
 * start and finish.
 */
public class SKDAppService extends AppService implements SKDAppServiceRemote
{
	/**
	 * The working tables, each keyed by skdprojectid. deleteProjectData and duplicateProjectData
	 * both walk this list, so a table added here is deleted and copied with its project. copyRows
	 * needs a TABLE+"ID" key column and a TABLE+"SEQ" sequence for each table.
	 */
	static final String[] WORKING_TABLES = { "SKDACTIVITY", "SKDRESERVATION", "SKDRESOURCE", "SKDCONSTRAINT", "SKDPMFORECAST", "SKDPMFORECASTJP" };

	/**
	 * Adds an SKDACTIVITY row for each work order that the project's work queries select and that has none yet,
	 * and takes the scheduled start and finish of the work orders into the rows that the scheduler has not modified.
	 */
	public void populateProjectData(UserInfo userInfo, String projectId) throws MXException, RemoteException
	{
		// A projectId that is not a number throws NumberFormatException before any set is read.
		long id = Long.parseLong(projectId);
		MboSetRemote projects = getMboSet("SKDPROJECT", userInfo);
		projects.setWhere(bind("skdprojectid = :1", id));
		MboRemote project = projects.getMbo(0);
		// If no project has that id, nothing is added or saved.
		if (project == null)
			return;
		String where = getPopulateDataObjectsWhere(project);
		// If no work query qualifies, the existing activities are left untouched.
		if (where.isEmpty())
			return;
		MboSetRemote activities = getMboSet("SKDACTIVITY", userInfo);
		activities.setWhere(bind("skdprojectid = :1 and objectname = 'WORKORDER'", id));
		// The project's activities are keyed by work order id, so a work order that already has
		// one is updated rather than added twice.
		Map<Long, MboRemote> present = byId(activities, "objectid");
		MboSetRemote workOrders = getMboSet("WORKORDER", userInfo);
		workOrders.setWhere(where);
		// New activities are added in work order id order.
		workOrders.setOrderBy("workorderid");
		MboRemote wo;
		for (int i = 0; (wo = workOrders.getMbo(i)) != null; i++)
		{
			MboRemote activity = present.get(wo.getLong("workorderid"));
			// A work order new to the project gets an activity. An activity the scheduler has
			// modified keeps the scheduler's times.
			if (activity == null)
				addActivity(activities, id, wo);
			else if (!activity.getBoolean("modified"))
			{
				activity.setValue("starttime", wo.getString("schedstart"), Mbo.NOACCESSCHECK);
				activity.setValue("endtime", wo.getString("schedfinish"), Mbo.NOACCESSCHECK);
			}
		}
		// One save covers both the added and the updated activities. Nothing is written before it.
		activities.save();
	}

	/** The records of the set by their value of idAttribute. */
	private static Map<Long, MboRemote> byId(MboSetRemote set, String idAttribute) throws MXException, RemoteException
	{
		Map<Long, MboRemote> byId = new HashMap<Long, MboRemote>();
		MboRemote record;
		for (int i = 0; (record = set.getMbo(i)) != null; i++)
			byId.put(record.getLong(idAttribute), record);
		return byId;
	}

	/** A new, unmodified activity of the project for the work order, at its scheduled start and finish. */
	private static void addActivity(MboSetRemote activities, long projectId, MboRemote wo) throws MXException, RemoteException
	{
		MboRemote activity = activities.add();
		activity.setValue("skdprojectid", projectId, Mbo.NOACCESSCHECK);
		activity.setValue("objectname", "WORKORDER", Mbo.NOACCESSCHECK);
		activity.setValue("objectid", wo.getLong("workorderid"), Mbo.NOACCESSCHECK);
		// Tasks (istask) refer to WOACTIVITY. objectname stays WORKORDER for both kinds, which is
		// what populate and commit match on.
		activity.setValue("refobjname", wo.getBoolean("istask") ? "WOACTIVITY" : "WORKORDER", Mbo.NOACCESSCHECK);
		activity.setValue("starttime", wo.getString("schedstart"), Mbo.NOACCESSCHECK);
		activity.setValue("endtime", wo.getString("schedfinish"), Mbo.NOACCESSCHECK);
		// Unmodified, so the next populate refreshes its times from the work order.
		activity.setValue("modified", false, Mbo.NOACCESSCHECK);
	}

	/** The work order where of the project's work queries, or of its default scenario's when it has none; "" without any. */
	public String getPopulateDataObjectsWhere(MboRemote project) throws MXException, RemoteException
	{
		MboSetRemote queries = project.getMboSet("SKDACTQUERY");
		// Falls back only when the project has no queries of its own and is not itself the default
		// scenario.
		if (queries.isEmpty() && !project.getBoolean("dfltscenario"))
		{
			MboRemote defaultScenario = project.getMboSet("SKDPROJECT_SKDPROJECT").getMbo(0);
			if (defaultScenario != null)
				queries = defaultScenario.getMboSet("SKDACTQUERY");
		}
		// Each clause is bracketed and joined by or. Clauses a and b give "(a) or (b)", so an or
		// inside one clause stays inside it.
		StringBuilder where = new StringBuilder();
		MboRemote query;
		for (int i = 0; (query = queries.getMbo(i)) != null; i++)
		{
			// Skips queries marked for deletion, queries on other objects, and queries without a
			// where clause.
			if (query.toBeDeleted() || !query.getString("objectname").equalsIgnoreCase("WORKORDER") || query.isNull("whereclause"))
				continue;
			where.append(where.length() == 0 ? "(" : " or (").append(query.getString("whereclause")).append(')');
		}
		// Returns "" when no query qualifies.
		return where.toString();
	}

	/** Deletes the project's working rows, in the transaction of the connection that saves the project. */
	public void deleteProjectData(UserInfo userInfo, MboRemote project) throws MXException, RemoteException
	{
		for (String table : WORKING_TABLES)
			execute(userInfo, "delete from " + table + " where skdprojectid = ?", project.getUniqueIDValue());
		// SKDALTERNATEAVAIL is deleted with the project but is not in WORKING_TABLES.
		// duplicateProjectData therefore does not copy it; duplicateSKDAlternateAvail does.
		execute(userInfo, "delete from SKDALTERNATEAVAIL where skdprojectid = ?", project.getUniqueIDValue());
	}

	/** Copies the working rows of the original project to the new one. */
	public void duplicateProjectData(UserInfo userInfo, String origProjectId, MboRemote newProject) throws MXException, RemoteException
	{
		// Each table is copied by its own insert-select statement.
		for (String table : WORKING_TABLES)
			copyRows(userInfo, table, Long.parseLong(origProjectId), newProject.getUniqueIDValue());
	}

	/** Copies the alternate availability of the original project's resources to the new one. */
	public void duplicateSKDAlternateAvail(UserInfo userInfo, String origProjectId, MboRemote newProject) throws MXException, RemoteException
	{
		copyRows(userInfo, "SKDALTERNATEAVAIL", Long.parseLong(origProjectId), newProject.getUniqueIDValue());
	}

	/**
	 * Copies the table's rows of project from to project to, with new keys and every other
	 * persistent attribute as it is. For SKDRESOURCE with attributes A and B: insert into
	 * SKDRESOURCE (SKDRESOURCEID, SKDPROJECTID, A, B) select next value for SKDRESOURCESEQ, ?, A,
	 * B from SKDRESOURCE where skdprojectid = ?
	 */
	private void copyRows(UserInfo userInfo, String table, long from, long to) throws MXException
	{
		StringBuilder columns = new StringBuilder();
		for (MboValueInfo attribute : getMboSetInfo(table).getAttributes())
		{
			String name = attribute.getName();
			// Non-persistent attributes have no column. The key and the project id are supplied by
			// the select itself.
			if (attribute.isPersistent() && !name.equals(table + "ID") && !name.equals("SKDPROJECTID"))
				columns.append(", ").append(name);
		}
		// Parameters bind in order: to fills the first ?, from fills the second.
		execute(userInfo, "insert into " + table + " (" + table + "ID, SKDPROJECTID" + columns + ") select next value for " + table
				+ "SEQ, ?" + columns + " from " + table + " where skdprojectid = ?", to, from);
	}

	/** The where with :1, :2, ... bound to the ids. */
	private static String bind(String where, long... ids)
	{
		// :1 takes ids[0], :2 takes ids[1], and so on.
		SqlFormat sqf = new SqlFormat(where);
		for (int i = 0; i < ids.length; i++)
			sqf.setLong(i + 1, ids[i]);
		return sqf.format();
	}

	/**
	 * Runs one update on the user's connection with the values bound as longs in order. A
	 * SQLException becomes an MXSystemException carrying its message.
	 */
	private void execute(UserInfo userInfo, String sql, long... values) throws MXException
	{
		DBManager db = getMXServer().getDBManager();
		// Only the statement is closed here. The connection belongs to the user's connection key
		// and stays open.
		try (PreparedStatement ps = db.getConnection(userInfo.getConnectionKey()).prepareStatement(sql))
		{
			for (int i = 0; i < values.length; i++)
				ps.setLong(i + 1, values[i]);
			ps.executeUpdate();
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", new Object[] { e.getMessage() });
		}
	}

	/** Logs a working-data statement: the message key with login user, session, project, milliseconds and rows. */
	public static void logDebugStatementForInfo(MXLogger logger, String msgKey, Object[] params)
	{
		logger.info(msgKey + " " + Arrays.toString(params));
	}

	/** Logs the time a working-data statement took. */
	public static void logDebugStatementForTime(MXLogger logger, UserInfo userInfo, Connection conn, String projectId, long ms, String sql)
	{
		logger.info(userInfo.getLoginUserName() + " project " + projectId + ": " + ms + " ms: " + sql);
	}

	/**
	 * Each call returns a new session bean.
	 */
	public SKDAppServiceBeanRemote getSKDAppServiceBean(UserInfo userInfo)
	{
		return new SKDAppServiceBean();
	}

	/** A commit runs in the background when the project has more activities than skd.commit.asyncthreshold (when set). */
	public boolean asyncCommitNeeded(MboRemote project) throws MXException, RemoteException
	{
		// With the property unset, the commit never runs in the background; a non-numeric value
		// throws NumberFormatException. With threshold 500, 501 activities go to the background,
		// but exactly 500 do not.
		String threshold = getMXServer().getProperty("skd.commit.asyncthreshold");
		return threshold != null && project.getMboSet("SKDACTIVITY").count() > Integer.parseInt(threshold.trim());
	}

	/**
	 * Commits exactly as commitModifiedModelChanges does.
	 */
	public void commitScenario(UserInfo userInfo, String projectId) throws MXException, RemoteException
	{
		commitModifiedModelChanges(userInfo, projectId);
	}

	/**
	 * Commits exactly as commitModifiedModelChanges does.
	 */
	public void commitMaxSchedule(UserInfo userInfo, String projectId, boolean flag) throws MXException, RemoteException
	{
		commitModifiedModelChanges(userInfo, projectId);
	}

	/** Writes the start and end of the project's modified work order activities to the work orders' scheduled start and finish. */
	public void commitModifiedModelChanges(UserInfo userInfo, String projectId) throws MXException, RemoteException
	{
		// The same where selects the activities and, through the subquery, their work orders, so
		// both sets cover the same activities.
		String modified = bind("skdprojectid = :1 and objectname = 'WORKORDER' and modified = true", Long.parseLong(projectId));
		MboSetRemote activities = getMboSet("SKDACTIVITY", userInfo);
		activities.setWhere(modified);
		MboSetRemote workOrders = getMboSet("WORKORDER", userInfo);
		workOrders.setWhere("workorderid in (select objectid from skdactivity where " + modified + ")");
		Map<Long, MboRemote> workOrderById = byId(workOrders, "workorderid");
		MboRemote activity;
		for (int i = 0; (activity = activities.getMbo(i)) != null; i++)
		{
			MboRemote wo = workOrderById.get(activity.getLong("objectid"));
			// An activity whose work order is not found is skipped, but its modified flag is still
			// cleared.
			if (wo != null)
			{
				wo.setValue("schedstart", activity.getString("starttime"), Mbo.NOACCESSCHECK);
				wo.setValue("schedfinish", activity.getString("endtime"), Mbo.NOACCESSCHECK);
				wo.setValue("changeby", userInfo.getUserName(), Mbo.NOACCESSCHECK);
			}
			// Cleared so that the next populateProjectData refreshes this activity from its work
			// order.
			activity.setValue("modified", false, Mbo.NOACCESSCHECK);
		}
		// Work orders are saved first. If that save throws, the activities are not saved and keep
		// modified, so the commit can be run again.
		workOrders.save();
		activities.save();
	}

	/** Has the map routing service build the travel matrix between the project's work locations; answers whether it did. */
	public boolean PopulateSKDOrigiDestMatrix(MboRemote project) throws MXException, RemoteException
	{
		return DistanceMatrixService.populate(project);
	}

	/**
	 * Takes the emergency work orders that the where selects into the project's working data and answers how many
	 * came in; with autoassign each of them is assigned its first suggested labor or crew (SKDEMWOAVAILRES) now.
	 */
	public int dynamicScheduling(UserInfo userInfo, long projectId, String where, boolean autoassign) throws MXException, RemoteException
	{
		MboSetRemote activities = getMboSet("SKDACTIVITY", userInfo);
		activities.setWhere(bind("skdprojectid = :1 and objectname = 'WORKORDER'", projectId));
		MboSetRemote workOrders = getMboSet("WORKORDER", userInfo);
		// Work orders that already have an activity in the project are left out, so a repeat call
		// adds none twice. The caller's where is bracketed so that its own or stays inside it.
		workOrders.setWhere("(" + where + ") and "
				+ bind("workorderid not in (select objectid from skdactivity where skdprojectid = :1 and objectname = 'WORKORDER')", projectId));
		MboSetRemote assignments = getMboSet("ASSIGNMENT", userInfo);
		int count = 0;
		MboRemote wo;
		// count serves as both the index and the result. The loop stops at the first null, so
		// count equals the work orders taken in.
		for (; (wo = workOrders.getMbo(count)) != null; count++)
		{
			addActivity(activities, projectId, wo);
			if (autoassign)
			{
				MboSetRemote suggestions = getMboSet("SKDEMWOAVAILRES", userInfo);
				suggestions.setWhere(bind("skdprojectid = :1 and workorderid = :2", projectId, wo.getLong("workorderid")));
				// Ordered by id, so getMbo(0) is the first suggestion.
				suggestions.setOrderBy("skdemwoavailresid");
				if (!suggestions.isEmpty())
					assign(assignments, suggestions.getMbo(0), userInfo, getMXServer().getDate());
			}
		}
		// Assignments are saved before activities.
		assignments.save();
		activities.save();
		return count;
	}

	/** Assigns each suggested labor or crew of the set to its work order at the date. */
	public void assignLaborCrewFromSuggestSet(MboSetRemote suggestSet, UserInfo userInfo, Date date) throws MXException, RemoteException
	{
		MboSetRemote assignments = getMboSet("ASSIGNMENT", userInfo);
		MboRemote suggestion;
		for (int i = 0; (suggestion = suggestSet.getMbo(i)) != null; i++)
			assign(assignments, suggestion, userInfo, date);
		assignments.save();
	}

	/** Adds to the assignments the suggested labor or crew on its work order (with its WONUM and ORGID) at the date. */
	private static void assign(MboSetRemote assignments, MboRemote suggestion, UserInfo userInfo, Date date) throws MXException, RemoteException
	{
		MboRemote assignment = assignments.add();
		assignment.setValue("workorderid", suggestion.getLong("workorderid"), Mbo.NOACCESSCHECK);
		// WONUM and ORGID are read through the suggestion's WORKORDER relationship.
		assignment.setValue("wonum", suggestion.getString("WORKORDER.wonum"), Mbo.NOACCESSCHECK);
		assignment.setValue("orgid", suggestion.getString("WORKORDER.orgid"), Mbo.NOACCESSCHECK);
		assignment.setValue("laborcode", suggestion.getString("laborcode"), Mbo.NOACCESSCHECK);
		assignment.setValue("amcrew", suggestion.getString("amcrew"), Mbo.NOACCESSCHECK);
		assignment.setValue("scheduledate", date, Mbo.NOACCESSCHECK);
		assignment.setValue("assignedby", userInfo.getUserName(), Mbo.NOACCESSCHECK);
	}
}
