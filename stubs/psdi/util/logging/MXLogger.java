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

	/** Info messages are written when the Java system property mxe.logging.info is true. */
	public boolean isInfoEnabled()
	{
		return Boolean.getBoolean("mxe.logging.info");
	}

	public void info(Object message)
	{
		if (isInfoEnabled())
			System.err.println("INFO " + name + ": " + message);
	}
}
