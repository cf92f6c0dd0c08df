/*
 * Sends scheduler messages to the maximo.skd logger and fills the {} placeholders itself.
 */
package com.ibm.tivoli.maximo.skd.util;

import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/** The scheduler's log. */
public class Log
{
	private static final MXLogger LOGGER = MXLoggerFactory.getLogger("maximo.skd");

	public static void error(String message, Throwable t)
	{
		LOGGER.error(message, t);
	}

	/** Logs the message with each {} filled by the next argument. */
	public static void debug(String format, Object... args)
	{
		StringBuilder message = new StringBuilder();
		int from = 0;
		for (Object arg : args)
		{
			// Arguments beyond the placeholders are dropped, and unfilled placeholders stay as
			// written: debug("a {} b {}", 1) logs "a 1 b {}".
			int at = format.indexOf("{}", from);
			if (at < 0)
				break;
			message.append(format, from, at).append(arg);
			from = at + 2;
		}
		LOGGER.debug(message.append(format.substring(from)));
	}
}
