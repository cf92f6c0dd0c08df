/* Stand-in for the platform's properties reader: a plain java.util.Properties load. */
package psdi.util;

import java.io.InputStream;
import java.util.Properties;

public class MXProperties
{
	/** Reads the properties from the stream; the flag (decrypt values) has no use here, since nothing is encrypted. */
	public static Properties loadProperties(InputStream in, boolean decrypt) throws Exception
	{
		Properties properties = new Properties();
		try (InputStream stream = in)
		{
			properties.load(stream);
		}
		return properties;
	}
}
