/*
 * Looks up workflow revision numbers by setting this set's where clause and reading the first
 * matching row. Each lookup replaces any earlier where clause, and both throw the workflow
 * NoActiveWFRevision error, naming the process, when nothing matches.
 */
package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class WFRevisionSet extends MboSet
	implements WFRevisionSetRemote
{

	public WFRevisionSet(MboServerInterface ms)
		throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms)
		throws MXException, RemoteException
	{
		return new WFRevision(ms);
	}

	public int getRevision(String processname)
		throws RemoteException, MXException
	{
		// The :1 bind fills both the outer filter and the subquery, so only rows at the highest
		// revision of that main process qualify.
		SqlFormat s = new SqlFormat(getUserInfo(), "mainprocess = :1 and revision=(select max(revision) from wfrevision where mainprocess = :1)");
		s.setObject(1, "WFREVISION", "MAINPROCESS", processname);
		setWhere(s.format());
		// getMbo(0) yields null when no row matched, which falls through to the error.
		MboRemote wfRev = getMbo(0);
		if (wfRev != null)
		{
			return wfRev.getInt("REVISION");
		}
		Object parms[] = {
			processname
		};
		throw new MXApplicationException("workflow", "NoActiveWFRevision", parms);
	}

	public int getRevision(String mainProcess, int revision, String processName)
		throws RemoteException, MXException
	{
		SqlFormat s = new SqlFormat(getUserInfo(), "mainprocess=:1 and revision=:3 and processname=:2");
		s.setObject(1, "WFREVISION", "MAINPROCESS", mainProcess);
		// Binding goes by placeholder number, not position in the text, so :3 takes the revision
		// and :2 the process name.
		s.setInt(3, revision);
		s.setObject(2, "WFREVISION", "PROCESSNAME", processName);
		setWhere(s.format());
		if (isEmpty())
		{
			Object parms[] = {
				processName
			};
			throw new MXApplicationException("workflow", "NoActiveWFRevision", parms);
		} else
		{
			return getMbo(0).getInt("processrev");
		}
	}
}
