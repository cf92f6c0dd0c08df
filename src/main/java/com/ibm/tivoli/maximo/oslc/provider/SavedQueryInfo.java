package com.ibm.tivoli.maximo.oslc.provider;

/**
 * A saved query of an object structure: its where clause.
 */
public class SavedQueryInfo
{
	/**
	 * This is kept as read from OSLCQUERY. SavedQueryHandler parenthesizes it before joining it to
	 * a where.
	 */
	private final String clause;

	SavedQueryInfo(String clause)
	{
		this.clause = clause;
	}

	public String getClause()
	{
		return clause;
	}
}
