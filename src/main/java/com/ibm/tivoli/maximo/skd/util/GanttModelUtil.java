package com.ibm.tivoli.maximo.skd.util;

import java.util.Date;

import com.ibm.tivoli.maximo.skd.model.IMXGanttModel;
import com.ibm.tivoli.maximo.util.DateRange;
import com.ibm.tivoli.maximo.util.Range;

import psdi.app.common.DateUtility;

/** Calculations on Gantt models. */
public class GanttModelUtil
{
	/**
	 * The window a model shows: its project range, or its actual range while the project range is unset,
	 * widened by the model's start and end offset days.
	 */
	public static DateRange calculateProjectMinMax(IMXGanttModel model)
	{
		Range<Date> range = model.getProjectStartEnd();
		// An unset or half-set project range falls back to the actual range.
		if (range == null || range.getStart() == null || range.getEnd() == null)
			range = model.getActualProjectStartEnd();
		// If neither range is complete, the window is an empty DateRange.
		if (range.getStart() == null || range.getEnd() == null)
			return new DateRange();
		// Project 10 to 20 March with a start offset of 2 and an end offset of 3 gives 8 to 23
		// March.
		return new DateRange(DateUtility.addDays(range.getStart(), -model.getProjectStartOffsetDays()),
				DateUtility.addDays(range.getEnd(), model.getProjectEndOffsetDays()));
	}
}
