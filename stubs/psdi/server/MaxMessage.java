/* Stand-in type for one message of the platform's message cache. */
package psdi.server;

public interface MaxMessage
{
	String getMessage();

	String getMessage(Object[] params);
}
