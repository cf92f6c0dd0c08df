/*
 * Tests ShowPlanMboSet, the set a work order returns for SHOWPLANWPLABOR. It lists the order's own
 * planned labor rows followed by those of its task children. The seed data gives W two tasks and a
 * non-task child C. C's PAINT row never appears, so only task children contribute rows. The tests
 * check sorting and filtering, adding through the real WPLABOR set, reaction to deletions and task
 * changes, moving a row to another task, and the parts-catalog callbacks.
 */
package psdi.app.workorder.virtual;

import static example.Site.run;
import static example.Site.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;

import psdi.app.ipc.IpcBomSetRemote;
import psdi.app.ipc.virtual.IpcSelectedPartsSetRemote;
import psdi.app.workorder.WO;
import psdi.iface.mic.IntegrationContext;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

public class ShowPlanMboSetTest
{
	/**
	 * Both fields are loaded fresh in rows(), and the plans set is reached through the work
	 * order's relationship.
	 */
	private WO wo;
	private ShowPlanMboSet plans;

	@Before
	public void rows() throws Exception
	{
		// Task ids 10 and 20 are the values TASKID changes are checked against. W's own rows have
		// no task id, while T1's PLUMB row carries 10.
		sql("delete from workorder", "delete from wplabor",
				"insert into workorder (workorderid, wonum, siteid, parent, istask, taskid, description) values (next value for workorderseq, 'W', 'S', null, false, null, null), "
						+ "(next value for workorderseq, 'T1', 'S', 'W', true, 10, 'Drain'), (next value for workorderseq, 'T2', 'S', 'W', true, 20, 'Refill'), "
						+ "(next value for workorderseq, 'C', 'S', 'W', false, null, null)",
				"insert into wplabor values (next value for wplaborseq, 'W', 'S', null, 'MECH', 4), (next value for wplaborseq, 'W', 'S', null, 'ELEC', 2), "
						+ "(next value for wplaborseq, 'T1', 'S', 10, 'PLUMB', 1.5), (next value for wplaborseq, 'C', 'S', null, 'PAINT', 3)");
		MboSetRemote set = MXServer.getMXServer().getMboSet("WORKORDER", MXServer.getMXServer().getSystemUserInfo());
		set.setWhere("wonum = 'W'");
		wo = (WO) set.getMbo(0);
		plans = (ShowPlanMboSet) wo.getMboSet("SHOWPLANWPLABOR");
	}

	/**
	 * Walks rows by index until getMbo returns null and joins the crafts with spaces. Because it
	 * loads the set, some tests call it only for that effect.
	 */
	private String crafts() throws Exception
	{
		StringBuilder crafts = new StringBuilder();
		MboRemote row;
		for (int i = 0; (row = plans.getMbo(i)) != null; i++)
			crafts.append(i == 0 ? "" : " ").append(row.getString("CRAFT"));
		return crafts.toString();
	}

	private MboRemote child(String wonum) throws Exception
	{
		return wo.getWOforWonum(wonum);
	}

	@Test
	public void listsWorkOrderRowsThenTaskRows()
	{
		// W's rows MECH and ELEC print before the task row PLUMB, which must be on the last line;
		// PAINT from the non-task child is absent.
		String out = run("call", "WORKORDER", "wonum='W'", "getMboSet", "SHOWPLANWPLABOR");
		assertTrue(out, out.matches("(?s).*CRAFT=MECH.*\n.*CRAFT=ELEC.*\n.*CRAFT=PLUMB[^\n]*"));
	}

	@Test
	public void sortsAndFiltersByWhereAndApplicationWhere() throws Exception
	{
		// The order applies across both owner and task rows.
		plans.setOrderBy("craft desc");
		assertEquals("PLUMB MECH ELEC", crafts());
		plans.setAppWhere("laborhrs > 1.5");
		plans.setWhere("craft <> 'MECH'");
		// reset makes the set query again with both filters. MECH is removed by the where clause
		// and PLUMB (1.5 hours) fails the hour filter, leaving ELEC (2 hours).
		plans.reset();
		assertEquals("ELEC", crafts());
	}

	@Test
	public void addAtIndexUsesListDefaultsAndRealSet() throws Exception
	{
		crafts();
		// Defaults set on this set are applied to the added row.
		plans.setDefaultValues("CRAFT", "WELD");
		// The new row sits at index 1 here and at index 0 of the real WPLABOR set, and takes W's
		// WONUM.
		MboRemote added = plans.addAtIndex(0L, 1);
		MboSet realSet = (MboSet) wo.getMboSet("WPLABOR");
		assertSame(added, plans.getMbo(1));
		assertSame(added, realSet.getMbo(0));
		assertEquals("WELD W", added.getString("CRAFT") + " " + added.getString("WONUM"));
		// The defaults are not copied into the real set's default table.
		assertTrue(realSet.getJspDefaultValueHash().isEmpty());

		// Calling getZombie twice still leaves one TASKID listener.
		plans.getZombie();
		assertEquals(1, ((Mbo) plans.getZombie()).getMboValue("TASKID").getListeners().size());

		// Add rights are checked on the real set, so NOADD there makes the add check fail with
		// noadd.
		realSet.setFlag(MboSet.NOADD, true);
		try
		{
			plans.checkMethodAccess("add");
			fail();
		}
		catch (MXException e)
		{
			assertEquals("noadd", e.getErrorKey());
		}
	}

	@Test
	public void dropsDeletedRowsAndRowsOfFormerTasks() throws Exception
	{
		assertEquals("MECH ELEC PLUMB", crafts());
		// Deleting W's first row through the real set drops it from this set too.
		wo.getMboSet("WPLABOR").getMbo(0).delete();
		assertEquals("ELEC PLUMB", crafts());
		// When T1 stops being a task, its rows leave the list.
		child("T1").setValue("ISTASK", "N");
		assertEquals("ELEC", crafts());
	}

	@Test
	public void newOwnerFollowsItsLoadedTasks() throws Exception
	{
		// T1A is a task under T1, with its own labor row.
		sql("insert into workorder (workorderid, wonum, siteid, parent, istask) values (next value for workorderseq, 'T1A', 'S', 'T1', true)",
				"insert into wplabor values (next value for wplaborseq, 'T1A', 'S', null, 'WELD', 1)");
		crafts();
		plans.setOwner(wo);
		MboRemote task = child("T1").getMboSet("CHILDREN").getMbo(0);
		// After the owner moves to T1, the set shows T1's row and the row of the task loaded just
		// before. A deletion through that task's set is followed as well.
		plans.setOwner(child("T1"));
		assertEquals("PLUMB WELD", crafts());
		task.getMboSet("WPLABOR").getMbo(0).delete();
		assertEquals("PLUMB", crafts());
	}

	@Test
	public void taskChangeMovesRowToTaskInPlace() throws Exception
	{
		MboRemote elec = plans.getMbo(1);
		// With an integration context set, the move records its new row there under the old row's
		// unique id.
		IntegrationContext.setCurrentContext(new IntegrationContext());
		try
		{
			// Changing TASKID to 20 puts a new row under T2, with T2's description, at the same
			// index. The old row is marked for deletion, and the craft order stays unchanged.
			elec.setValue("TASKID", "20");
			MboRemote moved = plans.getMbo(1);
			assertEquals("ELEC T2 Refill", moved.getString("CRAFT") + " " + moved.getString("WONUM") + " " + moved.getString("TASKDESCRIPTION"));
			assertSame(moved, IntegrationContext.getCurrentContext().getProperty("" + elec.getUniqueIDValue()));
			assertTrue(elec.toBeDeleted());
			assertEquals("MECH ELEC PLUMB", crafts());
		}
		finally
		{
			// The context is cleared so later tests do not see it.
			IntegrationContext.setCurrentContext(null);
		}
		// Saving through the owner's set writes the move, so ELEC's row now belongs to T2 in the
		// database.
		wo.getThisMboSet().save();
		assertEquals("T2", wplaborWonum("ELEC"));

		try
		{
			// A task id with no matching task is refused with invalidtaskid, and the row keeps its
			// work order number.
			plans.getMbo(0).setValue("TASKID", "99");
			fail();
		}
		catch (MXException e)
		{
			assertEquals("invalidtaskid", e.getErrorKey());
			assertEquals("W", plans.getMbo(0).getString("WONUM"));
		}
	}

	/**
	 * Runs a fresh query and requires exactly one row with that craft.
	 */
	private static String wplaborWonum(String craft) throws Exception
	{
		MboSetRemote set = MXServer.getMXServer().getMboSet("WPLABOR", MXServer.getMXServer().getSystemUserInfo());
		set.setWhere("craft = '" + craft + "'");
		assertEquals(1, set.count());
		return set.getMbo(0).getString("WONUM");
	}

	@Test
	public void handsListAndFlagToPartsCatalog() throws Exception
	{
		// Each proxy stores the first argument of any call made on it into got.
		Object[] got = new Object[2];
		IpcSelectedPartsSetRemote parts = (IpcSelectedPartsSetRemote) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IpcSelectedPartsSetRemote.class }, (p, m, a) -> got[0] = a[0]);
		IpcBomSetRemote bom = (IpcBomSetRemote) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IpcBomSetRemote.class }, (p, m, a) -> got[1] = a[0]);
		// returnIPCParts hands over this set itself. preValidateIpcBom passes true while adds are
		// allowed here, and false once NOADD is set on this set.
		plans.returnIPCParts(parts);
		plans.preValidateIpcBom(bom);
		assertSame(plans, got[0]);
		assertEquals(true, got[1]);
		plans.setFlag(MboSet.NOADD, true);
		plans.preValidateIpcBom(bom);
		assertFalse((Boolean) got[1]);
	}
}
