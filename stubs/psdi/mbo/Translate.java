/*
 * Stand-in for the platform's translator of domain values: the internal value of a synonym domain's value,
 * read from SYNONYMDOMAIN (domain, internal value, value; the value's case is ignored). A value outside the
 * domain is refused.
 */
package psdi.mbo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class Translate
{
	public String toInternalString(String domainId, String value) throws MXException
	{
		if (value == null || value.isEmpty())
			return "";
		return lookUp("select maxvalue from synonymdomain where upper(domainid) = upper(?) and upper(value) = upper(?)", domainId, value);
	}

	/** The domain's value for an internal value: the one spelled like it, else the first. */
	public String toExternalDefaultValue(String domainId, String internal, MboRemote mbo) throws MXException
	{
		return lookUp("select value from synonymdomain where upper(domainid) = upper(?) and maxvalue = ? order by case when value = maxvalue then 0 else 1 end, value",
				domainId, internal);
	}

	/** The first column of the query's first row for the domain and the value; a value outside the domain is refused. */
	private static String lookUp(String sql, String domainId, String value) throws MXException
	{
		DBManager db = MXServer.getMXServer().getDBManager();
		try (PreparedStatement ps = db.getConnection(db.getSystemConnectionKey()).prepareStatement(sql))
		{
			ps.setString(1, domainId);
			ps.setString(2, value);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
					return rs.getString(1);
			}
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", e);
		}
		throw new MXApplicationException("system", "notindomain", new Object[] { value, domainId });
	}
}
