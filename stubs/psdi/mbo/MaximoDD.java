/* Stand-in for the platform's data dictionary as the server hands it out: here it answers the domain translator. */
package psdi.mbo;

import psdi.server.MXServer;

public class MaximoDD
{
	private final Translate translator = new Translate();

	public Translate getTranslator()
	{
		return translator;
	}

	/** The database platform, as the server answers it (2: the sequence syntax next value for seq, also H2's). */
	public int getDBPlatform()
	{
		return MXServer.getMXServer().getDBPlatform();
	}
}
