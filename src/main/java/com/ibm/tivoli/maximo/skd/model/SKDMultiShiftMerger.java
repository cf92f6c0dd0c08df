package com.ibm.tivoli.maximo.skd.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Joins the working periods of several shifts into one timeline. */
public class SKDMultiShiftMerger
{
	/**
	 * The locale and time zone are not kept.
	 */
	public SKDMultiShiftMerger(Locale locale, TimeZone timeZone)
	{
	}

	/**
	 * The union of all shifts' work periods, as the flat sorted list [s1, e1, s2, e2, ...] with overlapping
	 * and touching periods joined. workPeriods asks for the working periods, the only kind merged here.
	 */
	public ArrayList<Date> mergeShifts(HashMap<String, SKDCalendarInfo> shifts, boolean workPeriods)
	{
		// An empty map gives an empty list. Shifts 06–14 and 14–22 give [06, 22].
		List<SKDDateInterval> all = new ArrayList<SKDDateInterval>();
		for (SKDCalendarInfo shift : shifts.values())
			all.addAll(shift.getWorkPeriods());
		ArrayList<Date> merged = new ArrayList<Date>();
		for (SKDDateInterval p : SKDDateInterval.merge(all))
		{
			merged.add(p.getStart());
			merged.add(p.getEnd());
		}
		return merged;
	}
}
