/* Stand-in for the platform's key of a record: the values of the object's key attributes, in key order. */
package psdi.mbo;

public class KeyValue
{
	private final String[] values;

	KeyValue(String[] values)
	{
		this.values = values;
	}

	public String[] getAsString()
	{
		return values.clone();
	}
}
