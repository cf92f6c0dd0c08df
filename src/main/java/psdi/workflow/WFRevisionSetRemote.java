/*
 * Declares two revision-number lookups for workflow processes: one by process name, one also
 * taking a main process and revision.
 */
package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface WFRevisionSetRemote extends MboSetRemote
{
	public int getRevision(String processname) throws RemoteException, MXException;

	public int getRevision(String mainProcess, int revision, String processName) throws RemoteException, MXException;
}
