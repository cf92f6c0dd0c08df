/*
 * Tests how OSLC query parameters turn into filters, sorts and searches on work order and service
 * request sets. Most tests pass parameters to example.Site's run as an oslc command on the MXAPIWO
 * structure and read back the WONUM values of the printed rows, plus the qbe, orderby and header
 * lines it prints. The query helper instead drives OslcQueryHandler directly on a set inside a
 * fresh IntegrationContext and leaves the filtered set for checking.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import static example.Site.run;
import static example.Site.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

import com.ibm.json.java.JSONObject;

import psdi.iface.mic.IntegrationContext;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

public class OslcQueryHandlerTest
{
	private static final MXServer SERVER = MXServer.getMXServer();

	@Before
	public void rows() throws Exception
	{
		// Fixture: 1001 and 1002 on S1, APPR, priority 2 and 1; 1003 on S2, WAPPR, no priority;
		// 1004 on S2, child of 1003, APPR, priority 4.
		sql("delete from workorder", "delete from bookmark", "delete from workorder_geohash", "delete from sr",
				"insert into workorder (workorderid, wonum, siteid, description, status, priority) values (1, '1001', 'S1', 'Pump check', 'APPR', 2)",
				"insert into workorder (workorderid, wonum, siteid, description, status, priority) values (2, '1002', 'S1', 'Valve repair', 'APPR', 1)",
				"insert into workorder (workorderid, wonum, siteid, description, status) values (3, '1003', 'S2', 'Replace pump seal', 'WAPPR')",
				"insert into workorder (workorderid, wonum, siteid, parent, description, status, priority) values (4, '1004', 'S2', '1003', 'Drain', 'APPR', 4)");
	}

	/** The work order numbers of the rows that the example printed, in order. */
	private static List<String> wonums(String out)
	{
		List<String> wonums = new ArrayList<String>();
		Matcher m = Pattern.compile("WONUM=(\\S+)").matcher(out);
		while (m.find())
			wonums.add(m.group(1));
		return wonums;
	}

	private static List<String> oslc(String... params)
	{
		return wonums(out(params));
	}

	private static String out(String... params)
	{
		String[] args = new String[2 + params.length];
		args[0] = "oslc";
		args[1] = "MXAPIWO";
		System.arraycopy(params, 0, args, 2, params.length);
		return run(args);
	}

	@Test
	public void whereBecomesQbeOnTheSet()
	{
		// 1002 fails priority>1 and 1003 fails the status, leaving 1001 and 1004.
		String out = out("oslc.where=spi:status=\"APPR\" and spi:priority>1");
		assertTrue(out, out.contains("qbe: status = 'APPR' and priority > 1"));
		assertEquals(List.of("1001", "1004"), wonums(out));
		// The %PUMP% match ignores case: 1001 Pump check and 1003 Replace pump seal.
		assertEquals(List.of("1001", "1003"), oslc("oslc.where=spi:status in [\"WAPPR\",\"APPR\"] and spi:description=\"%PUMP%\""));
		assertEquals(List.of(), oslc("oslc.where=spi:description=\"Pump check, valve\""));
		assertEquals(List.of("1003", "1004"), oslc("oslc.where=(spi:status=\"APPR\" and spi:priority>3) or (spi:siteid=\"S2\")"));
		// opmodeor=1 joins the terms with or, giving WAPPR 1003 and priority-4 1004.
		assertEquals(List.of("1003", "1004"), oslc("oslc.where=spi:status=\"WAPPR\" and spi:priority>3", "opmodeor=1"));
		assertEquals(List.of("1003", "1004"), oslc("querywhere=spi:status=\"WAPPR\" or spi:priority>3"));
		assertEquals(List.of("1003", "1004"), oslc("_sp=S2"));
		assertEquals(List.of("1002"), oslc("search.description=VALVE"));
		assertEquals("error: oslc#invalidwhereattrb [spi:nothing]", out("oslc.where=spi:nothing=1"));
		assertEquals("error: oslc#queryparse", out("oslc.where=(spi:status=\"APPR\") spi:siteid=\"S2\""));
	}

	@Test
	public void everyTermOnOneAttributeApplies()
	{
		// Both terms on priority apply: != 3 alone would let 1002, priority 1, through.
		assertEquals(List.of("1001", "1004"), oslc("oslc.where=spi:priority>=2 and spi:priority!=3"));
		assertEquals(List.of("1001", "1004"), oslc("querywhere=spi:wonum=\"1001\" or spi:wonum=\"1004\""));
	}

	@Test
	public void orderBySortsWithDefaultsForNull()
	{
		// Priority descending puts 1004 (4), 1001 (2), 1002 (1), and 1003 with no priority last;
		// wonum only breaks ties.
		assertEquals(List.of("1004", "1001", "1002", "1003"), oslc("oslc.orderBy=-spi:priority,+spi:wonum"));
		// A .9 suffix gives null priorities the value 9, so 1003 now comes first.
		String out = out("oslc.orderBy=-spi:priority.9");
		assertTrue(out, out.contains("orderby: coalesce(priority, 9) desc"));
		assertEquals(List.of("1003", "1004", "1001", "1002"), wonums(out));
		assertEquals("error: oslc#invalidorderbyattrb [spi:nothing]", out("oslc.orderBy=+spi:nothing"));
		// A default that is not a number is rejected under the attribute's name.
		assertEquals("error: oslc#invalidorderbyattrb [spi:priority]", out("oslc.orderBy=+spi:priority.x"));
	}

	@Test
	public void searchTermsFindSearchableAttributes()
	{
		// Without searchAttributes the terms search WONUM and DESCRIPTION, lower-cased, with like.
		String out = out("oslc.searchTerms=\"pump\"");
		assertEquals(List.of("1001", "1003"), wonums(out));
		assertTrue(out, out.contains("qbe: (lower(wonum) like '%pump%' or lower(description) like '%pump%')"));
		// Each word is a separate term: valve finds 1002, and 4 finds wonum 1004.
		assertEquals(List.of("1002", "1004"), oslc("oslc.searchTerms=\"valve 4\""));
		// searchAttributes narrows the search and oslc.where still applies: only S2's 1003 has
		// pump in its description.
		assertEquals(List.of("1003"), oslc("oslc.searchTerms=\"pump\"", "searchAttributes=description", "oslc.where=spi:siteid=\"S2\""));
		assertEquals("error: oslc#invalidsearchattr [nothing]", out("oslc.searchTerms=\"pump\"", "searchAttributes=nothing"));
	}

	@Test
	public void searchTermsMatchAnyNumberAttributeAndKeepTheWhere() throws Exception
	{
		// 2 matches priority 2 on 1001 and workorderid 2 on 1002.
		assertEquals(List.of("1001", "1002"), oslc("oslc.searchTerms=\"2\"", "searchAttributes=description,priority,workorderid"));
		sql("delete from wplabor", "delete from labtrans", "insert into wplabor values (1, '1001', 'S1', null, 'MECH', 2.5)",
				"insert into labtrans values (1, '1002', 'S1', 'JOE', 2.5)");
		// Dotted names search related rows: WPLABOR hours on 1001, LABTRANS hours on 1002.
		assertEquals(List.of("1001", "1002"), oslc("oslc.searchTerms=\"2.5\"", "searchAttributes=description,wplabor.laborhrs,labtrans.regularhrs"));
		// Delta from rowstamp 0 keeps every row, and the word pump against a number attribute adds
		// no restriction.
		assertEquals(List.of("1001", "1002", "1003", "1004"), oslc("fetchmodedelta=1", "maxrowstamp=0", "oslc.searchTerms=\"pump\"", "searchAttributes=priority"));
	}

	private static OslcQueryHandler query(MboSetRemote set, String osName, Map<String, String[]> params, String csrfToken, String guestId)
			throws Exception
	{
		OslcQueryHandler handler = new OslcQueryHandler(new JSONObject());
		// The handler runs within a current IntegrationContext, cleared in finally so later calls
		// start without one.
		IntegrationContext.setCurrentContext(new IntegrationContext());
		try
		{
			handler.handleQueryClause(osName, set, new OslcRequest(set.getUserInfo(), params, null, csrfToken, guestId), null);
		}
		finally
		{
			IntegrationContext.setCurrentContext(null);
		}
		return handler;
	}

	@Test
	public void userFiltersDeltaBookmarksSqlWhereAndGuests() throws Exception
	{
		sql("update workorder set description = 'Drain tank' where wonum = '1004'");
		// Takes 1003's ROWSTAMP from the printed row; 1004 was updated after that, so only it is
		// newer.
		long rowstamp = Long.parseLong(run("oslc", "MXAPIWO", "oslc.where=spi:wonum=\"1003\"").replaceAll("(?s).*ROWSTAMP=(\\d+).*", "$1"));
		String out = out("fetchmodedelta=1", "maxrowstamp=" + rowstamp);
		assertTrue(out, out.contains("header deltamodeon: 1"));
		assertEquals(List.of("1004"), wonums(out));
		sql("insert into bookmark values (1, 'WOTRACK', 2, 'ADMIN')", "insert into bookmark values (2, 'WOTRACK', 3, 'OTHER')");
		// Of the two bookmark rows, only the one for 1002 is returned.
		assertEquals(List.of("1002"), oslc("app=wotrack", "bookmarked=1"));
		assertEquals("error: oslc#needcsrftoken", out("sqlwhere=priority > 3"));
		sql("update workorder set reportdate = '2026-01-10 08:00' where wonum in ('1001', '1003')", "update workorder set reportdate = '2026-02-01' where wonum = '1002'");
		// The range takes both January dates; 1002, dated February 1, is outside.
		assertEquals(List.of("1001", "1003"), oslc("timeline=2026-01-01,2026-01-31 23:59"));

		Map<String, String[]> params = new HashMap<String, String[]>();
		params.put("sqlwhere", new String[] { "priority > 3" });
		params.put("csrftoken", new String[] { "T1" });
		MboSetRemote set = SERVER.getMboSet("WORKORDER", SERVER.getSystemUserInfo());
		// With the token in the parameters matching the request's T1, sqlwhere filters the set to
		// 1004.
		query(set, "MXAPIWO", params, "T1", null);
		assertEquals("1004", set.getMbo(0).getString("wonum"));
		assertEquals(1, set.count());
		try
		{
			query(set, "MXAPIWO", params, "T2", null);
			fail();
		}
		catch (MXException e)
		{
			assertEquals("invalidcsrftoken", e.getErrorKey());
		}
		params.put("sqlwhere", new String[] { "priority < 3" });
		params.put("bookmarked", new String[] { "1" });
		set = SERVER.getMboSet("WORKORDER", SERVER.getSystemUserInfo());
		set.setApp("WOTRACK");
		// A fresh set with app WOTRACK: priority < 3 leaves 1001 and 1002, and the bookmark leaves
		// 1002.
		query(set, "MXAPIWO", params, "T1", null);
		assertEquals("1002", set.getMbo(0).getString("wonum"));
		assertEquals(1, set.count());

		sql("insert into sr values (1, 'SR1', 'Leak', 'guest@example.com')", "insert into sr values (2, 'SR2', 'Noise', 'other@example.com')");
		MboSetRemote srs = SERVER.getMboSet("SR", new UserInfo("MGUEST", "MGUEST", Locale.US, TimeZone.getDefault()));
		// The guest id matches SR1's address though its case differs.
		query(srs, "mxapisr", new HashMap<String, String[]>(), null, "Guest@Example.com");
		assertEquals(1, srs.count());
		assertEquals("SR1", srs.getMbo(0).getString("ticketid"));
	}

	@Test
	public void savedQueriesByNameTemplateAndFilter() throws Exception
	{
		// URGENT adds priority >= 3 as a user where, leaving 1004.
		String out = out("savedQuery=URGENT");
		assertTrue(out, out.contains("userwhere: priority >= 3"));
		assertEquals(List.of("1004"), wonums(out));
		assertEquals(List.of("1004"), oslc("template=URGENTLIST"));
		assertEquals(List.of("1001", "1002"), oslc("qbeFilter=OPENWO", "oslc.where=spi:siteid=\"S1\""));
		assertEquals("error: oslc#invalidsavedquery [NONE]", out("savedQuery=NONE"));
	}

	@Test
	public void boundingBoxFiltersByGeohash() throws Exception
	{
		sql("insert into workorder_geohash values (1, 'u33d8vmddtk4')", "insert into workorder_geohash values (2, 'gcpuvxr1jzfd')");
		// Only 1001's geohash falls in the box; a box of three numbers cannot be turned into a
		// geometry.
		assertEquals(List.of("1001"), oslc("bboxQuery=[13.0,52.0,14.0,53.0]"));
		assertEquals("error: geometry#errorConvertingGeometry", out("bboxQuery=[13.0,52.0,14.0]"));
	}

	@Test
	public void dependentSubSelectFiltersByRelatedResources() throws Exception
	{
		// The %3D%22 escapes are = and ", so children must be APPR: 1003 qualifies through its
		// child 1004.
		String sub = "subselect.children.wonum=/oslc/os/mxapiwo?oslc.where=spi:status%3D%22APPR%22";
		String out = out(sub);
		assertEquals(List.of("1003"), wonums(out));
		assertTrue(out, out.contains("and wonum in (select wonum from workorder where status = 'APPR'))"));
		// 1005, an APPR child of 1001, also qualifies 1001; 1001 gets a geohash inside the box
		// used below.
		sql("insert into workorder (workorderid, wonum, siteid, parent, status) values (5, '1005', 'S1', '1001', 'APPR')",
				"insert into workorder_geohash values (1, 'u33d8vmddtk4')");
		assertEquals(List.of("1001", "1003"), oslc(sub));
		assertEquals(List.of("1001"), oslc("bboxQuery=[13.0,52.0,14.0,53.0]", sub));
		// Both child subselects must hold: 1005 is on S1 and APPR, so only 1001 remains.
		assertEquals(List.of("1001"), oslc("subselect.children.siteid=/oslc/os/mxapiwo?oslc.where=spi:siteid%3D%22S1%22", sub));
	}

	@Test
	public void nonPersistentStructureIsSetUp()
	{
		// MXAPIWOFILTER's row shows STATUS=APPR and an empty PRIORITY though the where asks for X.
		String out = run("oslc", "MXAPIWOFILTER", "oslc.where=spi:status=\"X\"");
		assertTrue(out, out.endsWith("PRIORITY=  STATUS=APPR"));
	}

	@Test
	public void templateQueryAndJson() throws Exception
	{
		OslcQueryHandler handler = new OslcQueryHandler(new JSONObject());
		// A stored template yields a query; a template built from "spi:wonum,," fails with
		// queryparse.
		assertTrue(handler.getOslcQueryForTemplate(OSTemplateCache.getInstance().getTemplateInfo("mxapiwo", "URGENTLIST")) != null);
		try
		{
			handler.getOslcQueryForTemplate(new OSTemplateInfo("spi:wonum,,", null));
			fail();
		}
		catch (MXException e)
		{
			assertEquals("queryparse", e.getErrorKey());
		}
		// localized=1 is echoed in the printed query JSON, with the where as a qbe on WONUM.
		assertTrue(out("oslc.where=spi:wonum=\"1001\"", "localized=1")
				.contains("query: {\"localized\":true,\"where\":[{\"qbe\":\"=1001\",\"attribute\":\"WONUM\"}]}"));
		assertEquals("error: oslc#invalidpagenum [0]", out("pageno=0"));
		assertEquals("error: oslc#invalidpagesize [-1]", out("oslc.pageSize=-1"));
	}
}
