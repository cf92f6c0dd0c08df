/*
 * Checks the scheduler project business object against a database that is reset before every test.
 * The setup empties a fixed list of tables, restarts five id sequences and seeds three projects
 * with their queries, shifts, a user property and three work orders. Each test acts on objects
 * fetched through the server's object-set API or through the string command helper `run`. Tests
 * expect `run` to return an empty string on success, a result string, or "error: " followed by the
 * message key and arguments. Query results come back with columns joined by "|" and rows by
 * newlines, and `listagg` values are comma separated.
 */
package com.ibm.tivoli.maximo.skd.app;

import static example.Site.query;
import static example.Site.run;
import static example.Site.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.LocalDateTime;

import org.junit.Before;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;

public class SKDProjectTest
{
	/**
	 * Rows in these tables are deleted before each test, so every test starts from the same seed
	 * and nothing leaks from an earlier test.
	 */
	private static final String[] TABLES = { "skdproject", "skdquery", "skdprojectshifts", "skduserprop", "skdactivity", "skdconstraint",
			"skdreservation", "skdresource", "skdpmforecast", "skdpmforecastjp", "skdprojectstatus", "skdprojectscenario", "crontaskinstance",
			"crontaskparam", "commitperson", "commitgroup", "persongroupteam", "person", "persongroup", "workorder", "wplabor", "labtrans", "skdcompliance",
			"skdcompliancewolist", "skdwobreakinout", "skdodmapp", "mxodmapp", "skdodmerun", "skdodmemsg", "skdprojectpublish", "taskscheduler", "workperiod", "skdprojectemwo", "skdemwoavailres", "assignment" };

	/**
	 * Runs before each test. Restarting the sequences at 1000 keeps ids that a test generates,
	 * such as a duplicated project's id, well above the hand-written seed ids.
	 */
	@Before
	public void rows() throws Exception
	{
		for (String table : TABLES)
			sql("delete from " + table);
		for (String table : new String[] { "skdproject", "skdquery", "skdprojectshifts", "skduserprop", "skdactivity" })
			sql("alter sequence " + table + "seq restart with 1000");
		// Seed: project 1 is P1's default BASE scenario in DRAFT, created by ADMIN with no dates.
		// Project 2 is P1's approved ALT scenario and is not the default. Project 3 is P2, created
		// by another user, with preservedates false and a 14-day window in March 2020. Queries 11
		// to 13 belong to project 1 and query 14 to project 3. W1 is a plain work order, W2 is a
		// task, and W3 is at site S2, waiting approval and undated.
		sql("insert into skdproject (skdprojectid, name, scenarioname, usewith, status, dfltscenario, createby, preservedates, startdate, enddate) values "
				+ "(1, 'P1', 'BASE', 'SCHEDULER', 'DRAFT', true, 'ADMIN', true, null, null), (2, 'P1', 'ALT', 'SCHEDULER', 'APPR', false, 'ADMIN', true, null, null), "
				+ "(3, 'P2', 'BASE', 'SCHEDULER', 'DRAFT', true, 'BOB', false, timestamp '2020-03-01 08:00:00', timestamp '2020-03-15 08:00:00')",
				"insert into skdquery values (11, 1, 'ACT', 'WORKORDER', 'siteid = ''S1''', null), (12, 1, 'ACT', 'PM', 'pmnum = ''PM1''', null), "
						+ "(13, 1, 'RES', 'LABOR', 'craft = ''MECH''', null), (14, 3, 'ACT', 'WORKORDER', 'siteid = ''S2''', null)",
				"insert into skdprojectshifts values (21, 1, 'DAY'), (22, 1, 'NIGHT')", "insert into skduserprop values (31, 1, 'color', 'blue')",
				"insert into workorder (workorderid, wonum, siteid, istask, status, schedstart, schedfinish) values "
						+ "(41, 'W1', 'S1', false, 'APPR', timestamp '2026-01-05 08:00:00', timestamp '2026-01-05 12:00:00'), "
						+ "(42, 'W2', 'S1', true, 'APPR', timestamp '2026-01-06 08:00:00', timestamp '2026-01-07 16:00:00'), (43, 'W3', 'S2', false, 'WAPPR', null, null)");
	}

	/**
	 * Builds a fresh set under the system user and returns its first match, so each call yields a
	 * separate object instance read from the current database rows.
	 */
	private static MboRemote project(String where) throws Exception
	{
		MboSetRemote set = MXServer.getMXServer().getMboSet("SKDPROJECT", MXServer.getMXServer().getSystemUserInfo());
		set.setWhere(where);
		return set.getMbo(0);
	}

	/**
	 * Thin wrapper over `query` so that assertions read as expected table rows.
	 */
	private static String rows(String select) throws Exception
	{
		return query(select);
	}

	@Test
	public void newProjectGetsItsDefaults() throws Exception
	{
		// The project is later found by name through a new set, so a successful "new" call must
		// have saved it.
		assertEquals("", run("call", "SKDPROJECT", "new", "setValue", "name", "N1"));
		MboRemote p = project("name = 'N1'");
		LocalDate today = LocalDate.now();
		// Stored defaults are joined with spaces, and booleans read back as Y or N.
		assertEquals("DRAFT SCHEDULER Y Y 14 1d,0,0,0,*,*,*,*,*,* N 0.5 ADMIN", String.join(" ", p.getString("status"), p.getString("usewith"),
				p.getString("dfltscenario"), p.getString("preservedates"), p.getString("duration"), p.getString("schedule"), p.getString("rolling"),
				p.getString("travelthreshold"), p.getString("createby")));
		// The calendar window runs from today to six months ahead. The ACM window runs from
		// tomorrow to 15 days ahead, which is 14 days and matches the default duration above.
		assertEquals(today.atStartOfDay().toString(), p.getString("calstartdate"));
		assertEquals(today.plusMonths(6).atStartOfDay().toString(), p.getString("calenddate"));
		assertEquals(today.plusDays(1).atStartOfDay().toString(), p.getString("startdateacm"));
		assertEquals(today.plusDays(15).atStartOfDay().toString(), p.getString("enddateacm"));

		MboSetRemote set = MXServer.getMXServer().getMboSet("SKDPROJECT", MXServer.getMXServer().getSystemUserInfo());
		// A project added under the GRPASSIGN app takes that app as its usewith and gets a 7-day
		// window starting today.
		set.setApp("GRPASSIGN");
		MboRemote group = set.add();
		assertEquals("GRPASSIGN " + today.atStartOfDay() + " " + today.plusDays(7).atStartOfDay(),
				group.getString("usewith") + " " + group.getString("startdate") + " " + group.getString("enddate"));
		// The save must fail because no calendar is set. The error carries the required field and
		// the object name.
		try
		{
			set.save();
			throw new AssertionError("saved without a calendar");
		}
		catch (psdi.util.MXException e)
		{
			assertEquals("system#null [CALNUM, SKDPROJECT]", e.getMessage());
		}
	}

	@Test
	public void newProjectLeavesOtherProjectsAlone() throws Exception
	{
		// Creating a new project must not rewrite another project's dates or stamp its saveby.
		assertEquals("", run("call", "SKDPROJECT", "new", "setValue", "name", "N3"));
		assertEquals("2020-03-01 08:00:00|2020-03-15 08:00:00|null", rows("select startdate, enddate, saveby from skdproject where skdprojectid = 3"));
	}

	@Test
	public void openingLocksForOthersAndMovesDatesToToday() throws Exception
	{
		// P2 has preservedates false, so opening it moves its window to today. The 08:00 time is
		// kept, and so is the 14-day length (1 March to 15 March in the seed).
		SKDProject p = (SKDProject) project("name = 'P2'");
		assertTrue(p.hasDatesBeenUpdated());
		assertEquals(LocalDate.now().atTime(8, 0).toString(), p.getString("startdate"));
		assertEquals(LocalDate.now().plusDays(14).atTime(8, 0).toString(), p.getString("enddate"));
		assertTrue(p.isProjectDataModified());
		// ADMIN neither created P2 nor is a commit person for it, so its fields are read-only.
		assertEquals("error: system#readonly [DESCRIPTION]", run("call", "SKDPROJECT", "name='P2'", "setValue", "description", "x"));

		// Listing ADMIN as a commit person for P2 makes the same edit succeed.
		sql("insert into commitperson values (51, 'P2', 'ADMIN')");
		assertEquals("", run("call", "SKDPROJECT", "name='P2'", "setValue", "description", "x"));

		// A project created by ADMIN starts unmodified. Editing one of its resource query child
		// rows flags it as modified.
		SKDProject own = (SKDProject) project("skdprojectid = 1");
		assertFalse(own.isProjectDataModified());
		own.getMboSet("SKDRESQUERY").getMbo(0).setValue("whereclause", "craft = 'ELEC'");
		assertTrue(own.isProjectDataModified());

		// A closed project is read-only even for its creator.
		sql("update skdproject set status = 'CLOSE', preservedates = false, startdate = current_date + interval '8' hour, enddate = current_date + interval '9' day "
				+ "where skdprojectid = 1");
		assertEquals("error: system#readonly [DESCRIPTION]", run("call", "SKDPROJECT", "skdprojectid=1", "setValue", "description", "x"));
	}

	@Test
	public void validationRefusesWhatTheProjectChecks()
	{
		// Project 1 has no start date, so an end date alone is refused.
		assertEquals("error: scheduler#startdaterequired", run("call", "SKDPROJECT", "skdprojectid=1", "setValue", "enddate", "2026-02-01"));
		// An end date before P2's start date is refused with the calendar key.
		assertEquals("error: calendar#startenddate", run("call", "SKDPROJECT", "name='P2'", "setValue", "enddate", "2000-01-01"));
		// Switching to GRPASSIGN needs a shift. Switching to GRESOURCE needs a labor or a crew.
		assertEquals("error: system#null [SHIFTNUM, SKDPROJECT]", run("call", "SKDPROJECT", "skdprojectid=3", "setValue", "usewith", "GRPASSIGN"));
		assertEquals("error: scheduler#needlabororcrew", run("call", "SKDPROJECT", "skdprojectid=3", "setValue", "usewith", "GRESOURCE"));
	}

	@Test
	public void onlyTheCreatorDeletesAndDeleteRemovesChildRows() throws Exception
	{
		// Child rows are seeded for both projects, plus a scenario row for P1 BASE. Two cron
		// instances are added, one named after that scenario's optimization scenario, and a
		// parameter row is linked to it.
		sql("insert into skdactivity (skdactivityid, skdprojectid, objectname, objectid) values (61, 1, 'WORKORDER', 41), (62, 3, 'WORKORDER', 43)",
				"insert into skdprojectscenario (skdprojectscenarioid, projectname, scenarioname, optscenario) values (71, 'P1', 'BASE', 'ROLL')",
				"insert into crontaskinstance values (81, 'ROLL', '1', null, 'ADMIN', null, true), (82, 'SKDComplianceEndCronTask', '1', null, 'ADMIN', null, true)",
				"insert into crontaskparam values (91, 'ROLL', '1', 'name:scenarioname', 'P1:BASE')");
		// Only the creator may delete. The error names the creator.
		assertEquals("error: scheduler#scheduler_cannotdelete [BOB]", run("call", "SKDPROJECT", "name='P2'", "delete"));
		assertEquals("", run("call", "SKDPROJECT", "skdprojectid=1", "delete"));
		// After the delete only project 3, its query 14 and its activity 62 remain. The shifts,
		// user property, scenario row, both cron instances and the parameter are all gone.
		assertEquals("3|14|62|0|0|0|0|0", rows("select (select listagg(skdprojectid) from skdproject), (select listagg(skdqueryid) from skdquery), "
				+ "(select listagg(skdactivityid) from skdactivity), (select count(*) from skdprojectshifts), (select count(*) from skduserprop), "
				+ "(select count(*) from skdprojectscenario), (select count(*) from crontaskinstance), (select count(*) from crontaskparam)"));
	}

	@Test
	public void duplicateCopiesTheProjectWithItsSetupRows() throws Exception
	{
		// The copy gets a new id, a blank name and scenario name, the same usewith, and DRAFT
		// status.
		String copy = run("call", "SKDPROJECT", "skdprojectid=1", "duplicate");
		assertTrue(copy, copy.matches("SKDPROJECTID=(\\d+)  NAME=  SCENARIONAME=  USEWITH=SCHEDULER .*  STATUS=DRAFT .*"));
		// Takes the generated id out of the first "key=value" field of the result.
		String id = copy.replaceAll("SKDPROJECTID=(\\d+) .*", "$1");
		// The copy has all three queries of the source in source order, both shifts and the user
		// property.
		assertEquals("ACT WORKORDER siteid = 'S1',ACT PM pmnum = 'PM1',RES LABOR craft = 'MECH'|DAY,NIGHT|color", rows("select (select listagg(querytype || ' ' || "
				+ "objectname || ' ' || whereclause) within group (order by skdqueryid) from skdquery where skdprojectid = " + id + "), (select listagg(shiftnum) "
				+ "within group (order by shiftnum) from skdprojectshifts where skdprojectid = " + id + "), (select listagg(propname) from skduserprop where skdprojectid = " + id + ")"));

		// These values are set on the source directly so the next call shows which fields
		// dupSchedulerProject carries over into P2.
		sql("update skdproject set orgid = 'EAGLE', calnum = 'DAY', duration = 21, description = 'Plant' where skdprojectid = 1");
		assertEquals("", run("call", "SKDPROJECT", "name='P2'", "dupSchedulerProject", "SKDPROJECT:skdprojectid=1"));
		// Project 3 takes the source's org, calendar, duration and description. It ends with two
		// ACT WORKORDER queries and one RES LABOR query, and no PM query.
		assertEquals("EAGLE DAY 21 Plant|ACT WORKORDER,ACT WORKORDER,RES LABOR", rows("select (select orgid || ' ' || calnum || ' ' || duration || ' ' || description "
				+ "from skdproject where skdprojectid = 3), (select listagg(querytype || ' ' || objectname) within group (order by skdqueryid) from skdquery where skdprojectid = 3)"));
	}

	@Test
	public void workingDataComesFromTheWorkQueryAndGoesForThisProjectOnly() throws Exception
	{
		// Running the update twice must still leave one activity per matching work order, with no
		// duplicates.
		assertEquals("", run("call", "SKDPROJECT", "skdprojectid=1", "updateProjectData"));
		assertEquals("", run("call", "SKDPROJECT", "skdprojectid=1", "updateProjectData"));
		// W3 is at S2 and does not match project 1's siteid query. W2 is a task and is recorded as
		// WOACTIVITY. The start and end times are copied from the scheduled dates.
		assertEquals("41 WORKORDER 2026-01-05 08:00:00 2026-01-05 12:00:00,42 WOACTIVITY 2026-01-06 08:00:00 2026-01-07 16:00:00",
				rows("select listagg(objectid || ' ' || refobjname || ' ' || starttime || ' ' || endtime) within group (order by objectid) from skdactivity where skdprojectid = 1"));

		// Each of the five tables gets one row for project 1 and one for project 3. Project 3 also
		// gets an extra activity.
		for (String table : new String[] { "skdconstraint", "skdreservation", "skdresource", "skdpmforecast", "skdpmforecastjp" })
			sql("insert into " + table + " (" + table + "id, skdprojectid) values (1, 1), (2, 3)");
		sql("insert into skdactivity (skdactivityid, skdprojectid) values (99, 3)");
		assertEquals("", run("call", "SKDPROJECT", "skdprojectid=1", "deleteUncommitData"));
		// Project 1's sum must be 0. Project 3 keeps all six of its rows: five tables plus the
		// activity.
		assertEquals("0|6", rows("select (select count(*) from skdactivity where skdprojectid = 1) + (select count(*) from skdconstraint where skdprojectid = 1) "
				+ "+ (select count(*) from skdpmforecastjp where skdprojectid = 1), (select count(*) from skdactivity where skdprojectid = 3) + "
				+ "(select count(*) from skdconstraint where skdprojectid = 3) + (select count(*) from skdreservation where skdprojectid = 3) + "
				+ "(select count(*) from skdresource where skdprojectid = 3) + (select count(*) from skdpmforecast where skdprojectid = 3) + "
				+ "(select count(*) from skdpmforecastjp where skdprojectid = 3)"));

		// A SCHEDULER project needs no refresh.
		assertEquals("false", run("call", "SKDPROJECT", "skdprojectid=1", "needRefreshProject"));
		sql("update skdproject set usewith = 'CGRPASSIGN' where skdprojectid = 3");
		// A CGRPASSIGN project does need one. Checking it also clears that project's activities
		// and sets its assign date to today at 08:00, the time from the window that was moved on
		// open.
		assertEquals("true", run("call", "SKDPROJECT", "skdprojectid=3", "needRefreshProject"));
		assertEquals("0|" + LocalDate.now().atTime(8, 0).toString().replace('T', ' ') + ":00", rows("select (select count(*) from skdactivity where skdprojectid = 3), "
				+ "(select startassigndate from skdproject where skdprojectid = 3)"));
	}

	@Test
	public void statusChangesWriteTheHistory() throws Exception
	{
		// Arguments are the new status, the status date and the memo.
		assertEquals("", run("call", "SKDPROJECT", "skdprojectid=1", "changeStatus", "APPR", "2026-02-01", "ready"));
		// Moving from APPR back to DRAFT is refused, and the error names both statuses.
		assertEquals("error: system#invalidstatuschange [APPR, DRAFT]", run("call", "SKDPROJECT", "skdprojectid=1", "changeStatus", "DRAFT", "2026-02-02", "back"));
		// The status date is stored at midnight, and one history row records the status, date,
		// user and memo.
		assertEquals("APPR 2026-02-01 00:00:00|APPR 2026-02-01 00:00:00 ADMIN ready", rows("select (select status || ' ' || statusdate from skdproject "
				+ "where skdprojectid = 1), (select listagg(status || ' ' || changedate || ' ' || changeby || ' ' || memo) from skdprojectstatus where skdprojectid = 1)"));
	}

	@Test
	public void commitRightsComeFromPersonsAndGroups() throws Exception
	{
		// Seeds two persons and a group whose only member is a person with no row of their own.
		sql("insert into person values ('CARL', 'Carl'), ('DORA', 'Dora')", "insert into persongroup values ('PLAN', 'Planners')",
				"insert into persongroupteam values (1, 'PLAN', 'EVE')");
		// Without a commit entry the person is refused, and the error names the project's creator.
		assertEquals("error: scheduler#scheduler_cannotcommit [BOB]", run("call", "SKDPROJECT", "skdprojectid=3", "canCommit", "CARL"));
		// The second argument is an object name and a where clause that select the persons to
		// copy.
		assertEquals("", run("call", "SKDPROJECT", "skdprojectid=3", "copyPersonsToCommPerson", "PERSON:personid='CARL'"));
		assertEquals("", run("call", "SKDPROJECT", "skdprojectid=3", "canCommit", "CARL"));
		// Copying all groups gives commit rights to the group's members.
		assertEquals("", run("call", "SKDPROJECT", "skdprojectid=3", "copyGroupsToCommGroup", "PERSONGROUP:1=1"));
		assertEquals("", run("call", "SKDPROJECT", "skdprojectid=3", "canCommit", "EVE"));

		String list = run("call", "SKDPROJECT", "1=1", "getProjectsList", "SKDPROJECT:1=1", "ADMIN");
		// The whole result must be one line, for project 1. Project 2, the non-default scenario,
		// and project 3, created by someone else, are not listed.
		assertTrue(list, list.matches("SKDPROJECTID=1  NAME=P1  SCENARIONAME=BASE [^\n]*"));
		sql("update skdproject set ispublic = true where skdprojectid = 3");
		// Once project 3 is public it is listed too, so two lines come back.
		assertEquals(2, run("call", "SKDPROJECT", "1=1", "getProjectsList", "SKDPROJECT:1=1", "ADMIN").split("\n").length);
	}

	@Test
	public void sequenceNameAndDashboardScenarios() throws Exception
	{
		// The result is the next-value expression for the table's sequence.
		assertEquals("next value for skdactivityseq", run("call", "SKDPROJECT", "skdprojectid=1", "getMaxSequenceName", "skdactivity"));
		sql("update skdproject set sddashboard = true where skdprojectid = 2");
		// With another scenario of P1 flagged for the dashboard, validating project 1 returns that
		// scenario.
		assertEquals("2", ((SKDProject) project("skdprojectid = 1")).validateReadyForDashBoard().getString("skdprojectid"));
		sql("update skdproject set sddashboard = true where skdprojectid = 1");
		// With two scenarios of the same project flagged, validation fails with this message key.
		assertEquals("error: item#multipleDefaultVendors", run("call", "SKDPROJECT", "skdprojectid=1", "validateReadyForDashBoard"));
	}

	@Test
	public void complianceRecordsPlannedThenActualHoursAndBreakInOut() throws Exception
	{
		// The compliance window is 5 to 11 January 2026. W4 starts in February, outside the
		// window. W1 and W2 plan 4 and 6 labor hours, and 3 actual hours are logged on W1.
		sql("update skdproject set status = 'APPR', skdcompstart = timestamp '2026-01-05 00:00:00', skdcompend = timestamp '2026-01-11 23:59:00', "
				+ "compfinishrefresh = true, frequency = 2, frequnit = 'WEEKS' where skdprojectid = 1",
				"insert into workorder (workorderid, wonum, siteid, istask, status, schedstart) values (44, 'W4', 'S1', false, 'APPR', timestamp '2026-02-01 08:00:00')",
				"insert into wplabor values (1, 'W1', 'S1', null, 'MECH', 4), (2, 'W2', 'S1', null, 'ELEC', 6)", "insert into labtrans values (1, 'W1', 'S1', 'JOE', 3)");
		assertEquals("", run("call", "SKDPROJECT", "skdprojectid=1", "startScheduleCompliance"));
		// Planned hours are 10 (4 + 6 from W1 and W2 in the window). Both work orders in the
		// window are approved, and compliance is active.
		assertEquals("10.00|2|2|TRUE", rows("select planstarthrs, numapprwo, numwo, skdcompactive from skdcompliance"));
		assertEquals("W1 4.00 APPR,W2 6.00 APPR", rows("select listagg(wonum || ' ' || woplanstarthrs || ' ' || status) within group (order by wonum) from skdcompliancewolist"));

		// W2 is completed and moved out of the window. W4 is moved into it.
		sql("update workorder set status = 'COMP', schedstart = timestamp '2026-03-01 08:00:00' where wonum = 'W2'",
				"update workorder set schedstart = timestamp '2026-01-08 08:00:00' where wonum = 'W4'");
		assertEquals("", run("call", "SKDPROJECT", "skdprojectid=1", "endScheduleCompliance", "SKDPROJECT:skdprojectid=1", "2026-01-11T23:59", "false"));
		// 30.00 equals 3 actual hours over 10 planned hours as a percentage. Both work-order
		// factors are 50.00, one work order breaks in and one breaks out, and 7 unplanned hours
		// are recorded.
		assertEquals("3.00|30.00|50.00|50.00|1|1|7.00|TRUE", rows("select actualendhrs, compliancefactor, wocompliancefactor, wocompliancefactorall, "
				+ "numbreakinwo, numbreakoutwo, unplanhrs, changes from skdcompliance"));
		// W2 is recorded as a break-out and W4 as a break-in.
		assertEquals("W2 FALSE TRUE,W4 TRUE FALSE", rows("select listagg(wonum || ' ' || breakin || ' ' || breakout) within group (order by wonum) from skdwobreakinout"));
		// Ending a second time is refused because the first end left compliance inactive.
		assertEquals("error: scheduler#complianceisnotstarted", run("call", "SKDPROJECT", "skdprojectid=1", "endScheduleCompliance", "SKDPROJECT:skdprojectid=1",
				"2026-01-11T23:59", "false"));

		// A 2-month frequency from 31 January gives 31 March. No day clamping is needed because
		// March has 31 days.
		sql("update skdproject set skdcompstart = timestamp '2026-01-31 00:00:00', frequnit = 'MONTHS' where skdprojectid = 1");
		assertEquals("", run("call", "SKDPROJECT", "skdprojectid=1", "setNextDueDate"));
		assertEquals("2026-03-31 00:00:00", rows("select skdcompend from skdproject where skdprojectid = 1"));
	}

	@Test
	public void complianceStartedAgainCountsEveryLaborLine() throws Exception
	{
		sql("update skdproject set status = 'APPR', skdcompstart = timestamp '2026-01-05 00:00:00', skdcompend = timestamp '2026-01-11 23:59:00' where skdprojectid = 1",
				"insert into wplabor values (1, 'W1', 'S1', null, 'MECH', 4), (2, 'W1', 'S1', null, 'ELEC', 2)");
		run("call", "SKDPROJECT", "skdprojectid=1", "startScheduleCompliance");
		run("call", "SKDPROJECT", "skdprojectid=1", "startScheduleCompliance");
		// Each start adds its own compliance row, and each row counts both labor lines on W1: 4 +
		// 2 = 6.
		assertEquals("6.00,6.00", rows("select listagg(planstarthrs) from skdcompliance"));
	}

	@Test
	public void optimizationRunsThroughTheEngineAndStampsTheScenario() throws Exception
	{
		// The project type links through skdodmapp to an app, and the app to an engine model. The
		// scenario row for P1 BASE names the same type.
		sql("update skdproject set type = 'CPSCHED' where skdprojectid = 1", "insert into skdodmapp values (1, 'CPSCHED', 'CPAPP', 'Critical path')",
				"insert into mxodmapp values (1, 'CPAPP', 'CPMODEL', 'LP', 2)",
				"insert into skdprojectscenario (skdprojectscenarioid, projectname, scenarioname, optscenario) values (1, 'P1', 'BASE', 'CPSCHED')");
		// A synchronous run returns true, ends PROCESSED with running false, and stamps the
		// scenario as run by ADMIN and not by a cron task.
		assertEquals("true", run("call", "SKDPROJECT", "skdprojectid=1", "runOptimization"));
		assertEquals("PROCESSED|FALSE|PROCESSED ADMIN FALSE", rows("select status, running, (select runstatus || ' ' || lastrunuser || ' ' || lastruncron "
				+ "from skdprojectscenario) from skdodmerun"));

		// With this property set to "2", runOptimization returns false and the run continues in
		// the background. The finally block clears the property so later tests run synchronously.
		MXServer.getMXServer().setProperty("skd.optimization.service", "2");
		try
		{
			assertFalse(((SKDProject) project("skdprojectid = 1")).runOptimization());
		}
		finally
		{
			MXServer.getMXServer().setProperty("skd.optimization.service", null);
		}
		// Polls for up to about 5 seconds (50 × 100 ms) until no run row is still running.
		for (int i = 0; i < 50 && !rows("select count(*) from skdodmerun where running").equals("0"); i++)
			Thread.sleep(100);
		// Both run rows end PROCESSED, but the scenario keeps PROCESSING after the background run.
		assertEquals("PROCESSED,PROCESSED|PROCESSING", rows("select listagg(status), (select runstatus from skdprojectscenario) from skdodmerun"));

		// Without an app mapping the call fails. The newest run row and the scenario are then
		// marked FAILED.
		sql("delete from skdodmapp");
		assertEquals("error: scheduler#noodmapptorun", run("call", "SKDPROJECT", "skdprojectid=1", "runOptimization"));
		assertEquals("FAILED|FAILED", rows("select status, (select runstatus from skdprojectscenario) from skdodmerun where skdodmerunid = (select max(skdodmerunid) from skdodmerun)"));
		sql("delete from skdprojectscenario");
		// Without a scenario row the call fails with the same key.
		assertEquals("error: scheduler#noodmapptorun", run("call", "SKDPROJECT", "skdprojectid=1", "runOptimization"));
	}

	@Test
	public void publishMakesASnapshotAndCommitsTheScheduledDates() throws Exception
	{
		// The modified activity moves W1 to 07:00–11:00 on 9 January.
		sql("update skdproject set status = 'APPR' where skdprojectid = 1", "insert into skdactivity (skdactivityid, skdprojectid, objectname, objectid, starttime, "
				+ "endtime, modified) values (61, 1, 'WORKORDER', 41, timestamp '2026-01-09 07:00:00', timestamp '2026-01-09 11:00:00', true)");
		// Arguments are the cron flag, baseline name, description and memo. The result is a map
		// text keyed by the publishing user.
		String published = run("call", "SKDPROJECT", "skdprojectid=1", "publish", "false", "BL1", "First plan", "for review");
		assertTrue(published, published.matches("\\{ADMIN=.*\\}"));
		// The snapshot BL1 is a non-default P1 scenario. Publishing writes a history row and
		// copies the activity times into W1's scheduled dates, and BASE and BL1 each end with two
		// activities.
		assertEquals("P1 BL1 TRUE FALSE 1 FALSE|BL1 ADMIN for review|2026-01-09 07:00:00 2026-01-09 11:00:00|2,2",
				rows("select (select name || ' ' || scenarioname || ' ' || snapshot || ' ' || dfltscenario || ' ' || origschedule || ' ' || dupeschedule "
						+ "from skdproject where scenarioname = 'BL1'), (select scenarioname || ' ' || changeby || ' ' || memo from skdprojectpublish), "
						+ "(select schedstart || ' ' || schedfinish from workorder where workorderid = 41), (select listagg(s.cnt) within group (order by s.cnt) from "
						+ "(select count(*) cnt from skdactivity a join skdproject p on a.skdprojectid = p.skdprojectid where p.scenarioname in ('BASE', 'BL1') "
						+ "group by p.scenarioname) s)"));
		// Publishing the same baseline name again is a duplicate key.
		assertEquals("error: system#duplicatekey [Project=P1, Scenario=BL1]", run("call", "SKDPROJECT", "skdprojectid=1", "publish", "false", "BL1", "x", "y"));
		// Outside a cron run the baseline name is required.
		assertEquals("error: scheduler#baselinenamerequired", run("call", "SKDPROJECT", "skdprojectid=1", "publish", "false", "", "x", "y"));

		run("call", "SKDPROJECT", "skdprojectid=1", "publish", "true", "", "", "");
		String cron = rows("select scenarioname from skdproject where baselinememo = 'Created by crontask'");
		// A cron publish with no name gets a generated name: CRON, the current year and ten more
		// digits.
		assertTrue(cron, cron.matches("CRON" + LocalDate.now().getYear() + "\\d{10}"));
	}

	@Test
	public void aScenarioApprovesTheProjectAndCanBecomeTheDefault() throws Exception
	{
		// Arguments are the scenario name, description, memo, project name and optimization type.
		String scenario = run("call", "SKDPROJECT", "skdprojectid=1", "createBaseLine", "WHATIF", "What if", "try", "P1", "CPSCHED");
		assertTrue(scenario, scenario.matches(".*SCENARIONAME=WHATIF .*STATUS=APPR .*SNAPSHOT=N  DFLTSCENARIO=N  SCENARIOALLOWED=Y .*"));
		// Creating the scenario also approves the base project and writes a status history row.
		assertEquals("APPR|APPR", rows("select status, (select listagg(status) from skdprojectstatus) from skdproject where skdprojectid = 1"));
		// Project 1 can no longer create a scenario.
		assertEquals("error: scheduler#cannotcreatescenario", run("call", "SKDPROJECT", "scenarioname='BASE'", "canCreateScenario"));
		// WHATIF becomes P1's only default scenario.
		assertEquals("", run("call", "SKDPROJECT", "scenarioname='WHATIF'", "setDefaultScenario", "SKDPROJECT:scenarioname='WHATIF'"));
		assertEquals("WHATIF", rows("select listagg(scenarioname) from skdproject where name = 'P1' and dfltscenario"));

		SKDProject base = (SKDProject) project("skdprojectid = 1");
		// Unique id 1 in the result set is the BASE project. The save is needed before the
		// database shows BASE as the default again.
		base.setDefaultScenario((SKDProjectRemote) base.getMboSet("SKDPROJECTRESULT").getMboForUniqueId(1));
		base.getThisMboSet().save();
		assertEquals("BASE", rows("select listagg(scenarioname) from skdproject where name = 'P1' and dfltscenario"));
	}

	@Test
	public void cronInstancesAreCreatedWithTheirScheduleAndRemoved() throws Exception
	{
		// The scenario carries its own schedule string and async flag. The taskscheduler row is
		// linked to the cron task's first instance.
		sql("insert into skdprojectscenario (skdprojectscenarioid, projectname, scenarioname, optscenario, schedule, async) values "
				+ "(1, 'P1', 'BASE', 'PCCALLCALCULATIONCRONTASK', '1d,0,0,2,*,*,*,*,*,*', true)", "insert into taskscheduler values (1, 'PCCallCalculationCronTask.1')");
		assertEquals("", run("call", "SKDPROJECT", "skdprojectid=1", "createCronTaskInstance", "false", "PCCallCalculationCronTask"));
		// A second identical call must not add another instance.
		assertEquals("", run("call", "SKDPROJECT", "skdprojectid=1", "createCronTaskInstance", "false", "PCCallCalculationCronTask"));
		// With the cron flag set, the instance for ROLL is created as ROLLT with a yearly schedule
		// and a name:scenarioname parameter.
		assertEquals("", run("call", "SKDPROJECT", "skdprojectid=1", "createCronTaskInstance", "true", "ROLL"));
		String instances = rows("select crontaskname, instancename, schedule, active, (select listagg(parameter || '=' || value) from crontaskparam p "
				+ "where p.crontaskname = i.crontaskname and p.instancename = i.instancename) from crontaskinstance i order by crontaskname");
		// The PCCallCalculationCronTask instance takes the scenario's schedule and a skdprojectid
		// parameter.
		assertTrue(instances, instances.matches("PCCallCalculationCronTask\\|1\\|1d,0,0,2,\\*,\\*,\\*,\\*,\\*,\\*\\|TRUE\\|skdprojectid=1\n"
				+ "ROLLT\\|1\\|1y,\\d+,\\d+,\\d+,\\d+,\\d+,\\*,\\*,\\*,\\*\\|TRUE\\|name:scenarioname=P1:BASE"));
		// Removal deletes that task's instance, its parameters and its taskscheduler row, and
		// leaves ROLLT untouched.
		assertEquals("", run("call", "SKDPROJECT", "skdprojectid=1", "removeCronTaskInstance", "false", "PCCallCalculationCronTask"));
		assertEquals("ROLLT|ROLLT|0", rows("select (select listagg(crontaskname) from crontaskinstance), (select listagg(crontaskname) from crontaskparam), "
				+ "(select count(*) from taskscheduler)"));
	}

	@Test
	public void rollingMovesTheWindowByTheRollScheduleAndOffset() throws Exception
	{
		// Both P1 scenarios roll on a daily roll schedule with a 7-day duration and an ACM start
		// date far in the past.
		sql("update skdproject set rolling = true, rolldateschedule = '1d,0,0,0,*,*,*,*,*,*', duration = 7, startdateacm = timestamp '2020-01-01 00:00:00' "
				+ "where name = 'P1'", "insert into skdprojectscenario (skdprojectscenarioid, projectname, scenarioname, optscenario) values (1, 'P1', 'BASE', 'ROLL')");
		SKDProject p = (SKDProject) project("skdprojectid = 1");
		p.setRollOffset(2);
		// roll must return 1 and setRollDates must return 0.
		assertEquals(1, p.roll(true));
		assertEquals(0, p.setRollDates(true));
		p.updateRollScheduleData();
		p.getThisMboSet().save();
		LocalDateTime start = LocalDate.now().plusDays(3).atStartOfDay();
		// The ACM window now starts three days from today and spans the 7-day duration. Project 2
		// also gets offset 2, the scenario is stamped ADMIN and not cron, and project 1 has two
		// activities.
		assertEquals(start + " " + start.plusDays(7) + "|2|ADMIN FALSE|2", rows("select (select formatdatetime(startdateacm, 'yyyy-MM-dd''T''HH:mm') || ' ' || "
				+ "formatdatetime(enddateacm, 'yyyy-MM-dd''T''HH:mm') from skdproject where skdprojectid = 1), (select rolloffset from skdproject where skdprojectid = 2), "
				+ "(select lastrunuser || ' ' || lastruncron from skdprojectscenario), (select count(*) from skdactivity where skdprojectid = 1)"));
	}

	@Test
	public void assignDatesStepByWorkPeriodsOrWeeks() throws Exception
	{
		// Day view, starting 10 January 2030 at 07:30, with DAY as the only project shift left.
		// Work periods are DAY on the 14th, DAY on the 8th and NIGHT on the 11th.
		sql("update skdproject set viewtype = true, orgid = 'EAGLE', calnum = 'CAL', startassigndate = timestamp '2030-01-10 07:30:00' where skdprojectid = 1",
				"delete from skdprojectshifts where shiftnum = 'NIGHT'", "insert into workperiod (workperiodid, workdate, calnum, shiftnum, orgid) values (1, date '2030-01-14', 'CAL', 'DAY', 'EAGLE'), "
						+ "(2, date '2030-01-08', 'CAL', 'DAY', 'EAGLE'), (3, date '2030-01-11', 'CAL', 'NIGHT', 'EAGLE')");
		String assignDate = "select formatdatetime(startassigndate, 'yyyy-MM-dd HH:mm') from skdproject where skdprojectid = 1";
		assertEquals("", run("call", "SKDPROJECT", "skdprojectid=1", "setProjectAssignDate", "true"));
		// Forward skips the NIGHT period on the 11th and lands on the next DAY period, keeping the
		// 07:30 time.
		assertEquals("2030-01-14 07:30", rows(assignDate));
		assertEquals("", run("call", "SKDPROJECT", "skdprojectid=1", "setProjectAssignDate", "false"));
		// Backward from the 14th lands on the DAY period of the 8th.
		assertEquals("2030-01-08 07:30", rows(assignDate));
		sql("update skdproject set viewtype = false where skdprojectid = 1");
		assertEquals("", run("call", "SKDPROJECT", "skdprojectid=1", "setProjectAssignDate", "true"));
		// In week view the date steps a whole week, from the 8th to the 15th.
		assertEquals("2030-01-15 07:30", rows(assignDate));
		assertEquals("", run("call", "SKDPROJECT", "skdprojectid=1", "gotoAssignDate", "2031-05-02"));
		// Going to a given date keeps the time of day and switches back to day view.
		assertEquals("2031-05-02 07:30|TRUE", rows(assignDate.replace(" from", ", viewtype from")));
		assertEquals("error: system#invaliddatetime", run("call", "SKDPROJECT", "skdprojectid=1", "gotoAssignDate", "May 2"));
	}

	/**
	 * The timeout stops the test if no working day is found and the search never ends.
	 */
	@Test(timeout = 30000)
	public void dayViewWithoutAWorkingDayStaysAndAnyShiftOfTheProjectWorks() throws Exception
	{
		sql("update skdproject set viewtype = true, orgid = 'EAGLE', calnum = 'CAL', startassigndate = timestamp '2030-01-10 07:30:00' where skdprojectid = 1");
		String assignDate = "select formatdatetime(startassigndate, 'yyyy-MM-dd HH:mm') from skdproject where skdprojectid = 1";
		assertEquals("", run("call", "SKDPROJECT", "skdprojectid=1", "setProjectAssignDate", "true"));
		// With no work periods the assign date stays on the 10th.
		assertEquals("2030-01-10 07:30", rows(assignDate));
		sql("insert into workperiod (workperiodid, workdate, calnum, shiftnum, orgid) values (1, date '2030-01-12', 'CAL', 'NIGHT', 'EAGLE')");
		assertEquals("", run("call", "SKDPROJECT", "skdprojectid=1", "setProjectAssignDate", "true"));
		// NIGHT is still a project shift in this test, so its period on the 12th counts.
		assertEquals("2030-01-12 07:30", rows(assignDate));
	}

	@Test
	public void emergencyWorkComesIntoTheScheduleAndIsAssigned() throws Exception
	{
		// The emergency query picks S2 work. Suggestions name two labors for W3 and a crew for W1,
		// and only one of those labors has a labor row in the org.
		sql("insert into skdprojectemwo values (1, 1, 'siteid = ''S2''', true, null, null, null)",
				"insert into skdemwoavailres values (1, 1, 43, 'JOE', null), (2, 1, 43, 'ANN', null), (3, 1, 41, null, 'CREW1')",
				"update skdproject set orgid = 'EAGLE' where skdprojectid = 1", "update workorder set orgid = 'EAGLE'", "delete from labor",
				"insert into labor values (1, 'JOE', 'EAGLE')");
		// The first run brings in one emergency work order (W3). The second finds nothing new.
		assertEquals("1", run("call", "SKDPROJECT", "skdprojectid=1", "dynamicScheduling"));
		assertEquals("0", run("call", "SKDPROJECT", "skdprojectid=1", "dynamicScheduling"));
		assertEquals("", run("call", "SKDPROJECT", "skdprojectid=1", "assignLaborCrewFromSuggestSet", "SKDEMWOAVAILRES:workorderid=41"));
		// W3 is assigned only to the suggested labor that has a labor row. W1 is assigned to the
		// crew, and both are assigned by ADMIN.
		assertEquals("43|41 null CREW1 ADMIN,43 JOE null ADMIN", rows("select (select listagg(objectid) from skdactivity where skdprojectid = 1), "
				+ "(select listagg(workorderid || ' ' || coalesce(laborcode, 'null') || ' ' || coalesce(amcrew, 'null') || ' ' || assignedby) "
				+ "within group (order by workorderid) from assignment)"));
		// The gantt output is JSON, with the labor's assignments including W3.
		String week = run("gantt", "skdprojectid=1");
		assertTrue(week, week.contains("\"code\":\"JOE\",\"assignments\":[{") && week.contains("\"wonum\":\"W3\""));
	}

	@Test
	public void aSpatialRunBuildsTheTravelMatrixFirst() throws Exception
	{
		// Same setup as the optimization test, with the SPATIAL type.
		sql("update skdproject set type = 'SPATIAL' where skdprojectid = 1", "insert into skdodmapp values (1, 'SPATIAL', 'SPAPP', 'Routes')",
				"insert into mxodmapp values (1, 'SPAPP', 'SPMODEL', 'LP', 1)",
				"insert into skdprojectscenario (skdprojectscenarioid, projectname, scenarioname, optscenario) values (1, 'P1', 'BASE', 'SPATIAL')");
		assertEquals("true", run("call", "SKDPROJECT", "skdprojectid=1", "runOptimization"));
		// The run logs one destmatrixfinish message, which shows that the travel matrix was built.
		assertEquals("PROCESSED|1", rows("select status, (select count(*) from skdodmemsg where msgkey = 'destmatrixfinish') from skdodmerun"));
	}
}
