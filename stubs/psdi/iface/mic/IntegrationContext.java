/*
 * Stand-in for the platform's integration context: the properties of the integration message that the
 * current thread is processing; there is none outside integration.
 */
package psdi.iface.mic;

import java.util.HashMap;
import java.util.Map;

public class IntegrationContext
{
	private static final ThreadLocal<IntegrationContext> current = new ThreadLocal<IntegrationContext>();

	private final Map<String, Object> properties = new HashMap<String, Object>();

	public static IntegrationContext getCurrentContext()
	{
		return current.get();
	}

	/** Starts (a context) or ends (null) the current thread's integration processing. */
	public static void setCurrentContext(IntegrationContext context)
	{
		current.set(context);
	}

	public Object getProperty(String name)
	{
		return properties.get(name);
	}

	public void setProperty(String name, Object value)
	{
		properties.put(name, value);
	}
}
