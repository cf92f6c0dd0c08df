package com.ibm.tivoli.maximo.oslc.provider;

/**
 * A template of an object structure: the properties it selects and the saved query it applies.
 */
public class OSTemplateInfo
{
	/**
	 * Either one is null when its column is.
	 */
	private final String selectClause;
	private final String savedQuery;

	public OSTemplateInfo(String selectClause, String savedQuery)
	{
		this.selectClause = selectClause;
		this.savedQuery = savedQuery;
	}

	public String getSelectClause()
	{
		return selectClause;
	}

	public String getSavedQuery()
	{
		return savedQuery;
	}
}
