/*
 * Reads a document type's default folder with a direct prepared query on the database connection
 * tied to the caller's connection key, and turns any SQL failure into a system exception.
 */
package psdi.app.doclink;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * The document link service: the document types' folders (DOCTYPES.DEFAULTFILEPATH).
 */
public class DoclinkService implements DoclinkServiceRemote
{
	public String getDefaultFilePath(String doctype, UserInfo userInfo) throws MXException, RemoteException
	{
		DBManager db = MXServer.getMXServer().getDBManager();
		try (PreparedStatement ps = db.getConnection(userInfo.getConnectionKey())
				.prepareStatement("select defaultfilepath from doctypes where doctype = ?"))
		{
			ps.setString(1, doctype);
			try (ResultSet rs = ps.executeQuery())
			{
				// Null when no DOCTYPES row matches; if several rows match, only the first is
				// read.
				return rs.next() ? rs.getString(1) : null;
			}
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", e);
		}
	}
}
