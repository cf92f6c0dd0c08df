/*
 * Loads and keeps the REST view of each object structure, keyed by its name in upper case, from
 * MAXINTOBJECT and its OSLCQUERY rows. getOslcResourceInfo is synchronized over one shared map.
 * After a name loads without error, later calls return the same object and its saved query map.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * The REST views of the object structures, read once each from MAXINTOBJECT and its saved queries (OSLCQUERY).
 */
public class OslcResourceCache
{
	private static final OslcResourceCache instance = new OslcResourceCache();

	private final Map<String, OslcResourceInfo> infos = new HashMap<String, OslcResourceInfo>();

	public static OslcResourceCache getInstance()
	{
		return instance;
	}

	public synchronized OslcResourceInfo getOslcResourceInfo(String osName) throws MXException
	{
		// Upper-casing makes lookups case-insensitive, so "asset" and "ASSET" share one entry and
		// one query parameter.
		String name = osName.toUpperCase();
		OslcResourceInfo info = infos.get(name);
		if (info != null)
			return info;
		MXServer server = MXServer.getMXServer();
		DBManager db = server.getDBManager();
		try
		{
			Connection con = db.getConnection(db.getSystemConnectionKey());
			try (PreparedStatement ps = con.prepareStatement("select objectname, searchattrs, spattr from maxintobject where intobjectname = ?"))
			{
				ps.setString(1, name);
				try (ResultSet rs = ps.executeQuery())
				{
					// An unknown name fails here before anything is cached, so the next call
					// queries again.
					if (!rs.next())
						throw new MXSystemException("iface", "noobjectstructure", new Object[] { name });
					info = new OslcResourceInfo(server.getMboSetInfo(rs.getString(1)), rs.getString(2), rs.getString(3));
				}
			}
			try (PreparedStatement ps = con.prepareStatement("select queryname, clause from oslcquery where intobjectname = ?"))
			{
				ps.setString(1, name);
				try (ResultSet rs = ps.executeQuery())
				{
					// Saved queries are added before the info is cached, so no caller sees it
					// without them; a repeated query name keeps its last row.
					while (rs.next())
						info.getSavedQueryMap().put(rs.getString(1), new SavedQueryInfo(rs.getString(2)));
				}
			}
		}
		catch (SQLException e)
		{
			// SQL failures surface as MXSystemException and leave the map unchanged.
			throw new MXSystemException("system", "sql", e);
		}
		infos.put(name, info);
		return info;
	}
}
