package psdi.app.workorder.virtual;

import java.rmi.RemoteException;

import psdi.app.ipc.IpcBomSetRemote;
import psdi.app.ipc.virtual.IpcSelectedPartsSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The plan rows of a work order and its tasks, as one list.
 */
public interface ShowPlanMboSetRemote extends MboSetRemote
{
	public void setCurrentWorkOrder(MboRemote o) throws MXException, RemoteException;

	public void setAppWhere(String appWhere) throws MXException, RemoteException;

	public String getAppWhere() throws MXException, RemoteException;

	public void returnIPCParts(IpcSelectedPartsSetRemote partset) throws MXException, RemoteException;

	public void preValidateIpcBom(IpcBomSetRemote bomset) throws MXException, RemoteException;
}
