package psdi.app.workorder;

import psdi.mbo.MboRemote;

public interface WORemote extends MboRemote
{
}
