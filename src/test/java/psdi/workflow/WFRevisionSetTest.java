/*
 * Seeds four WFREVISION rows before each test, then checks getRevision on the WFREVISION set
 * through the example host's callset command, which prints the result or "error: " and the
 * message, and by direct calls on one set opened as the system user.
 */
package psdi.workflow;

import static example.Site.run;
import static example.Site.sql;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import psdi.server.MXServer;

public class WFRevisionSetTest
{
	@Before
	public void rows() throws Exception
	{
		// The delete comes first so that each test sees only these four rows.
		sql("delete from wfrevision",
				"insert into wfrevision values (1, 'P', 1, 'P', 1)",
				"insert into wfrevision values (2, 'P', 2, 'P', 2)",
				"insert into wfrevision values (3, 'P', 2, 'SUB', 5)",
				"insert into wfrevision values (4, 'Q', 7, 'Q', 7)");
	}

	@Test
	public void latestRevisionOfMainProcess()
	{
		assertEquals("2", run("callset", "WFREVISION", "", "getRevision", "P"));
		assertEquals("error: workflow#NoActiveWFRevision [X]", run("callset", "WFREVISION", "", "getRevision", "X"));
	}

	@Test
	public void subProcessRevision()
	{
		assertEquals("5", run("callset", "WFREVISION", "", "getRevision", "P", "2", "SUB"));
		// The rows hold SUB only under P revision 2, so asking under revision 1 fails, naming SUB.
		assertEquals("error: workflow#NoActiveWFRevision [SUB]", run("callset", "WFREVISION", "", "getRevision", "P", "1", "SUB"));
	}

	@Test
	public void sameSetAnswersEachProcessAndQuotesNames() throws Exception
	{
		WFRevisionSetRemote set = (WFRevisionSetRemote) MXServer.getMXServer().getMboSet("WFREVISION",
				MXServer.getMXServer().getSystemUserInfo());
		assertEquals(2, set.getRevision("P"));
		assertEquals(7, set.getRevision("Q"));
		// A name containing a quote still gives the plain not-found error, with O'Q unchanged.
		assertEquals("error: workflow#NoActiveWFRevision [O'Q]", run("callset", "WFREVISION", "", "getRevision", "O'Q"));
	}
}
