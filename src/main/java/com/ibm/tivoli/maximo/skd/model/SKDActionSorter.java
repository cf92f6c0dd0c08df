package com.ibm.tivoli.maximo.skd.model;

import java.util.Comparator;

/** Orders actions by their display order, then by key. */
public class SKDActionSorter implements Comparator<SKDActionInfo>
{
	public static final SKDActionSorter INSTANCE = new SKDActionSorter();

	@Override
	public int compare(SKDActionInfo a, SKDActionInfo b)
	{
		// Integer.compare does not overflow, unlike subtracting sequences near Integer.MIN_VALUE.
		int bySequence = Integer.compare(a.getSequence(), b.getSequence());
		// A null key throws here.
		return bySequence != 0 ? bySequence : a.getKey().compareTo(b.getKey());
	}
}
