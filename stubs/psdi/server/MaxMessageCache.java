/* Stand-in type for the platform's message cache; this stand-in holds no message texts. */
package psdi.server;

public interface MaxMessageCache
{
	MaxMessage getTaggedMessage(String group, String key);
}
