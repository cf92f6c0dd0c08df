/* Stand-in for the integration layer's column of an object structure: the attribute it stands for. */
package psdi.iface.mos;

public class IfaceColumnInfo
{
	private final String name;

	public IfaceColumnInfo(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
