/* Stand-in for the platform's data dictionary as the server hands it out: here it answers the domain translator. */
package psdi.mbo;

import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class MaximoDD
{
	private final Translate translator = new Translate();

	public Translate getTranslator()
	{
		return translator;
	}

	/** The database platform by its sequence syntax: 1 seq.nextval, 2 next value for seq (also H2), 3 nextval for seq. */
	public int getDBPlatform() throws MXException
	{
		DBManager db = MXServer.getMXServer().getDBManager();
		String product;
		try
		{
			product = db.getConnection(db.getSystemConnectionKey()).getMetaData().getDatabaseProductName().toUpperCase();
		}
		catch (java.sql.SQLException e)
		{
			throw new MXSystemException("system", "sql", e);
		}
		if (product.contains("ORACLE"))
			return 1;
		if (product.contains("DB2"))
			return 3;
		return 2;
	}
}
