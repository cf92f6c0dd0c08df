package com.ibm.tivoli.maximo.skd.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/** Connection helpers of the scheduler's SQL log. */
public class ConnUtil
{
	/** The database session id of the connection, or "" when the database does not tell it. */
	public static String getSPID(Connection conn)
	{
		// Any SQLException, such as from a database without session_id(), gives "" so that logging
		// never fails.
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("select session_id()"))
		{
			return rs.next() ? rs.getString(1) : "";
		}
		catch (SQLException e)
		{
			return "";
		}
	}
}
