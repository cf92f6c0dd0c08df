/*
 * Stand-in for the platform's object description, read from the data dictionary: MAXOBJECT (class and
 * table), the table's columns, MAXATTRIBUTE (defaults and attributes kept in memory only) and
 * MAXRELATIONSHIP.
 */
package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import psdi.security.UserInfo;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class MboSetInfo
{
	private final String name;
	private final String className;
	private final String entityName;
	private String uniqueIDName;
	private final Map<String, MboValueInfo> attributes = new LinkedHashMap<String, MboValueInfo>();
	private final Map<String, RelationInfo> relations = new LinkedHashMap<String, RelationInfo>();

	private MboSetInfo(String name, String className, String entityName)
	{
		this.name = name;
		this.className = className;
		this.entityName = entityName;
	}

	public static MboSetInfo load(Connection con, String objectName) throws SQLException, MXException
	{
		MboSetInfo info;
		try (PreparedStatement ps = con.prepareStatement("select classname, entityname from maxobject where objectname = ?"))
		{
			ps.setString(1, objectName);
			try (ResultSet rs = ps.executeQuery())
			{
				if (!rs.next())
					throw new MXSystemException("system", "noobject", new Object[] { objectName });
				info = new MboSetInfo(objectName, rs.getString(1), rs.getString(2));
			}
		}
		if (info.entityName != null)
		{
			try (PreparedStatement ps = con.prepareStatement("select * from " + info.entityName + " where 1 = 0");
					ResultSet rs = ps.executeQuery())
			{
				ResultSetMetaData md = rs.getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++)
				{
					String column = md.getColumnName(i).toUpperCase();
					MboValueInfo vi = new MboValueInfo(column, md.getColumnType(i), true);
					vi.required = md.isNullable(i) == ResultSetMetaData.columnNoNulls;
					info.attributes.put(column, vi);
				}
			}
			if (info.attributes.containsKey(info.entityName.toUpperCase() + "ID"))
				info.uniqueIDName = info.entityName.toUpperCase() + "ID";
		}
		try (PreparedStatement ps = con.prepareStatement(
				"select attributename, maxtype, persistent, defaultvalue from maxattribute where objectname = ?"))
		{
			ps.setString(1, objectName);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					String attribute = rs.getString(1).toUpperCase();
					MboValueInfo vi = info.attributes.get(attribute);
					if (vi == null)
					{
						vi = new MboValueInfo(attribute, MboValueInfo.sqlTypeOf(rs.getString(2)), rs.getBoolean(3));
						info.attributes.put(attribute, vi);
					}
					vi.defaultValue = rs.getString(4);
				}
			}
		}
		try (PreparedStatement ps = con.prepareStatement("select name, child, whereclause from maxrelationship where parent = ?"))
		{
			ps.setString(1, objectName);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
					info.relations.put(rs.getString(1).toUpperCase(), new RelationInfo(rs.getString(2), rs.getString(3)));
			}
		}
		return info;
	}

	/** Makes the set of this object: the MAXOBJECT class when it is a set, else a plain set of records of that class. */
	public MboSet createSet(MboServerInterface server, UserInfo userInfo) throws MXException, RemoteException
	{
		MboSet set;
		try
		{
			Class<?> cls = className == null ? null : Class.forName(className);
			if (cls != null && MboSet.class.isAssignableFrom(cls))
				set = (MboSet) cls.getConstructor(MboServerInterface.class).newInstance(server);
			else
				set = new GenericMboSet(server, cls);
		}
		catch (ReflectiveOperationException e)
		{
			throw new MXSystemException("system", "noclass", e);
		}
		set.init(this, userInfo);
		return set;
	}

	public String getName()
	{
		return name;
	}

	public String getEntityName()
	{
		return entityName;
	}

	public boolean isPersistent()
	{
		return entityName != null;
	}

	public String getUniqueIDName()
	{
		return uniqueIDName;
	}

	public MboValueInfo getMboValueInfo(String attribute)
	{
		return attributes.get(attribute.toUpperCase());
	}

	public Collection<MboValueInfo> getAttributes()
	{
		return attributes.values();
	}

	public RelationInfo getRelationInfo(String relationName)
	{
		return relations.get(relationName.toUpperCase());
	}
}
