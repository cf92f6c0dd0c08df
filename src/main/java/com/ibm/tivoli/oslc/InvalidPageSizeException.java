/*
 * OslcQuery throws this when oslc.pageSize is below one; the rejected size is the message argument
 * and is also returned by the getter.
 */
package com.ibm.tivoli.oslc;

import psdi.util.MXApplicationException;

/**
 * A page size below one.
 */
public class InvalidPageSizeException extends MXApplicationException
{
	private final int requestedPageSize;

	public InvalidPageSizeException(int requestedPageSize)
	{
		super("oslc", "invalidpagesize", new Object[] { requestedPageSize });
		this.requestedPageSize = requestedPageSize;
	}

	public int getRequestedPageSize()
	{
		return requestedPageSize;
	}
}
