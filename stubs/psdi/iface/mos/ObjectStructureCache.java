/* Stand-in for the integration layer's object-structure cache: the MAXINTOBJECT rows, read once per structure. */
package psdi.iface.mos;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class ObjectStructureCache
{
	private static final ObjectStructureCache instance = new ObjectStructureCache();

	private final Map<String, MosInfo> infos = new HashMap<String, MosInfo>();

	public static ObjectStructureCache getInstance()
	{
		return instance;
	}

	public synchronized MosInfo getMosInfo(String osName) throws MXException
	{
		String name = osName.toUpperCase();
		MosInfo info = infos.get(name);
		if (info != null)
			return info;
		DBManager db = MXServer.getMXServer().getDBManager();
		try (PreparedStatement ps = db.getConnection(db.getSystemConnectionKey())
				.prepareStatement("select objectname, timelineattr from maxintobject where intobjectname = ?"))
		{
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery())
			{
				if (!rs.next())
					throw new MXSystemException("iface", "noobjectstructure", new Object[] { name });
				info = new MosInfo(rs.getString(1), rs.getString(2));
			}
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", e);
		}
		infos.put(name, info);
		return info;
	}
}
