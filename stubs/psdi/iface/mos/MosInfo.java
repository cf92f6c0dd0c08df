/* Stand-in for the integration layer's object structure: its main object and the date attribute of its timeline. */
package psdi.iface.mos;

public class MosInfo
{
	private final String objectName;
	private final String timeLineAttr;

	MosInfo(String objectName, String timeLineAttr)
	{
		this.objectName = objectName;
		this.timeLineAttr = timeLineAttr;
	}

	public String getObjectName()
	{
		return objectName;
	}

	public String getTimeLineAttr()
	{
		return timeLineAttr;
	}
}
