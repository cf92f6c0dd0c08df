package com.ibm.tivoli.maximo.skd.util;

/** A failure of the scheduler's own processing. */
public class SchedulerException extends Exception
{
	/**
	 * A checked exception, so callers must catch or declare it.
	 */
	public SchedulerException(String message)
	{
		super(message);
	}
}
