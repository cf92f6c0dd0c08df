/* Stand-in for the platform's relationship description: a MAXRELATIONSHIP row. */
package psdi.mbo;

public class RelationInfo
{
	private final String dest;
	private final String whereClause;

	RelationInfo(String dest, String whereClause)
	{
		this.dest = dest;
		this.whereClause = whereClause;
	}

	public String getDest()
	{
		return dest;
	}

	public String getWhereClause()
	{
		return whereClause;
	}
}
