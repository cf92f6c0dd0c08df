/*
 * Stand-in for the platform's database manager: one JDBC connection to the database that the
 * properties name, opened on first use (and again when a caller closed it). When the database lacks
 * the data dictionary, the shipped schema script is run once.
 */
package psdi.server;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.h2.tools.RunScript;

import psdi.security.ConnectionKey;
import psdi.util.DBConnect;

public class DBManager
{
	private final Properties properties;
	private final ConnectionKey systemKey;
	private Connection connection;

	DBManager(Properties properties, ConnectionKey systemKey)
	{
		this.properties = properties;
		this.systemKey = systemKey;
	}

	public ConnectionKey getSystemConnectionKey()
	{
		return systemKey;
	}

	/** The connection, opened when needed; a failure to open it is thrown unchecked. */
	public synchronized Connection getConnection(ConnectionKey key)
	{
		try
		{
			return open();
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private Connection open() throws SQLException
	{
		if (connection == null || connection.isClosed())
		{
			try
			{
				Class.forName(properties.getProperty("mxe.db.driver", "org.h2.Driver"));
			}
			catch (ClassNotFoundException e)
			{
				throw new SQLException(e);
			}
			connection = DBConnect.getConnection(properties.getProperty("mxe.db.url"), properties.getProperty("mxe.db.user"),
					properties.getProperty("mxe.db.password"), properties.getProperty("mxe.db.schemaowner"));
			createSchemaIfMissing();
		}
		return connection;
	}

	/** The connection stays open for the next caller. */
	public void freeConnection(ConnectionKey key)
	{
	}

	private void createSchemaIfMissing() throws SQLException
	{
		try (ResultSet rs = connection.getMetaData().getTables(null, connection.getSchema(), "MAXOBJECT", null))
		{
			if (rs.next())
				return;
		}
		try (Reader script = new InputStreamReader(MXServer.class.getResourceAsStream("/schema.sql"), StandardCharsets.UTF_8))
		{
			RunScript.execute(connection, script);
		}
		catch (java.io.IOException e)
		{
			throw new SQLException(e);
		}
	}
}
