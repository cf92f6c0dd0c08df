package example;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Statement;

import psdi.server.DBManager;
import psdi.server.MXServer;

/** Test helper: SQL on the in-memory database of the test properties, and the example's commands. */
public class Site
{
	/**
	 * Statements run in the order given. The first failing one throws, and the statements after it
	 * are not run.
	 */
	public static void sql(String... statements) throws Exception
	{
		DBManager db = MXServer.getMXServer().getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		try (Statement st = con.createStatement())
		{
			for (String s : statements)
				st.execute(s);
		}
	}

	/** Runs an example command and answers what it printed. */
	public static String run(String... args)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Example.run(args, new PrintStream(out, true));
		// Trimmed, so callers never see a leading or trailing line break.
		return out.toString().trim();
	}

	/** The rows of a query on the test database: one line a row, the columns joined by |. */
	public static String query(String select) throws Exception
	{
		DBManager db = MXServer.getMXServer().getDBManager();
		StringBuilder out = new StringBuilder();
		try (Statement st = db.getConnection(db.getSystemConnectionKey()).createStatement(); java.sql.ResultSet rs = st.executeQuery(select))
		{
			while (rs.next())
			{
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					out.append(i == 1 ? (out.length() == 0 ? "" : "\n") : "|").append(rs.getString(i));
			}
		}
		return out.toString();
	}
}
