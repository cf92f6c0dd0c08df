/* Stand-in for the platform's checked business exception: a message group, a key and parameters. */
package psdi.util;

import java.util.Arrays;

public class MXException extends Exception
{
	private final String group;
	private final String key;

	public MXException(String group, String key)
	{
		this(group, key, null, null);
	}

	public MXException(String group, String key, Object[] params)
	{
		this(group, key, params, null);
	}

	public MXException(String group, String key, Object[] params, Throwable cause)
	{
		// The message is group#key plus any parameters, not the platform's looked-up message text.
		super(group + "#" + key + (params == null || params.length == 0 ? "" : " " + Arrays.toString(params)), cause);
		this.group = group;
		this.key = key;
	}

	public String getErrorGroup()
	{
		return group;
	}

	public String getErrorKey()
	{
		return key;
	}
}
