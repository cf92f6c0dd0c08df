/* Stand-in for the automation-script host's utilities: its logger. */
package com.ibm.tivoli.maximo.script;

import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class ScriptUtil
{
	public static MXLogger getLogger()
	{
		return MXLoggerFactory.getLogger("script");
	}
}
