/*
 * Exercises GRSchedule against a database that rows() reseeds before each test with one project,
 * three labor records, a crew, assignments and calendar work periods. Some tests build a bare
 * model and feed it calendar or action data by hand. Others use week(), which binds the model to
 * the project record and loads one week of resources. The gantt test goes through the example
 * command runner and checks its printed lines. sql() writes to the same database the server reads,
 * so rows inserted mid-test show up when the model reloads.
 */
package com.ibm.tivoli.maximo.skd.gresource.model;

import static example.Site.run;
import static example.Site.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.TemporalAdjusters;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

import com.ibm.icu.util.ULocale;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.skd.gresource.service.GRResourceManager;
import com.ibm.tivoli.maximo.skd.gworkassign.model.Resource;
import com.ibm.tivoli.maximo.skd.model.SKDActionInfo;
import com.ibm.tivoli.maximo.skd.model.SKDCalendarInfo;
import com.ibm.tivoli.maximo.skd.model.SKDDateInterval;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;

public class GRScheduleTest
{
	/**
	 * System user info, given to every model so that locale, time zone and record lookups run as
	 * that user.
	 */
	private final UserInfo user = MXServer.getMXServer().getSystemUserInfo();

	@Before
	public void rows() throws Exception
	{
		// Deleting first makes each test start from the same rows. Some seeded rows are meant not
		// to show. CARL and the last work period belong to another org, and one work period names
		// another calendar. AMY's second assignment falls in a later week.
		sql("delete from skdproject", "delete from labor", "delete from amcrew", "delete from assignment", "delete from workperiod",
				"insert into skdproject (skdprojectid, name, scenarioname, description, orgid, calnum) values (7, 'SHUTDOWN', null, 'Plant shutdown', 'EAGLE', 'DAY')",
				"insert into labor values (11, 'AMY', 'EAGLE'), (12, 'BOB', 'EAGLE'), (13, 'CARL', 'EAGLE2')",
				"insert into amcrew values (21, 'PIPES', 'EAGLE')",
				"insert into assignment (assignmentid, wonum, orgid, laborcode, amcrew, scheduledate, finishdate, laborhrs) values (1, '1001', 'EAGLE', 'AMY', null, '2026-03-16 08:00', '2026-03-16 12:00', 4), "
						+ "(2, '1002', 'EAGLE', 'AMY', null, '2026-03-25 08:00', '2026-03-25 12:00', 4), "
						+ "(3, '1003', 'EAGLE', null, 'PIPES', '2026-03-17 08:00', '2026-03-17 16:00', 8)",
				"insert into workperiod values (1, 'DAY', 'EAGLE', 'FIRST', '2026-03-16', '06:00', '14:00'), "
						+ "(2, 'DAY', 'EAGLE', 'SECOND', '2026-03-16', '14:00', '22:00'), "
						+ "(3, 'DAYS', 'EAGLE', 'THIRD', '2026-03-16', '06:00', '14:00'), (4, 'DAY', 'EAGLE2', 'THIRD', '2026-03-16', '06:00', '14:00')");
	}

	/**
	 * Parses an ISO local date-time and converts it through Timestamp, so the Date is in the JVM's
	 * default time zone like the model's own dates.
	 */
	private static Date at(String dateTime)
	{
		return new Date(Timestamp.valueOf(LocalDateTime.parse(dateTime)).getTime());
	}

	/**
	 * Steps back to the default locale's first day of the week, or stays put if the day already is
	 * one, so expected values hold under any locale.
	 */
	private static LocalDate firstDayOfWeek(LocalDate day)
	{
		return day.with(TemporalAdjusters.previousOrSame(WeekFields.of(Locale.getDefault()).getFirstDayOfWeek()));
	}

	private static Date weekOf(LocalDate day)
	{
		return at(firstDayOfWeek(day) + "T00:00");
	}

	/**
	 * rows() leaves exactly one project, so index 0 is the record with id 7.
	 */
	private MboRemote project() throws Exception
	{
		MboSetRemote set = MXServer.getMXServer().getMboSet("SKDPROJECT", user);
		return set.getMbo(0);
	}

	/**
	 * Sets up a model for the resource tests: it is bound to the project and its date window is
	 * built around the given day. The selected week starts on that day's week start, and a
	 * resource manager is in place before loadWeekData reads the week.
	 */
	private GRSchedule week(String day) throws Exception
	{
		GRSchedule model = new GRSchedule(project());
		model.setCurrentUserInfo(user);
		model.initDates(at(day + "T00:00"));
		model.setSelectedFirstDayWeek(weekOf(LocalDate.parse(day)));
		model.initWeekUtility();
		model.setResourceManager(new GRResourceManager());
		model.loadWeekData();
		return model;
	}

	@Test
	public void bindsToProjectRecordOrId() throws Exception
	{
		// The constructor taking a record reads its id, which the getter returns as the string
		// "7".
		assertEquals("7", new GRSchedule(project()).getProjectId());
		GRSchedule byId = new GRSchedule();
		byId.setCurrentUserInfo(user);
		// With no project id set, there is no record to return.
		assertEquals(null, byId.getProjectMbo());
		byId.setProjectId("7");
		assertEquals("SHUTDOWN", byId.getProjectMbo().getString("name"));
		// After an id with no matching row is set, the model still returns the record for 7.
		byId.setProjectId("8");
		assertEquals("7", byId.getProjectMbo().getString("skdprojectid"));
	}

	@Test
	public void titleAndUserContext()
	{
		GRSchedule model = new GRSchedule();
		model.setCurrentUserInfo(user);
		model.setProjectName("SHUTDOWN");
		// A scenario name of a single space counts as blank, so the title falls back to the
		// project name. Any non-blank scenario name wins.
		model.setScenarioName(" ");
		assertEquals("SHUTDOWN", model.getNonEmptyTitleForProject());
		model.setScenarioName("FAST");
		assertEquals("FAST", model.getNonEmptyTitleForProject());
		// Locale and time zone both come from the user info; the time zone is the very same
		// object.
		assertEquals(ULocale.forLocale(user.getLocale()), model.getUserULocale());
		assertSame(user.getTimeZone(), model.getUserTimezone());
	}

	@Test
	public void monthWindowSelectedWeekAndNormalizedRange()
	{
		GRSchedule model = new GRSchedule();
		model.setCurrentUserInfo(user);
		// A mid-month day sets the selected week to the week holding the month's first day, and
		// the calculated range to the month's first and last days at midnight. The actual range
		// runs from that week start to the 15th of the next month. The size counts days
		// inclusively. When the month's first day is itself a week start, a 31-day month gives 31
		// + 15 = 46.
		model.initDates(at("2026-03-15T10:30"));
		Date firstWeek = weekOf(LocalDate.of(2026, 3, 1));
		assertEquals(firstWeek, model.getSelectedFirstDayWeek());
		assertEquals(at("2026-03-01T00:00"), model.getCalculatedProjectMinMax().getStart());
		assertEquals(at("2026-03-31T00:00"), model.getCalculatedProjectMinMax().getEnd());
		assertEquals(firstWeek, model.getActualProjectStartEnd().getStart());
		assertEquals(at("2026-04-15T00:00"), model.getActualProjectStartEnd().getEnd());
		assertEquals(LocalDate.of(2026, 4, 15).toEpochDay() - firstDayOfWeek(LocalDate.of(2026, 3, 1)).toEpochDay() + 1, model.getDateRangeSize());

		// The offsets are applied to the actual range, not the month. The start moves 2 days
		// before the week start, and the end moves 1 day past the 15th.
		model.setProjectStartOffsetDays(2);
		model.setProjectEndOffsetDays(1);
		model.normalizeDates();
		assertEquals(at(firstDayOfWeek(LocalDate.of(2026, 3, 1)).minusDays(2) + "T00:00"), model.getCalculatedProjectMinMax().getStart());
		assertEquals(at("2026-04-16T00:00"), model.getCalculatedProjectMinMax().getEnd());
		// The visible range is held by reference, not copied.
		model.setCurrentVisibleRange(model.getActualProjectStartEnd());
		assertSame(model.getActualProjectStartEnd(), model.getCurrentVisibleRange());

		// Without initDates the actual start defaults to a moment no later than now, and
		// getProjectStartEnd answers with that same range object.
		GRSchedule today = new GRSchedule();
		today.setCurrentUserInfo(user);
		assertFalse(today.getActualProjectStartEnd().getStart().after(new Date()));
		assertSame(today.getActualProjectStartEnd(), today.getProjectStartEnd());
	}

	@Test
	public void shiftAndMergedWorkPeriods() throws Exception
	{
		GRSchedule model = new GRSchedule();
		model.setCurrentUserInfo(user);
		model.initDates(at("2026-03-15T00:00"));
		// DAY's periods are added out of order, and two of them touch at noon. The per-shift list
		// comes back as flat start/end pairs sorted by start, with 08-12 and 12-16 joined into
		// 08-16. The period in the next month is left out of the per-shift list but kept in the
		// merged list.
		SKDCalendarInfo day = new SKDCalendarInfo();
		day.getWorkPeriods().add(new SKDDateInterval(at("2026-03-03T12:00"), at("2026-03-03T16:00")));
		day.getWorkPeriods().add(new SKDDateInterval(at("2026-03-02T08:00"), at("2026-03-02T16:00")));
		day.getWorkPeriods().add(new SKDDateInterval(at("2026-03-03T08:00"), at("2026-03-03T12:00")));
		day.getWorkPeriods().add(new SKDDateInterval(at("2026-04-02T08:00"), at("2026-04-02T16:00")));
		SKDCalendarInfo late = new SKDCalendarInfo();
		// LATE overlaps DAY's first period, so the merged list joins 08-16 and 14-22 into one
		// 08-22 span.
		late.getWorkPeriods().add(new SKDDateInterval(at("2026-03-02T14:00"), at("2026-03-02T22:00")));
		HashMap<String, SKDCalendarInfo> shifts = new HashMap<String, SKDCalendarInfo>();
		shifts.put("DAY", day);
		shifts.put("LATE", late);
		model.setShiftCalendarInfo(shifts);

		List<String> names = model.getShifts();
		// Names come from a HashMap whose order is not fixed, so they are sorted before comparing.
		names.sort(null);
		assertEquals(Arrays.asList("DAY", "LATE"), names);
		assertEquals(Arrays.asList(at("2026-03-02T08:00"), at("2026-03-02T16:00"), at("2026-03-03T08:00"), at("2026-03-03T16:00")),
				model.getShiftWorkPeriod("DAY"));
		assertEquals(Arrays.asList(at("2026-03-02T14:00"), at("2026-03-02T22:00")), model.getShiftWorkPeriod("LATE"));
		assertEquals(Arrays.asList(at("2026-03-02T08:00"), at("2026-03-02T22:00"), at("2026-03-03T08:00"), at("2026-03-03T16:00"),
				at("2026-04-02T08:00"), at("2026-04-02T16:00")), model.getMergedWorkPeriods());
		// An unknown shift name yields an empty list rather than null or an exception.
		assertTrue(model.getShiftWorkPeriod("NONE").isEmpty());
	}

	@Test
	public void toolbarActionsSortedByDisplayOrder()
	{
		GRSchedule model = new GRSchedule();
		// With no action info set, the toolbar list is empty.
		assertTrue(model.getToolbarActions().isEmpty());
		HashMap<String, SKDActionInfo> group = new HashMap<String, SKDActionInfo>();
		// MENU_X is left out of the result. C has the lowest display order and comes first. A and
		// B share order 2 and come out as A then B.
		for (SKDActionInfo action : new SKDActionInfo[] { new SKDActionInfo("TOOLBAR_B", 2), new SKDActionInfo("TOOLBAR_A", 2),
				new SKDActionInfo("TOOLBAR_C", 1), new SKDActionInfo("MENU_X", 0) })
			group.put(action.getKey(), action);
		HashMap<String, HashMap<String, SKDActionInfo>> info = new HashMap<String, HashMap<String, SKDActionInfo>>();
		info.put("WMASSIGNMENT", group);
		model.setSkdActionInfo(info);
		List<String> keys = new ArrayList<String>();
		for (SKDActionInfo action : model.getToolbarActions())
			keys.add(action.getKey());
		assertEquals(Arrays.asList("TOOLBAR_C", "TOOLBAR_A", "TOOLBAR_B"), keys);
	}

	@Test
	public void ganttPrintsTheWeeksResourcesWorkPeriodsAndToolbar()
	{
		// Output is split on any line break. Expected lines are the header, one JSON line each for
		// AMY, BOB and PIPES, two shift lines, the merged line and the toolbar line.
		String[] lines = run("gantt", "name='SHUTDOWN'", "2026-03-18").split("\\R");
		assertTrue(lines[0], lines[0].startsWith("project 7 SHUTDOWN: week of "));
		// AMY's assignment 1002 lies in a later week, so only 1001 is listed.
		assertTrue(lines[1], lines[1].contains("\"id\":\"LABOR:AMY\"") && lines[1].contains("\"wonum\":\"1001\"") && !lines[1].contains("1002"));
		// BOB has no assignments in the week, so he appears with an empty array.
		assertTrue(lines[2], lines[2].contains("\"id\":\"LABOR:BOB\"") && lines[2].contains("\"assignments\":[]"));
		assertTrue(lines[3], lines[3].contains("\"id\":\"AMCREW:PIPES\"") && lines[3].contains("\"wonum\":\"1003\""));
		assertEquals("shift FIRST: 2026-03-16T06:00 to 2026-03-16T14:00", lines[4]);
		assertEquals("shift SECOND: 2026-03-16T14:00 to 2026-03-16T22:00", lines[5]);
		// FIRST ends where SECOND begins, so the merged output is a single span.
		assertEquals("merged work periods: 2026-03-16T06:00 to 2026-03-16T22:00", lines[6]);
		assertEquals("toolbar: TOOLBAR_PREVWEEK TOOLBAR_NEXTWEEK TOOLBAR_REFRESH", lines[7]);
		// Exactly eight lines means CARL and the work periods of the other org and calendar are
		// not printed.
		assertEquals(8, lines.length);
	}

	@Test
	public void reloadRefreshesTheResourcesHeld() throws Exception
	{
		GRSchedule model = week("2026-03-18");
		// The reference is kept to check that reload updates this same object.
		Resource amy = (Resource) model.getResourceForId("LABOR:AMY");
		assertEquals(3, model.getResources().size());
		// Adds two AMY assignments on one day (2 h and 1 h), removes the crew's only assignment
		// and adds a new labor record, DAN.
		sql("insert into assignment (assignmentid, wonum, orgid, laborcode, amcrew, scheduledate, finishdate, laborhrs) values (4, '1004', 'EAGLE', 'AMY', null, '2026-03-19 08:00', '2026-03-19 10:00', 2)",
				"insert into assignment (assignmentid, wonum, orgid, laborcode, amcrew, scheduledate, finishdate, laborhrs) values (5, '1005', 'EAGLE', 'AMY', null, '2026-03-19 13:00', '2026-03-19 14:00', 1)",
				"delete from assignment where wonum = '1003'", "insert into labor values (14, 'DAN', 'EAGLE')");
		model.reloadWeekData();
		// Reload refreshes the resources already held in place rather than replacing them.
		assertSame(amy, model.getResourceForId("LABOR:AMY"));
		assertEquals(3, amy.getJSONArray("assignments").size());
		// Hours across the week are 4 + 2 + 1 = 7.
		assertEquals(7.0, amy.getJSONArray("hours").stream().mapToDouble(h -> (Double) h).sum(), 0);
		// The hours array is indexed by day offset within the week; the day with both new
		// assignments holds 2 + 1 = 3.
		assertEquals(3.0, (Double) amy.getJSONArray("hours").get(weekDay("2026-03-19")), 0);
		assertTrue(((Resource) model.getResourceForId("AMCREW:PIPES")).getJSONArray("assignments").isEmpty());
		// Reload does not add resources that were not held before, so DAN is absent.
		assertEquals(null, model.getResourceForId("LABOR:DAN"));

		Resource bob = (Resource) model.getResourceForId("LABOR:BOB");
		sql("insert into assignment (assignmentid, wonum, orgid, laborcode, amcrew, scheduledate, finishdate, laborhrs) values (6, '1006', 'EAGLE', 'BOB', null, '2026-03-20 08:00', '2026-03-20 09:00', 1)");
		// loadResource refreshes a single resource from the database.
		model.loadResource(bob);
		assertEquals("1006", ((JSONObject) bob.getJSONArray("assignments").get(0)).get("wonum"));
		// Once BOB's labor record is gone, refreshing him throws a SchedulerException whose
		// message names the resource id.
		sql("delete from labor where laborcode = 'BOB'");
		try
		{
			model.loadResource(bob);
			fail();
		}
		catch (SchedulerException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("LABOR:BOB"));
		}
	}

	/**
	 * Returns the day's offset (0 to 6) from the start of its week under the default locale,
	 * matching the index into the hours array.
	 */
	private static int weekDay(String day)
	{
		return (int) (LocalDate.parse(day).toEpochDay() - firstDayOfWeek(LocalDate.parse(day)).toEpochDay());
	}
}
