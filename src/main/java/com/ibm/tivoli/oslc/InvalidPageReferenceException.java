/*
 * OslcQuery throws this when pageno is below one; the rejected number is the message argument and
 * is also returned by the getter.
 */
package com.ibm.tivoli.oslc;

import psdi.util.MXApplicationException;

/**
 * A page number that no page has.
 */
public class InvalidPageReferenceException extends MXApplicationException
{
	private final int referencedPage;

	public InvalidPageReferenceException(int referencedPage)
	{
		super("oslc", "invalidpagenum", new Object[] { referencedPage });
		this.referencedPage = referencedPage;
	}

	public int getReferencedPage()
	{
		return referencedPage;
	}
}
