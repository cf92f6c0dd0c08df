/* Stand-in for the platform's JDBC connection helper. */
package psdi.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DBConnect
{
	/** Opens a connection and makes the schema owner the current schema when the database has that schema. */
	public static Connection getConnection(String url, String user, String password, String schemaOwner) throws SQLException
	{
		Connection con = DriverManager.getConnection(url, user, password);
		if (schemaOwner != null)
		{
			try (ResultSet rs = con.getMetaData().getSchemas(null, schemaOwner))
			{
				if (rs.next())
					con.setSchema(schemaOwner);
			}
		}
		return con;
	}
}
