/* Stand-in for the platform's relationship description: a MAXRELATIONSHIP row. */
package psdi.mbo;

public class RelationInfo
{
	private final String name;
	private final String dest;
	private final String whereClause;

	RelationInfo(String name, String dest, String whereClause)
	{
		this.name = name;
		this.dest = dest;
		this.whereClause = whereClause;
	}

	public String getName()
	{
		return name;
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
