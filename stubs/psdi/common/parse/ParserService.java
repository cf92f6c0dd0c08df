/*
 * Stand-in for the platform's expression service (service PARSER): evaluates a condition written as
 * an SQL where clause on one record. The database evaluates it over a one-row table of the record's
 * values, each bound as a parameter (decimals as DECFLOAT, which keeps their scale).
 */
package psdi.common.parse;

import java.rmi.RemoteException;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class ParserService implements ParserServiceRemote
{
	public boolean getBoolean(String expression, MboRemote mbo) throws MXException, RemoteException
	{
		List<MboValue> values = new ArrayList<MboValue>();
		StringBuilder columns = new StringBuilder();
		for (psdi.mbo.MboValueInfo info : ((Mbo) mbo).getThisMboSet().getMboSetInfo().getAttributes())
		{
			MboValue value = ((Mbo) mbo).getMboValue(info.getName());
			boolean decimal = value.getSqlType() == Types.DECIMAL || value.getSqlType() == Types.NUMERIC;
			columns.append(columns.length() == 0 ? "" : ", ").append("cast(? as ")
					.append(decimal ? "DECFLOAT" : JDBCType.valueOf(value.getSqlType()).getName()).append(") as ").append(info.getName());
			values.add(value);
		}
		DBManager db = MXServer.getMXServer().getDBManager();
		try (PreparedStatement ps = db.getConnection(mbo.getUserInfo().getConnectionKey())
				.prepareStatement("select count(*) from (select " + columns + ") t where " + expression))
		{
			for (int i = 0; i < values.size(); i++)
				ps.setObject(i + 1, values.get(i).getObject());
			try (ResultSet rs = ps.executeQuery())
			{
				rs.next();
				return rs.getInt(1) > 0;
			}
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", new Object[] { e.getMessage() });
		}
	}
}
