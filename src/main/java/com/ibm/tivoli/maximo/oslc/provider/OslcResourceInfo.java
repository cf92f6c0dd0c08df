package com.ibm.tivoli.maximo.oslc.provider;

import java.util.HashMap;
import java.util.Map;

import psdi.mbo.MboSetInfo;

/**
 * The REST view of an object structure: the attributes that oslc.searchTerms searches, the attribute that _sp
 * filters, its saved queries by name, and its primary resource.
 */
public class OslcResourceInfo
{
	private final String[] searchableAttributes;
	private final String oslcSpAttr;
	/**
	 * This is empty at construction and filled by OslcResourceCache from OSLCQUERY.
	 */
	private final Map<String, SavedQueryInfo> savedQueryMap = new HashMap<String, SavedQueryInfo>();
	private final OslcResourceDetailInfo primaryResourceDetailInfo;

	OslcResourceInfo(MboSetInfo object, String searchableAttributes, String oslcSpAttr)
	{
		// Parts are not trimmed, so "A, B" gives "A" and " B". An empty string gives one empty
		// name. Null stays null.
		this.searchableAttributes = searchableAttributes == null ? null : searchableAttributes.split(",");
		this.oslcSpAttr = oslcSpAttr;
		primaryResourceDetailInfo = new OslcResourceDetailInfo(object);
	}

	public String[] getSearchableAttributes()
	{
		return searchableAttributes;
	}

	public String getOslcSpAttr()
	{
		return oslcSpAttr;
	}

	public Map<String, SavedQueryInfo> getSavedQueryMap()
	{
		return savedQueryMap;
	}

	public OslcResourceDetailInfo getPrimaryResourceDetailInfo()
	{
		return primaryResourceDetailInfo;
	}
}
