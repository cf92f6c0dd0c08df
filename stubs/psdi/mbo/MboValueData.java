/* Stand-in for the platform's snapshot of a field's value as a client reads it. */
package psdi.mbo;

import psdi.util.MXException;

public class MboValueData
{
	private final MboValue value;

	MboValueData(MboValue value)
	{
		this.value = value;
	}

	public long getDataAsLong() throws MXException
	{
		return value.getLong();
	}
}
