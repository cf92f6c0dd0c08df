package com.ibm.tivoli.maximo.oslc.provider;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import com.ibm.tivoli.oslc.OslcQuery;

import psdi.security.UserInfo;
import psdi.util.MXException;
import psdi.util.MXFormat;

/**
 * A REST query request: its parameters, parsed into an OslcQuery, the signed-in user, the session's CSRF
 * token and guest e-mail (both given by the host), and the response. The parameters read here:
 * fetchmodedelta and maxrowstamp (rows changed since), sqlwhere and csrftoken (a SQL where), subselect.REL.ATTR
 * (a dependent sub-select on a resource URI), savedQuery, template, qbeFilter, editmode, localized, useview.
 */
public class OslcRequest
{
	private static final String SUBSELECT = "subselect.";

	private final UserInfo userInfo;
	private final Map<String, String[]> queryParams;
	private final HttpServletResponse response;
	private final String csrfToken;
	private final String guestId;
	private final OslcQuery oslcQuery;

	/** csrfToken: the session's token, null when the session has none; guestId: the guest's e-mail, or null. */
	public OslcRequest(UserInfo userInfo, Map<String, String[]> queryParams, HttpServletResponse response, String csrfToken, String guestId)
			throws MXException
	{
		this.userInfo = userInfo;
		this.queryParams = queryParams;
		this.response = response;
		this.csrfToken = csrfToken;
		this.guestId = guestId;
		// Parsed once here; a bad query fails in the constructor.
		oslcQuery = new OslcQuery(queryParams);
	}

	public UserInfo getUserInfo()
	{
		return userInfo;
	}

	public Map<String, String[]> getQueryParams()
	{
		return queryParams;
	}

	/** The first value of the parameter, or null. */
	public String getQueryParam(String name)
	{
		String[] values = queryParams.get(name);
		// An empty value array counts as absent.
		return values == null || values.length == 0 ? null : values[0];
	}

	private boolean isSet(String name)
	{
		// The flag is the first value, read with MXFormat's boolean rules.
		return MXFormat.stringToBoolean(getQueryParam(name));
	}

	public OslcQuery getOslcQuery()
	{
		return oslcQuery;
	}

	public HttpServletResponse getHttpServletResponse()
	{
		return response;
	}

	public boolean isFetchModeDelta()
	{
		return isSet("fetchmodedelta");
	}

	public Long getMaxRowStamp()
	{
		String value = getQueryParam("maxrowstamp");
		// Trimmed; a non-numeric value throws NumberFormatException.
		return value == null ? null : Long.valueOf(value.trim());
	}

	public String getUserWhere()
	{
		return getQueryParam("sqlwhere");
	}

	public boolean isCsrfSession()
	{
		return csrfToken != null;
	}

	public boolean verifyCsrfToken()
	{
		// A session without a token never verifies; the comparison is exact and case-sensitive.
		return csrfToken != null && csrfToken.equals(getQueryParam("csrftoken"));
	}

	/** REL.ATTR to the URI of the resources whose ATTR values it must be among. */
	public Map<String, String> getDependentSubSelects()
	{
		Map<String, String> subSelects = new LinkedHashMap<String, String>();
		for (String name : queryParams.keySet())
		{
			// The key after the prefix is REL.ATTR, in the parameter map's order.
			if (name.startsWith(SUBSELECT))
				subSelects.put(name.substring(SUBSELECT.length()), getQueryParam(name));
		}
		return subSelects;
	}

	public String getSavedQuery()
	{
		return getQueryParam("savedQuery");
	}

	public String getTemplate()
	{
		return getQueryParam("template");
	}

	public String getQbeFilter()
	{
		return getQueryParam("qbeFilter");
	}

	public String getGuestId()
	{
		return guestId;
	}

	public boolean isEditMode()
	{
		return isSet("editmode");
	}

	public boolean isQueryLocalized()
	{
		return isSet("localized");
	}

	public String getUseView()
	{
		return getQueryParam("useview");
	}

	/**
	 * The handler asks the host to sort the rows in memory (an attribute without a column is sorted on); no host
	 * here reads that, so the request keeps no flag.
	 */
	public void setInMemorySort(boolean inMemorySort)
	{
	}
}
