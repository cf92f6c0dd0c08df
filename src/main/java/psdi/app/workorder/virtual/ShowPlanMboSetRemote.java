package psdi.app.workorder.virtual;

import psdi.mbo.MboSetRemote;

/**
 * The plan rows of a work order and its tasks, as one list.
 */
public interface ShowPlanMboSetRemote extends MboSetRemote
{
}
