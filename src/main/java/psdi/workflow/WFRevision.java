package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * One revision of a workflow process: a WFREVISION row.
 */
public class WFRevision extends Mbo
{
	/**
	 * One object per WFREVISION row; it adds no behaviour of its own.
	 */
	public WFRevision(MboSet ms) throws RemoteException
	{
		super(ms);
	}
}
