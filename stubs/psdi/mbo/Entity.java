/* Stand-in for the platform's table description: whether the table keeps a ROWSTAMP column. */
package psdi.mbo;

public class Entity
{
	private final boolean rowStamp;

	Entity(boolean rowStamp)
	{
		this.rowStamp = rowStamp;
	}

	public boolean hasRowStamp()
	{
		return rowStamp;
	}
}
