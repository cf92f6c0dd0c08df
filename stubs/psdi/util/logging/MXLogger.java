/* Stand-in for the platform's logger: writes to standard error. */
package psdi.util.logging;

public class MXLogger
{
	private final String name;

	MXLogger(String name)
	{
		this.name = name;
	}

	/** Debug messages are not written. */
	public void debug(Object message)
	{
	}

	public void error(Object message)
	{
		System.err.println("ERROR " + name + ": " + message);
	}

	public void error(Object message, Throwable t)
	{
		error(message);
		t.printStackTrace();
	}
}
