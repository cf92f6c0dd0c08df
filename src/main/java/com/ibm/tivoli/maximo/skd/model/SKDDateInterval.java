package com.ibm.tivoli.maximo.skd.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import com.ibm.tivoli.maximo.util.Range;

/** A period of time from a start to an end date. */
public class SKDDateInterval extends Range<Date>
{
	public SKDDateInterval(Date start, Date end)
	{
		super(start, end);
	}

	/** The union of the intervals, sorted; overlapping and touching intervals become one. */
	public static List<SKDDateInterval> merge(Collection<SKDDateInterval> intervals)
	{
		List<SKDDateInterval> sorted = new ArrayList<SKDDateInterval>(intervals);
		// Sorting by start lets one pass join each interval into the last merged one.
		sorted.sort(Comparator.comparing(SKDDateInterval::getStart));
		List<SKDDateInterval> merged = new ArrayList<SKDDateInterval>();
		for (SKDDateInterval i : sorted)
		{
			SKDDateInterval last = merged.isEmpty() ? null : merged.get(merged.size() - 1);
			// Touching counts as overlapping: 8–12 and 12–16 become 8–16.
			if (last != null && !i.getStart().after(last.getEnd()))
			{
				// An interval inside the last one, such as 10–11 within 8–12, changes nothing.
				if (i.getEnd().after(last.getEnd()))
					merged.set(merged.size() - 1, new SKDDateInterval(last.getStart(), i.getEnd()));
			}
			else
				merged.add(i);
		}
		return merged;
	}
}
