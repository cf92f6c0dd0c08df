package com.ibm.tivoli.maximo.oslc.provider;

/**
 * A saved query of an object structure: its name and its where clause.
 */
public class SavedQueryInfo
{
	private final String name;
	private final String clause;

	SavedQueryInfo(String name, String clause)
	{
		this.name = name;
		this.clause = clause;
	}

	public String getName()
	{
		return name;
	}

	public String getClause()
	{
		return clause;
	}
}
