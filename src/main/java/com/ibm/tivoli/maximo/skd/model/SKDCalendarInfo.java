package com.ibm.tivoli.maximo.skd.model;

import java.util.ArrayList;
import java.util.List;

/** The work calendar of one shift: its working periods. */
public class SKDCalendarInfo
{
	/**
	 * This is mutable and not kept sorted. The merge helpers sort a copy.
	 */
	private final List<SKDDateInterval> workPeriods = new ArrayList<SKDDateInterval>();

	public List<SKDDateInterval> getWorkPeriods()
	{
		return workPeriods;
	}
}
