package com.ibm.tivoli.maximo.skd.gworkassign.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import com.ibm.tivoli.maximo.skd.model.IWeekGanttModel;

import psdi.app.common.DateUtility;

/** The week a model shows: its seven days from the selected first day, and the user's time zone for its texts. */
public class WeekUtility
{
	public static final int DAYS = 7;

	private Date start;
	private Date end;
	private TimeZone timeZone;

	/** Takes the model's selected week; a model without dates first gets those of the server's date. */
	public void init(IWeekGanttModel model)
	{
		// The result is not used; the call is made for its effect on the model.
		model.getActualProjectStartEnd();
		start = model.getSelectedFirstDayWeek();
		// The end is exclusive: seven days after the start.
		end = DateUtility.addDays(start, DAYS);
		timeZone = model.getUserTimezone();
	}

	/** The first day of the week, at 00:00. */
	public Date getStart()
	{
		return start;
	}

	/** The day after the week, at 00:00. */
	public Date getEnd()
	{
		return end;
	}

	/** A date and time as yyyy-MM-ddTHH:mm in the user's time zone. */
	public String format(Date date)
	{
		// A new format is made per call, since SimpleDateFormat is not thread-safe to share.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
		format.setTimeZone(timeZone);
		return format.format(date);
	}
}
