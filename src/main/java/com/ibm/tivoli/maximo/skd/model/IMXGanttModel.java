/*
 * Declares what a Gantt model exposes: its project id and settings, and its planned and actual
 * date ranges with offsets. It also carries the calendar data that setters fill in. That data
 * covers shift work hours, asset and location calendars and overlaps, and merged work and non-work
 * periods. It also covers break patterns and the day sequence of work period patterns.
 */
package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;

import com.ibm.tivoli.maximo.util.Range;

/** A Gantt model: its project, its date range and the work calendars that the chart shades. */
public interface IMXGanttModel extends Serializable
{
	/** How a model counts its activities' percent complete. */
	enum PercentCompleteType
	{
		/**
		 * NONE is the only constant, so a switch over this type has one case.
		 */
		NONE
	}

	String getProjectId();

	void setUseWith(String useWith);

	void setProjectType(String projectType);

	void setShowMaintOperFlag(boolean show);

	Range<Date> getProjectStartEnd();

	/**
	 * WeekUtility.init calls this before getSelectedFirstDayWeek and ignores the returned range.
	 */
	Range<Date> getActualProjectStartEnd();

	int getProjectStartOffsetDays();

	int getProjectEndOffsetDays();

	HashMap<String, SKDCalendarInfo> getWorkHourList();

	void setWorkHourList(HashMap<String, SKDCalendarInfo> shiftCalendars);

	void setAssetLocWorkHourList(HashMap<String, SKDCalendarInfo> calendars);

	void setAssetLocNonWorkHourList(HashMap<String, SKDCalendarInfo> calendars);

	void setAssetLocOverlapMap(HashMap<String, ArrayList<SKDDateInterval>> overlaps);

	ArrayList<Date> getMergedNonWorkPeriod();

	/**
	 * SKDMultiShiftMerger.mergeShifts returns an ArrayList<Date> of this type: sorted start and
	 * end dates, alternating.
	 */
	void setMergedNonWorkPeriod(ArrayList<Date> periods);

	void setMergedWorkPeriod(ArrayList<Date> periods);

	HashMap getCalendarBreakPatternMap();

	void setCalendarBreakPatternMap(HashMap<String, ArrayList> breaks);

	HashMap getCalendarBreakPatternCount();

	void setCalendarBreakPatternCount(HashMap<String, Integer> daysInShiftPattern);

	TreeMap<Date, String> getWorkPeriodPatternDaySeq();

	void setWorkPeriodPatternDaySeq(TreeMap<Date, String> daySequence);
}
