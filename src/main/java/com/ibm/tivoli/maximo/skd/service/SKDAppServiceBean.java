package com.ibm.tivoli.maximo.skd.service;

/**
 * A user's session with the SCHEDULER service. The scheduler's edits go to the working tables as they are made,
 * so this session holds no model or configuration edits: there is nothing to keep or to drop.
 */
public class SKDAppServiceBean implements SKDAppServiceBeanRemote
{
	/**
	 * Nothing to save: the edits are already in the working tables.
	 */
	public void saveConfigChanges()
	{
	}

	public void saveModelChanges()
	{
	}

	/**
	 * Nothing to drop: no edits are held here.
	 */
	public void clearModelChanges()
	{
	}
}
