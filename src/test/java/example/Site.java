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
		return out.toString().trim();
	}
}
