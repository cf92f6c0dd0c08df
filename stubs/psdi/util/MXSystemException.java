/* Stand-in for the platform's system-level exception. */
package psdi.util;

public class MXSystemException extends MXException
{
	public MXSystemException(String group, String key)
	{
		super(group, key);
	}

	public MXSystemException(String group, String key, Object[] params)
	{
		super(group, key, params);
	}

	public MXSystemException(String group, String key, Throwable cause)
	{
		super(group, key, null, cause);
	}
}
