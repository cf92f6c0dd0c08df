package com.ibm.tivoli.maximo.oslc;

import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * Helpers of the REST layer.
 */
public class OslcUtils
{
	/** The logger of the REST layer. */
	public static MXLogger getLogger()
	{
		return MXLoggerFactory.getLogger("oslc");
	}
}
