package com.ibm.tivoli.maximo.skd.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** The working time of the shift calendars in a date range, in the user's calendar. */
public class SKDWorkTime
{
	private final Locale locale;
	private final TimeZone timeZone;
	private HashMap<String, SKDCalendarInfo> calendars = new HashMap<String, SKDCalendarInfo>();

	public SKDWorkTime(Locale locale, TimeZone timeZone)
	{
		this.locale = locale;
		this.timeZone = timeZone;
	}

	public void setSKDCalendarInfo(HashMap<String, SKDCalendarInfo> calendars)
	{
		this.calendars = calendars;
	}

	/**
	 * For each shift, its working periods from the start of the first day to the end of the last day, cut
	 * to that range; overlapping or touching periods of a shift are joined.
	 */
	public HashMap<String, SKDShiftWorkTime> getCalendarInfoFromRange(Date firstDay, Date lastDay)
	{
		Calendar end = Calendar.getInstance(timeZone, locale);
		end.setTime(lastDay);
		// The cut is one calendar day after lastDay, in the user's zone, so a daylight-saving
		// change is counted by Calendar.
		end.add(Calendar.DAY_OF_MONTH, 1);
		HashMap<String, SKDShiftWorkTime> shifts = new HashMap<String, SKDShiftWorkTime>();
		for (Map.Entry<String, SKDCalendarInfo> e : calendars.entrySet())
		{
			List<SKDDateInterval> inRange = new ArrayList<SKDDateInterval>();
			for (SKDDateInterval p : e.getValue().getWorkPeriods())
			{
				// Periods are clipped to [firstDay, lastDay + 1 day).
				Date start = p.getStart().before(firstDay) ? firstDay : p.getStart();
				Date stop = p.getEnd().after(end.getTime()) ? end.getTime() : p.getEnd();
				// Periods wholly outside the range, or empty after clipping, are dropped.
				if (start.before(stop))
					inRange.add(new SKDDateInterval(start, stop));
			}
			SKDShiftWorkTime shift = new SKDShiftWorkTime();
			for (SKDDateInterval p : SKDDateInterval.merge(inRange))
			{
				shift.getWorkingPeriodMap().add(p.getStart());
				shift.getWorkingPeriodMap().add(p.getEnd());
			}
			// A shift with no work in the range still gets an entry, with no bounds.
			shifts.put(e.getKey(), shift);
		}
		return shifts;
	}
}
