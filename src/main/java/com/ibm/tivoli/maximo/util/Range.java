package com.ibm.tivoli.maximo.util;

import java.util.Objects;

/** A range from a start to an end; either may be unset (null). Two ranges are equal when both bounds are. */
public class Range<T>
{
	/**
	 * Protected so that DateRange can change the bounds.
	 */
	protected T start;
	protected T end;

	public Range(T start, T end)
	{
		this.start = start;
		this.end = end;
	}

	public T getStart()
	{
		return start;
	}

	public T getEnd()
	{
		return end;
	}

	@Override
	public boolean equals(Object o)
	{
		// Any Range subclass compares by bounds alone, and two unset bounds are equal.
		return o instanceof Range && Objects.equals(start, ((Range<?>) o).start) && Objects.equals(end, ((Range<?>) o).end);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(start, end);
	}

	@Override
	public String toString()
	{
		return "[" + start + " - " + end + "]";
	}
}
