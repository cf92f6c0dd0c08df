package com.ibm.tivoli.maximo.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The ranges between the dates of a sorted sequence: pairwise (d1,d2), (d3,d4), ..., else each date to the
 * next one, (d1,d2), (d2,d3), ... A date left without a partner gives no range.
 */
public class IterableDateRange implements Iterable<Range<Date>>
{
	private final List<Range<Date>> ranges = new ArrayList<Range<Date>>();

	public IterableDateRange(Iterator<Date> dates, boolean pairwise)
	{
		List<Date> all = new ArrayList<Date>();
		// All dates are read at once, which uses up the iterator here.
		dates.forEachRemaining(all::add);
		// For d1 to d5, pairwise gives (d1,d2), (d3,d4); otherwise it gives (d1,d2) through
		// (d4,d5). Fewer than two dates give no ranges.
		for (int i = 0; i + 1 < all.size(); i += pairwise ? 2 : 1)
			ranges.add(new Range<Date>(all.get(i), all.get(i + 1)));
	}

	@Override
	public Iterator<Range<Date>> iterator()
	{
		return ranges.iterator();
	}
}
