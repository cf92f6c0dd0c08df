/*
 * Stand-in for the platform's server. Settings come from the properties file that Version names,
 * read from the working directory when it holds one, else from the classpath root. Data lives in the
 * database those settings name (H2 over JDBC); the data dictionary (MAXOBJECT, MAXRELATIONSHIP,
 * MAXSERVICE, ...) is read from there, and its translator reads SYNONYMDOMAIN. No database is reached
 * before a caller needs one. A setting may be changed while the server runs (setProperty).
 * No licence or product key is installed: both key sets answer empty.
 */
package psdi.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import psdi.mbo.MaximoDD;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class MXServer implements MboServerInterface, MXServerRemote
{
	public static final String PROPERTIES_FILE = "maximo.properties";

	private static MXServer server;

	private final Properties properties = new Properties();
	private final UserInfo systemUserInfo;
	private final DBManager dbManager;
	private final Map<String, MboSetInfo> mboSetInfos = new HashMap<String, MboSetInfo>();
	private final Map<String, Object> services = new HashMap<String, Object>();
	private final MaximoDD maximoDD = new MaximoDD();

	public static synchronized MXServer getMXServer()
	{
		if (server == null)
			server = new MXServer();
		return server;
	}

	private MXServer()
	{
		File local = new File(PROPERTIES_FILE);
		try (InputStream in = local.isFile() ? new FileInputStream(local) : MXServer.class.getResourceAsStream("/" + PROPERTIES_FILE))
		{
			if (in != null)
				properties.load(in);
		}
		catch (java.io.IOException e)
		{
			throw new IllegalStateException(e);
		}
		String user = properties.getProperty("mxe.adminuserid", "ADMIN");
		systemUserInfo = new UserInfo(user, user, Locale.getDefault(), TimeZone.getDefault());
		systemUserInfo.setInsertSite(properties.getProperty("mxe.adminuser.insertsite"));
		systemUserInfo.setInsertOrg(properties.getProperty("mxe.adminuser.insertorg"));
		dbManager = new DBManager(properties, systemUserInfo.getConnectionKey());
	}

	public String getProperty(String name)
	{
		return properties.getProperty(name);
	}

	/** Changes a setting while the server runs; null removes it. */
	public void setProperty(String name, String value)
	{
		if (value == null)
			properties.remove(name);
		else
			properties.setProperty(name, value);
	}

	/** The server's clock. */
	public java.util.Date getDate() throws RemoteException
	{
		return new java.util.Date();
	}

	public MaximoDD getMaximoDD()
	{
		return maximoDD;
	}

	public DBManager getDBManager()
	{
		return dbManager;
	}

	public UserInfo getSystemUserInfo()
	{
		return systemUserInfo;
	}

	/** No product key is installed. */
	public HashSet<String> getProductKeys()
	{
		return new HashSet<String>();
	}

	/** No licence key is installed. */
	public HashSet<String> getLicenseKeys()
	{
		return new HashSet<String>();
	}

	public boolean isManage()
	{
		return false;
	}

	/** This stand-in holds no message texts, so callers use their own fixed text. */
	public MaxMessageCache getMaxMessageCache()
	{
		return null;
	}

	/** The database platform: 1 and 3 stand for two other databases; H2 takes the SQL of the rest (2). */
	public int getDBPlatform()
	{
		return 2;
	}

	public MboSetRemote getMboSet(String objectName, UserInfo userInfo) throws MXException, RemoteException
	{
		return getMboSetInfo(objectName).createSet(this, userInfo);
	}

	public synchronized MboSetInfo getMboSetInfo(String objectName) throws MXException
	{
		String name = objectName.toUpperCase();
		MboSetInfo info = mboSetInfos.get(name);
		if (info == null)
		{
			try
			{
				info = MboSetInfo.load(dbManager.getConnection(dbManager.getSystemConnectionKey()), name);
			}
			catch (SQLException e)
			{
				throw new MXSystemException("system", "sql", e);
			}
			mboSetInfos.put(name, info);
		}
		return info;
	}

	/** The installed languages (LANGUAGE rows): [i][0] is the language code. */
	public String[][] getLanguageList() throws MXException
	{
		java.util.List<String[]> languages = new java.util.ArrayList<String[]>();
		try (PreparedStatement ps = dbManager.getConnection(dbManager.getSystemConnectionKey())
				.prepareStatement("select maxlangcode from language order by maxlangcode"); ResultSet rs = ps.executeQuery())
		{
			while (rs.next())
				languages.add(new String[] { rs.getString(1) });
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", e);
		}
		return languages.toArray(new String[0][]);
	}

	/** Answers the service that MAXSERVICE names, one instance per service. */
	public synchronized Object lookup(String serviceName) throws MXException
	{
		String name = serviceName.toUpperCase();
		Object service = services.get(name);
		if (service != null)
			return service;
		try (PreparedStatement ps = dbManager.getConnection(dbManager.getSystemConnectionKey())
				.prepareStatement("select classname from maxservice where servicename = ?"))
		{
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery())
			{
				if (!rs.next())
					throw new MXSystemException("system", "noservice", new Object[] { name });
				service = Class.forName(rs.getString(1)).getConstructor().newInstance();
			}
		}
		catch (MXException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new MXSystemException("system", "noservice", e);
		}
		services.put(name, service);
		return service;
	}

	/** The server's date and time for a user of that locale and time zone (the same moment). */
	public Date getDate(Locale locale, TimeZone timeZone) throws RemoteException
	{
		return getDate();
	}
}
