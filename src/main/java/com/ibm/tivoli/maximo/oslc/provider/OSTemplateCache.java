/*
 * A process-wide singleton that reads an object structure's template from OSTEMPLATE on first
 * request. It keeps each result, null included, in a map that the synchronized lookup alone reads
 * and fills.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import psdi.server.DBManager;
import psdi.server.MXServer;

/**
 * The templates of the object structures (OSTEMPLATE rows), read once each.
 */
public class OSTemplateCache
{
	private static final OSTemplateCache instance = new OSTemplateCache();

	private final Map<String, OSTemplateInfo> infos = new HashMap<String, OSTemplateInfo>();

	public static OSTemplateCache getInstance()
	{
		return instance;
	}

	/** The template of that name, or null when the structure has none. */
	public synchronized OSTemplateInfo getTemplateInfo(String osName, String templateName)
	{
		// Only the structure name is upper-cased, so "wotrack"/"A" and "WOTRACK"/"A" share one
		// entry, but "a" and "A" do not.
		String key = osName.toUpperCase() + "/" + templateName;
		// The check uses containsKey, not a null test, so a template found missing is cached as
		// null and not queried again.
		if (infos.containsKey(key))
			return infos.get(key);
		DBManager db = MXServer.getMXServer().getDBManager();
		try (PreparedStatement ps = db.getConnection(db.getSystemConnectionKey())
				.prepareStatement("select selectclause, savedquery from ostemplate where intobjectname = ? and templatename = ?"))
		{
			ps.setString(1, osName.toUpperCase());
			ps.setString(2, templateName);
			try (ResultSet rs = ps.executeQuery())
			{
				OSTemplateInfo info = rs.next() ? new OSTemplateInfo(rs.getString(1), rs.getString(2)) : null;
				infos.put(key, info);
				return info;
			}
		}
		catch (SQLException e)
		{
			// A database failure caches nothing, so the next call queries again.
			throw new IllegalStateException(e);
		}
	}
}
