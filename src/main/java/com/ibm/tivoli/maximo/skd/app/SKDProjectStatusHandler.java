package com.ibm.tivoli.maximo.skd.app;

import psdi.mbo.StatusHandler;

/** The moves between the SCHDSTATUS statuses of a project: a draft is approved or closed, an approved one closed. */
public class SKDProjectStatusHandler extends StatusHandler
{
	public SKDProjectStatusHandler(SKDProject project)
	{
		super(project);
	}

	protected String[] getNextStatuses(String from)
	{
		// Any status without an entry, CLOSE included, has no next status.
		switch (from)
		{
			case "DRAFT":
				return new String[] { "APPR", "CLOSE" };
			case "APPR":
				return new String[] { "CLOSE" };
			default:
				return new String[0];
		}
	}
}
