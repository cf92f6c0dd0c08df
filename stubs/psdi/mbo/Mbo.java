/*
 * Stand-in for the platform's record: typed fields, the related sets reached by relationship name
 * (one set per name, and per name and where for an ad-hoc relationship), and the add, change and
 * delete marks that the set's save writes out.
 */
package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class Mbo implements MboRemote
{
	/** Access modifier: no read-only check. */
	public static final long NOACCESSCHECK = 2L;
	/** Access modifier: the field classes do not run. */
	public static final long NOACTION = 8L;
	/** Field flags: read-only and required. */
	public static final long READONLY = 7L;
	public static final long REQUIRED = 128L;

	private final MboSet thisSet;
	private final Map<String, MboValue> values = new LinkedHashMap<String, MboValue>();
	private final Map<String, MboSetRemote> relatedSets = new LinkedHashMap<String, MboSetRemote>();
	private boolean toBeAdded;
	private boolean toBeDeleted;
	private boolean modified;

	public Mbo(MboSet ms) throws RemoteException
	{
		thisSet = ms;
		for (MboValueInfo vi : ms.getMboSetInfo().getAttributes())
			values.put(vi.getName(), new MboValue(this, vi));
	}

	public MboSet getThisMboSet()
	{
		return thisSet;
	}

	public MboServerInterface getMboServer()
	{
		return thisSet.getMboServer();
	}

	public String getName() throws RemoteException
	{
		return thisSet.getMboSetInfo().getName();
	}

	public UserInfo getUserInfo() throws RemoteException
	{
		return thisSet.getUserInfo();
	}

	public MboRemote getOwner() throws RemoteException
	{
		return thisSet.getOwner();
	}

	public MXLogger getMboLogger()
	{
		return MXLoggerFactory.getLogger("mbo." + thisSet.getMboSetInfo().getName());
	}

	public MboValue getMboValue(String attribute) throws MXException
	{
		MboValue value = values.get(attribute.toUpperCase());
		if (value == null)
			throw new MXApplicationException("system", "noattribute", new Object[] { attribute, thisSet.getMboSetInfo().getName() });
		return value;
	}

	Collection<MboValue> getMboValues()
	{
		return values.values();
	}

	public String getString(String attribute) throws MXException, RemoteException
	{
		int dot = attribute.indexOf('.');
		if (dot > 0)
		{
			MboRemote related = getMboSet(attribute.substring(0, dot)).getMbo(0);
			return related == null ? "" : related.getString(attribute.substring(dot + 1));
		}
		return getMboValue(attribute).getString();
	}

	public int getInt(String attribute) throws MXException, RemoteException
	{
		return (int) getMboValue(attribute).getLong();
	}

	public long getLong(String attribute) throws MXException, RemoteException
	{
		return getMboValue(attribute).getLong();
	}

	public double getDouble(String attribute) throws MXException, RemoteException
	{
		Object value = getMboValue(attribute).getObject();
		return value == null ? 0 : value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
	}

	public boolean getBoolean(String attribute) throws MXException, RemoteException
	{
		return getMboValue(attribute).getBoolean();
	}

	public Date getDate(String attribute) throws MXException, RemoteException
	{
		return getMboValue(attribute).getDate();
	}

	public boolean isNull(String attribute) throws MXException, RemoteException
	{
		return getMboValue(attribute).isNull();
	}

	public void setValue(String attribute, String value) throws MXException, RemoteException
	{
		setValue(attribute, value, 0L);
	}

	public void setValue(String attribute, int value) throws MXException, RemoteException
	{
		setValue(attribute, String.valueOf(value));
	}

	/** A yes/no value: 1 or 0 in a number column, Y or N in a yes/no one. */
	public void setValue(String attribute, boolean value) throws MXException, RemoteException
	{
		setValue(attribute, value, 0L);
	}

	/** Binary content; no field class acts on it. */
	public void setValue(String attribute, byte[] value) throws MXException, RemoteException
	{
		getMboValue(attribute).setModified(value);
	}

	public byte[] getBytes(String attribute) throws MXException, RemoteException
	{
		Object value = getMboValue(attribute).getObject();
		return value instanceof byte[] ? (byte[]) value : null;
	}

	public float getFloat(String attribute) throws MXException, RemoteException
	{
		return (float) getDouble(attribute);
	}

	/** One language is kept: the text in any language is the field's own. */
	public String getString(String attribute, String langCode) throws MXException, RemoteException
	{
		return getString(attribute);
	}

	/** One language is kept: the text in any language becomes the field's own, set with the access modifier. */
	public void setMLValue(String attribute, String langCode, String value, long accessModifier) throws MXException, RemoteException
	{
		setValue(attribute, value, accessModifier);
	}

	/** Copies the source's values into these attributes; with NOACCESSCHECK they go in as they are, with no check or field class. */
	public void copyValue(MboRemote source, String[] sourceAttributes, String[] attributes, long accessModifier) throws MXException, RemoteException
	{
		for (int i = 0; i < attributes.length; i++)
		{
			if ((accessModifier & NOACCESSCHECK) != 0)
				getMboValue(attributes[i]).setModified(((Mbo) source).getMboValue(sourceAttributes[i]).getObject());
			else
				setValue(attributes[i], source.getString(sourceAttributes[i]));
		}
	}

	void valueChanged(MboValue value) throws MXException, RemoteException
	{
		modified = true;
		thisSet.valueChanged(this, value.getName());
		modify();
	}

	public MboSetInfo getMboSetInfo()
	{
		return thisSet.getMboSetInfo();
	}

	/** The organization of the user's insert site. */
	public String getInsertOrganization() throws RemoteException
	{
		return getUserInfo().getInsertOrg();
	}

	public String getUniqueIDName() throws RemoteException
	{
		return thisSet.getMboSetInfo().getUniqueIDName();
	}

	public long getUniqueIDValue() throws MXException, RemoteException
	{
		String idName = thisSet.getMboSetInfo().getUniqueIDName();
		return idName == null ? 0 : getLong(idName);
	}

	/** The set that a relationship name stands for, made once per record. */
	public MboSetRemote getMboSet(String name) throws MXException, RemoteException
	{
		String key = name.toUpperCase();
		MboSetRemote set = relatedSets.get(key);
		if (set == null)
		{
			set = createRelatedSet(key);
			relatedSets.put(key, set);
		}
		return set;
	}

	/** The set of an ad-hoc relationship to that object with that where (binds :attr from this record), made once per name and where. */
	public MboSetRemote getMboSet(String tempRelName, String objectName, String where) throws MXException, RemoteException
	{
		String key = tempRelName.toUpperCase() + " " + where;
		MboSetRemote set = relatedSets.get(key);
		if (set == null)
		{
			MboSet made = (MboSet) getMboServer().getMboSet(objectName, getUserInfo());
			made.setRelationship(this, new RelationInfo(objectName.toUpperCase(), where));
			set = made;
			relatedSets.put(key, set);
		}
		return set;
	}

	/** Makes the set of a MAXRELATIONSHIP row of this object; an application record may make its own sets here. */
	protected MboSetRemote createRelatedSet(String name) throws MXException, RemoteException
	{
		RelationInfo relation = thisSet.getMboSetInfo().getRelationInfo(name);
		if (relation == null)
			throw new MXSystemException("system", "norelationship", new Object[] { name, getName() });
		MboSet set = (MboSet) getMboServer().getMboSet(relation.getDest(), getUserInfo());
		set.setRelationship(this, relation);
		return set;
	}

	/** Adds a record to the target set with this record's values; the target fills its own key and the relationship's. */
	public MboRemote copy(MboSetRemote target) throws MXException, RemoteException
	{
		Mbo copy = (Mbo) target.add();
		List<String> skip = new ArrayList<String>(((MboSet) target).getBoundAttributes());
		skip.add(String.valueOf(thisSet.getMboSetInfo().getUniqueIDName()));
		for (MboValue value : values.values())
		{
			if (skipCopyField(value.getMboValueInfo()))
				skip.add(value.getName());
		}
		for (MboValue value : values.values())
		{
			MboValue to = copy.values.get(value.getName());
			if (to != null && !skip.contains(value.getName()))
				to.setRaw(value.getObject());
		}
		return copy;
	}

	/** A new record of this set with this record's values. */
	public MboRemote copy() throws MXException, RemoteException
	{
		return copy(thisSet);
	}

	/** Hook: true for a field that copy() leaves out. */
	protected boolean skipCopyField(MboValueInfo info) throws RemoteException, MXException
	{
		return false;
	}

	public MboRemote duplicate() throws MXException, RemoteException
	{
		return copy(thisSet);
	}

	public void delete() throws MXException, RemoteException
	{
		delete(0L);
	}

	/** Marks the record deleted, after canDelete unless the access modifier holds NOACCESSCHECK (2). */
	public void delete(long accessModifier) throws MXException, RemoteException
	{
		if ((accessModifier & NOACCESSCHECK) == 0)
			canDelete();
		if (!toBeDeleted)
		{
			toBeDeleted = true;
			thisSet.deleted(this);
		}
	}

	/** Takes back the delete mark. */
	public void undelete() throws MXException, RemoteException
	{
		toBeDeleted = false;
	}

	public boolean toBeAdded()
	{
		return toBeAdded;
	}

	public boolean isNew()
	{
		return toBeAdded;
	}

	public boolean toBeDeleted()
	{
		return toBeDeleted;
	}

	public boolean isModified()
	{
		return modified;
	}

	/** Hook: the record's own work when it is added to its set. */
	public void add() throws MXException, RemoteException
	{
	}

	/** Hook: the application's defaults of a new record, after add(). */
	public void setAppDefaultValue() throws MXException, RemoteException
	{
	}

	/** Hook: the record's own checks before it is saved. */
	public void appValidate() throws MXException, RemoteException
	{
	}

	/** Hook: the record's own work when it is saved. */
	protected void save() throws MXException, RemoteException
	{
	}

	/** True when a record reached from this one is to be written: the record is then checked and saved too. */
	boolean relatedChanged()
	{
		for (MboSetRemote set : relatedSets.values())
		{
			if (((MboSet) set).hasChanges())
				return true;
		}
		return false;
	}

	void markNew()
	{
		toBeAdded = true;
	}

	void load(ResultSet rs) throws SQLException, MXException
	{
		for (MboValue value : values.values())
		{
			if (value.getMboValueInfo().isPersistent())
				value.setRaw(rs.getObject(value.getName()));
			else
				value.setRaw(value.getMboValueInfo().getDefaultValue());
		}
	}

	/** Writes this record's insert, update or delete, then those of the sets reached from it. */
	void write(Connection con) throws SQLException, MXException, RemoteException
	{
		MboSetInfo info = thisSet.getMboSetInfo();
		if (info.isPersistent() && !(toBeAdded && toBeDeleted))
		{
			List<MboValue> columns = new ArrayList<MboValue>();
			for (MboValue value : values.values())
			{
				if (value.getMboValueInfo().isPersistent() && (toBeAdded || value.isModified()))
					columns.add(value);
			}
			String table = info.getEntityName();
			String sql = null;
			if (toBeDeleted)
			{
				columns.clear();
				sql = "delete from " + table;
			}
			else if (toBeAdded)
			{
				StringBuilder names = new StringBuilder();
				for (MboValue value : columns)
					names.append(names.length() == 0 ? "" : ", ").append(value.getName());
				sql = "insert into " + table + " (" + names + ") values (" + "?, ".repeat(columns.size() - 1) + "?)";
			}
			else if (!columns.isEmpty())
			{
				StringBuilder sets = new StringBuilder();
				for (MboValue value : columns)
					sets.append(sets.length() == 0 ? "" : ", ").append(value.getName()).append(" = ?");
				sql = "update " + table + " set " + sets;
			}
			if (sql != null)
			{
				if (!toBeAdded)
					sql += " where " + info.getUniqueIDName() + " = ?";
				try (PreparedStatement ps = con.prepareStatement(sql))
				{
					int i = 1;
					for (MboValue value : columns)
						ps.setObject(i++, value.getObject());
					if (!toBeAdded)
						ps.setLong(i, getUniqueIDValue());
					ps.executeUpdate();
				}
			}
		}
		for (MboSetRemote set : relatedSets.values())
			((MboSet) set).write(con);
	}

	void committed()
	{
		toBeAdded = false;
		modified = false;
		for (MboValue value : values.values())
			value.clearModified();
		for (MboSetRemote set : relatedSets.values())
			((MboSet) set).committed();
	}

	/** Hook: the record is set up, after it is fetched or added. */
	public void init() throws MXException
	{
	}

	/** Hook: a field of the record changed. */
	public void modify() throws MXException, RemoteException
	{
	}

	/** Hook: refuses a delete. */
	public void canDelete() throws MXException, RemoteException
	{
	}

	public void setValue(String attribute, String value, long accessModifier) throws MXException, RemoteException
	{
		getMboValue(attribute).setValue(MboValue.parse(getMboValue(attribute).getSqlType(), value), accessModifier);
	}

	public void setValue(String attribute, boolean value, long accessModifier) throws MXException, RemoteException
	{
		getMboValue(attribute).setValue(value, accessModifier);
	}

	public void setValue(String attribute, Date value, long accessModifier) throws MXException, RemoteException
	{
		getMboValue(attribute).setValue(value, accessModifier);
	}

	public void setValue(String attribute, int value, long accessModifier) throws MXException, RemoteException
	{
		getMboValue(attribute).setValue(value, accessModifier);
	}

	public void setValue(String attribute, long value, long accessModifier) throws MXException, RemoteException
	{
		getMboValue(attribute).setValue(value, accessModifier);
	}

	public void setValue(String attribute, double value, long accessModifier) throws MXException, RemoteException
	{
		getMboValue(attribute).setValue(value, accessModifier);
	}

	public void setValue(String attribute, Date value) throws MXException, RemoteException
	{
		setValue(attribute, value, 0L);
	}

	public void setValue(String attribute, long value) throws MXException, RemoteException
	{
		setValue(attribute, value, 0L);
	}

	public void setValueNull(String attribute, long accessModifier) throws MXException, RemoteException
	{
		getMboValue(attribute).setValue(null, accessModifier);
	}

	public void setFieldFlag(String attribute, long flag, boolean state) throws MXException, RemoteException
	{
		getMboValue(attribute).setFlag(flag, state);
	}

	public void setFieldFlag(String[] attributes, long flag, boolean state) throws MXException, RemoteException
	{
		for (String attribute : attributes)
			setFieldFlag(attribute, flag, state);
	}

	public boolean isModified(String attribute) throws MXException, RemoteException
	{
		return getMboValue(attribute).isModified();
	}

	public void setModified(boolean modified)
	{
		this.modified = modified;
	}

	public boolean toBeSaved()
	{
		return toBeAdded || toBeDeleted || modified;
	}

	public Translate getTranslator()
	{
		return MXServer.getMXServer().getMaximoDD().getTranslator();
	}

	public MboValueData getMboValueData(String attribute) throws MXException, RemoteException
	{
		return new MboValueData(getMboValue(attribute));
	}

	/** Refuses a save while a required field is empty. */
	void checkRequired() throws MXException
	{
		for (MboValue value : values.values())
		{
			if (value.isFlagSet(REQUIRED) && value.isNull())
				throw new MXApplicationException("system", "null", new Object[] { value.getName(), thisSet.getMboSetInfo().getName() });
		}
	}
}
