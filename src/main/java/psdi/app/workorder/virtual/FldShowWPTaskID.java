package psdi.app.workorder.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueListener;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The TASKID of a plan row in the plan list. Choosing a task moves the row to that task (its WONUM
 * becomes the task's) and shows the task's description in TASKDESCRIPTION; clearing it moves the row
 * back to the work order the tasks belong to. The move reaches the list through the plan set's
 * modifiedMbo.
 */
public class FldShowWPTaskID implements MboValueListener
{
	private final MboValue taskID;

	public FldShowWPTaskID(MboValue taskID)
	{
		this.taskID = taskID;
	}

	public void action() throws MXException, RemoteException
	{
		Mbo row = taskID.getMbo();
		MboRemote wo = row.getOwner();
		// Climbs past owners that are tasks; stops at the first non-task work order, or at the top
		// when no owner is left.
		while (wo.getBoolean("ISTASK") && wo.getOwner() != null)
			wo = wo.getOwner();
		MboRemote target = wo;
		if (!taskID.isNull())
		{
			MboSetRemote children = wo.getMboSet("CHILDREN");
			MboRemote child;
			target = null;
			// Stops at the first task with a matching TASKID; getMbo answering null ends the scan
			// when none matches.
			for (int i = 0; target == null && (child = children.getMbo(i)) != null; i++)
			{
				if (child.getBoolean("ISTASK") && child.getString("TASKID").equals(taskID.getString()))
					target = child;
			}
			if (target == null)
				throw new MXApplicationException("workorder", "invalidtaskid", new Object[] { taskID.getString() });
		}
		// Moving back to the work order clears TASKDESCRIPTION rather than copying the work
		// order's description.
		row.setValue("TASKDESCRIPTION", target == wo ? "" : target.getString("DESCRIPTION"));
		row.setValue("WONUM", target.getString("WONUM"));
	}
}
