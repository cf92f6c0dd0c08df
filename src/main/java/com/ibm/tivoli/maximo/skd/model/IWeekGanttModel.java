package com.ibm.tivoli.maximo.skd.model;

import java.util.Date;
import java.util.TimeZone;

/** A Gantt model shown a week at a time. */
public interface IWeekGanttModel extends IMXGanttModel
{
	/**
	 * WeekUtility takes this as the week's first day and adds seven days for its end.
	 */
	Date getSelectedFirstDayWeek();

	TimeZone getUserTimezone();
}
