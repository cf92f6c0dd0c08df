package com.ibm.tivoli.maximo.skd.model;

/** An action that a schedule view offers (a toolbar button or a menu entry): its key and display order. */
public class SKDActionInfo
{
	private final String key;
	/**
	 * Lower values show first. Equal values fall back to key order in SKDActionSorter.
	 */
	private final int sequence;

	public SKDActionInfo(String key, int sequence)
	{
		this.key = key;
		this.sequence = sequence;
	}

	public String getKey()
	{
		return key;
	}

	public int getSequence()
	{
		return sequence;
	}
}
