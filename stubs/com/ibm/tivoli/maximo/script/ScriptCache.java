/*
 * Stand-in for the platform's automation-script host. No script engine ships, so no script is
 * registered and none runs.
 */
package com.ibm.tivoli.maximo.script;

import psdi.mbo.NonPersistentMboSet;

public class ScriptCache
{
	private static final ScriptCache instance = new ScriptCache();

	public static ScriptCache getInstance()
	{
		return instance;
	}

	/** Runs the setup script registered for that non-persistent object: there is none. */
	public void fireNPSetupEvent(NonPersistentMboSet set)
	{
	}
}
