/* Stand-in type for the platform's message cache; this stand-in holds no message texts. */
package psdi.server;

import psdi.security.UserInfo;

public interface MaxMessageCache
{
	MaxMessage getTaggedMessage(String group, String key);

	MaxMessage getTaggedMessage(String group, String key, UserInfo userInfo);
}
