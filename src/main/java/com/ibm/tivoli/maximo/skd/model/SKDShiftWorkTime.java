package com.ibm.tivoli.maximo.skd.model;

import java.util.Date;
import java.util.TreeSet;

/** The working time of one shift in a date range, as the sorted bounds s1 < e1 < s2 < e2 ... of its periods. */
public class SKDShiftWorkTime
{
	/**
	 * The TreeSet drops equal dates. The callers merge touching periods first, so bounds stay
	 * distinct and in pairs.
	 */
	private final TreeSet<Date> workingPeriods = new TreeSet<Date>();

	public TreeSet<Date> getWorkingPeriodMap()
	{
		return workingPeriods;
	}
}
