/* Stand-in for the platform's direct SQL helper: runs a query on the connection of a connection key. */
package psdi.mbo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import psdi.security.ConnectionKey;
import psdi.server.MXServer;

public class DBShortcut
{
	private ConnectionKey key;
	private Connection connection;
	private Statement statement;

	public void connect(ConnectionKey key) throws SQLException
	{
		connection = MXServer.getMXServer().getDBManager().getConnection(key);
		this.key = key;
	}

	public ResultSet executeQuery(String sql) throws SQLException
	{
		statement = connection.createStatement();
		return statement.executeQuery(sql);
	}

	/** Closes the statement and its results, and gives the connection back. */
	public void close()
	{
		try
		{
			if (statement != null)
				statement.close();
		}
		catch (SQLException e)
		{
		}
		if (key != null)
			MXServer.getMXServer().getDBManager().freeConnection(key);
	}
}
