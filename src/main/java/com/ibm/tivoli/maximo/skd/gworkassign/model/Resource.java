package com.ibm.tivoli.maximo.skd.gworkassign.model;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.skd.model.IMXResource;

/**
 * A labor or crew row of the week view, as the JSON object the chart reads: id (object name and code, unique
 * across object names), objectname, code, _OBJECTID (the record's unique id), assignments (wonum, start,
 * finish, hours) and hours (the assigned hours of each day of the week).
 */
public class Resource extends JSONObject implements IMXResource
{
	public Resource(String objectName, String code, long objectId)
	{
		// Prefixing the object name keeps ids distinct when a labor and a crew share a code. For
		// example, "LABOR:1001".
		put("id", objectName + ":" + code);
		put("objectname", objectName);
		put("code", code);
		put("_OBJECTID", objectId);
		put("assignments", new JSONArray());
		// This is empty until ResourceUtility.clearHours fills it with one 0.0 per day.
		put("hours", new JSONArray());
	}

	@Override
	public String getID()
	{
		return (String) get("id");
	}

	public String getObjectName()
	{
		return (String) get("objectname");
	}

	public long getLong(String key)
	{
		// This reads any Number, whether stored as Integer or Long. A missing key throws.
		return ((Number) get(key)).longValue();
	}

	public JSONArray getJSONArray(String key)
	{
		return (JSONArray) get(key);
	}
}
