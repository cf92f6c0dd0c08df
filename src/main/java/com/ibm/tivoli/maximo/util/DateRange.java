package com.ibm.tivoli.maximo.util;

import java.util.Date;

/** A changeable date range; it is empty while either bound is unset. */
public class DateRange extends Range<Date>
{
	public DateRange()
	{
		// An empty range, with both bounds unset.
		super(null, null);
	}

	public DateRange(Date start, Date end)
	{
		super(start, end);
	}

	public void setStart(Date start)
	{
		this.start = start;
	}

	public void setEnd(Date end)
	{
		this.end = end;
	}

	public boolean isEmpty()
	{
		// Only unset bounds count as empty; a start after the end does not.
		return start == null || end == null;
	}

	/** Takes both bounds of the other range; null unsets both. */
	public void set(Range<Date> other)
	{
		// A null other clears both bounds.
		start = other == null ? null : other.getStart();
		end = other == null ? null : other.getEnd();
	}
}
