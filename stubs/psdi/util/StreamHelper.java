/* Stand-in for the platform's hook that reads product description files out of a bundle. */
package psdi.util;

import java.io.InputStream;
import java.util.HashMap;

public interface StreamHelper
{
	HashMap<String, InputStream> getStream(String productDir) throws Exception;
}
