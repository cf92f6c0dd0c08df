/*
 * Remote view of a work order's internal status and whether it counts as approved.
 */
package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface WORemote extends MboRemote
{
	boolean isApproved() throws MXException, RemoteException;

	String getInternalStatus() throws MXException, RemoteException;
}
