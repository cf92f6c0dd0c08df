package com.ibm.tivoli.maximo.skd.gworkassign.model;

import java.util.Date;

import com.ibm.json.java.JSONArray;

import psdi.app.common.DateUtility;

/** Sums the hours of a resource's assignments per day of the week. */
public class ResourceUtility
{
	/** The resource's hours per day start at 0 for each day of the week. */
	public void clearHours(Resource resource)
	{
		JSONArray hours = resource.getJSONArray("hours");
		hours.clear();
		for (int i = 0; i < WeekUtility.DAYS; i++)
			hours.add(0.0);
	}

	/** Adds an assignment's hours to the day of the week it starts on; one that starts before the week counts on its first day. */
	public void addHours(Resource resource, WeekUtility week, Date start, double hours)
	{
		// Starts before the week are clamped to day 0. ResourceBuilder passes only starts before
		// the week end.
		int day = Math.max(0, DateUtility.timeDiffInDays(start, week.getStart()));
		JSONArray perDay = resource.getJSONArray("hours");
		// This needs clearHours to have run first. The entries are then Doubles, and all seven
		// days exist.
		perDay.set(day, (Double) perDay.get(day) + hours);
	}
}
