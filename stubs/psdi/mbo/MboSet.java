/*
 * Stand-in for the platform's record set. It fetches lazily with
 * select * from <table> where (<relationship where>) and (<where>) order by <order by>;
 * setWhere and reset drop the fetched rows. add() reads no rows: records added before a fetch stay ahead
 * of the rows it reads (one saved since is not read twice). add() gives a new record its unique id from the
 * <table>SEQ sequence, its defaults and the owner's relationship keys (attr = :ownerattr, and
 * attr = 'text' pairs), and tells the listeners; save() runs the records' hooks and writes inserts,
 * updates and deletes (also of records deleted and removed from the rows), with those of the related
 * sets, in one transaction.
 * The where of a fetch also ANDs the user's where and the query by example (setQbe): each attribute's
 * expression is a comma list of values (any of them matches), each with an optional = != < > <= >=
 * ahead; a text value without one matches text that contains it (case aside, % as a wildcard), other
 * values match equal. The attributes' conditions are ANDed, or ORed after setQbeOperatorOr; a REL.ATTR
 * attribute matches records whose related record matches. A value in double quotes may hold commas.
 * Several such lists separated by semicolons are joined as the attributes' conditions are.
 */
package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public abstract class MboSet implements MboSetRemote, MboSetListenable
{
	/** Set flag: no record may be added. */
	public static final long NOADD = 1L;

	private static final Pattern QBE_VALUE = Pattern.compile("(!=|<=|>=|=|<|>)?(.*)", Pattern.DOTALL);
	private static final Pattern OWNER_BIND = Pattern.compile(":(\\w+)");
	private static final Pattern BINDING = Pattern.compile("(\\w+)\\s*=\\s*(?::(\\w+)|'([^']*)')");

	private final MboServerInterface server;
	private MboSetInfo info;
	UserInfo userInfo;
	MboRemote owner;
	private RelationInfo relation;
	private final Map<String, String> bindings = new LinkedHashMap<String, String>();
	private String where;
	private String orderBy;
	private String app;
	private long flags;
	private boolean closed;
	private List<Mbo> rows;
	/** The rows hold only records added since the last fetch or reset. */
	private boolean unread;
	private final List<Mbo> removed = new ArrayList<Mbo>();
	private int current;
	private Mbo zombie;
	private final HashMap<String, String> defaultValues = new HashMap<String, String>();
	private final HashMap<String, String> jspDefaultValueHash = new HashMap<String, String>();
	private final List<MboSetListener> listeners = new ArrayList<MboSetListener>();
	private final Vector<MboRemote> selection = new Vector<MboRemote>();
	private String userWhere;
	private final Map<String, String> qbe = new LinkedHashMap<String, String>();
	private boolean qbeOr;

	public MboSet(MboServerInterface ms) throws RemoteException
	{
		server = ms;
	}

	protected abstract Mbo getMboInstance(MboSet ms) throws MXException, RemoteException;

	void init(MboSetInfo info, UserInfo userInfo)
	{
		this.info = info;
		this.userInfo = userInfo;
	}

	/** Makes this the set of a relationship of the owner: its where binds the owner's values. */
	public void setRelationship(MboRemote owner, RelationInfo relation) throws MXException, RemoteException
	{
		if (info == null)
			info = server.getMboSetInfo(relation.getDest());
		this.owner = owner;
		userInfo = owner.getUserInfo();
		this.relation = relation;
		Matcher m = BINDING.matcher(relation.getWhereClause());
		while (m.find())
		{
			if (info.getMboValueInfo(m.group(1)) != null)
				bindings.put(m.group(1).toUpperCase(), m.group(2) != null ? m.group(2) : "'" + m.group(3));
		}
	}

	/** The attributes that the relationship fills from the owner. */
	List<String> getBoundAttributes()
	{
		return new ArrayList<String>(bindings.keySet());
	}

	public MboServerInterface getMboServer()
	{
		return server;
	}

	public String getName() throws RemoteException
	{
		return info.getName();
	}

	public MboSetInfo getMboSetInfo()
	{
		return info;
	}

	protected void setMboSetInfo(MboSetInfo info)
	{
		this.info = info;
	}

	public UserInfo getUserInfo()
	{
		return userInfo;
	}

	public MboRemote getOwner()
	{
		return owner;
	}

	public void setOwner(MboRemote owner) throws MXException, RemoteException
	{
		this.owner = owner;
	}

	public String getApp()
	{
		return app;
	}

	public void setApp(String app)
	{
		this.app = app;
	}

	/**
	 * Setting the where drops the fetched rows, so the next read uses it at once; the platform
	 * keeps the fetched rows until reset is called.
	 */
	public void setWhere(String where)
	{
		this.where = where;
		rows = null;
	}

	public String getWhere()
	{
		return where;
	}

	public void setOrderBy(String orderBy) throws MXException, RemoteException
	{
		this.orderBy = orderBy;
	}

	public String getOrderBy() throws RemoteException
	{
		return orderBy;
	}

	public String getUserName()
	{
		return userInfo.getUserName();
	}

	public String getUserWhere()
	{
		return userWhere;
	}

	public void setUserWhere(String where)
	{
		userWhere = where;
		rows = null;
	}

	/** Sets the user's where once the database has parsed it on this object's table. */
	public void setUserWhereAfterParse(String where) throws MXException
	{
		try (PreparedStatement ps = connection().prepareStatement("select 1 from " + info.getEntityName() + " where " + where))
		{
			setUserWhere(where);
		}
		catch (SQLException e)
		{
			throw new MXApplicationException("system", "invalidwhere", new Object[] { where });
		}
	}

	public void setQbe(String attribute, String expression)
	{
		if (expression == null || expression.isEmpty())
			qbe.remove(attribute.toUpperCase());
		else
			qbe.put(attribute.toUpperCase(), expression);
		rows = null;
	}

	public void setQbe(String[] attributes, String expression)
	{
		for (String attribute : attributes)
			setQbe(attribute, expression);
	}

	public void setQbeOperatorOr()
	{
		qbeOr = true;
	}

	public void resetQbe()
	{
		qbe.clear();
		rows = null;
	}

	/** The SQL of the query by example, or null when none is set. */
	public String getQbeWhere() throws MXException, RemoteException
	{
		StringBuilder sql = new StringBuilder();
		for (Map.Entry<String, String> entry : qbe.entrySet())
		{
			sql.append(sql.length() == 0 ? "" : qbeOr ? " or " : " and ");
			String attribute = entry.getKey();
			int dot = attribute.indexOf('.');
			if (dot < 0)
			{
				sql.append(qbeCondition(info, attribute, entry.getValue()));
				continue;
			}
			RelationInfo relation = info.getRelationInfo(attribute.substring(0, dot));
			if (relation == null)
				throw new MXSystemException("system", "norelationship", new Object[] { attribute.substring(0, dot), info.getName() });
			MboSetInfo dest = server.getMboSetInfo(relation.getDest());
			sql.append("exists (select 1 from ").append(dest.getEntityName().toLowerCase()).append(" r where (")
					.append(OWNER_BIND.matcher(relation.getWhereClause()).replaceAll(info.getEntityName().toLowerCase() + ".$1"))
					.append(") and ").append(qbeCondition(dest, attribute.substring(dot + 1), entry.getValue())).append(')');
		}
		return sql.length() == 0 ? null : sql.toString();
	}

	private String qbeCondition(MboSetInfo info, String attribute, String expression) throws MXException
	{
		String[] lists = expression.split(";(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
		if (lists.length > 1)
		{
			StringBuilder sql = new StringBuilder();
			for (String list : lists)
				sql.append(sql.length() == 0 ? "(" : qbeOr ? " or " : " and ").append(qbeCondition(info, attribute, list));
			return sql.append(')').toString();
		}
		MboValueInfo vi = info.getMboValueInfo(attribute);
		if (vi == null)
			throw new MXApplicationException("system", "noattribute", new Object[] { attribute, info.getName() });
		String column = attribute.toLowerCase();
		String[] values = expression.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
		StringBuilder sql = new StringBuilder(values.length > 1 ? "(" : "");
		for (int i = 0; i < values.length; i++)
		{
			Matcher m = QBE_VALUE.matcher(values[i].trim());
			m.matches();
			String op = m.group(1);
			String value = m.group(2).trim().replaceAll("^\"(.*)\"$", "$1");
			sql.append(i == 0 ? "" : " or ");
			if (op == null && (vi.sqlType == Types.VARCHAR || vi.sqlType == Types.CHAR))
				sql.append("lower(").append(column).append(") like ").append(SqlFormat.literal((value.contains("%") ? value : "%" + value + "%").toLowerCase()));
			else
				sql.append(column).append(op == null || op.equals("=") ? " = " : op.equals("!=") ? " <> " : " " + op + " ")
						.append(SqlFormat.literal(MboValue.parse(vi.sqlType, value)));
		}
		return sql.append(values.length > 1 ? ")" : "").toString();
	}

	/** Sorts by each attribute, {asc or desc, the SQL value that stands for null (or null)}. */
	public void setOrderByNVL(Map<String, String[]> terms)
	{
		StringBuilder sql = new StringBuilder();
		for (Map.Entry<String, String[]> term : terms.entrySet())
		{
			String column = term.getKey().toLowerCase();
			sql.append(sql.length() == 0 ? "" : ",").append(term.getValue()[1] == null ? column : "coalesce(" + column + ", " + term.getValue()[1] + ")")
					.append(' ').append(term.getValue()[0]);
		}
		orderBy = sql.toString();
	}

	/** The platform narrows the set to what the application's security allows; this stand-in has no such rules. */
	public void applyAppSpecificAuthorization()
	{
	}

	public void reset() throws MXException, RemoteException
	{
		rows = null;
		current = 0;
	}

	private List<Mbo> fetch() throws MXException, RemoteException
	{
		if (rows != null && !unread)
			return rows;
		List<Mbo> fetched = new ArrayList<Mbo>();
		// the ids of the records added before this fetch, so that one saved since is not read twice
		List<Long> added = new ArrayList<Long>();
		if (rows != null && info.getUniqueIDName() != null)
			for (Mbo mbo : rows)
				added.add(mbo.getUniqueIDValue());
		if (info.isPersistent())
		{
			StringBuilder sql = new StringBuilder("select * from ").append(info.getEntityName());
			String conditions = getCompleteWhere();
			if (conditions != null)
				sql.append(" where ").append(conditions);
			if (orderBy != null && orderBy.trim().length() > 0)
				sql.append(" order by ").append(orderBy);
			try (PreparedStatement ps = connection().prepareStatement(sql.toString()); ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					Mbo mbo = getMboInstance(this);
					mbo.load(rs);
					if (!added.isEmpty() && added.contains(mbo.getUniqueIDValue()))
						continue;
					fetched.add(mbo);
					mbo.init();
				}
			}
			catch (SQLException e)
			{
				throw new MXSystemException("system", "sql", new Object[] { e.getMessage() });
			}
		}
		if (rows != null)
			fetched.addAll(0, rows);
		rows = fetched;
		unread = false;
		return rows;
	}

	private Connection connection() throws SQLException
	{
		DBManager db = MXServer.getMXServer().getDBManager();
		return db.getConnection(userInfo == null ? db.getSystemConnectionKey() : userInfo.getConnectionKey());
	}

	public MboRemote getMbo(int index) throws MXException, RemoteException
	{
		List<Mbo> all = fetch();
		return index >= 0 && index < all.size() ? all.get(index) : null;
	}

	/** The current record. */
	public MboRemote getMbo() throws RemoteException
	{
		return rows != null && current >= 0 && current < rows.size() ? rows.get(current) : null;
	}

	public MboRemote moveTo(int index) throws MXException, RemoteException
	{
		current = index;
		return getMbo(index);
	}

	public int count() throws MXException, RemoteException
	{
		return fetch().size();
	}

	public boolean isEmpty() throws MXException, RemoteException
	{
		if (rows == null && relation != null)
			return notExist();
		return getMbo(0) == null;
	}

	/** The number of records fetched so far. */
	public int getSize()
	{
		return rows == null ? 0 : rows.size();
	}

	public MboRemote add() throws MXException, RemoteException
	{
		return addAtIndex(0L, 0);
	}

	public MboRemote addAtIndex(long accessModifier, int index) throws MXException, RemoteException
	{
		canAdd();
		Mbo mbo = newMbo();
		mbo.markNew();
		String idName = info.getUniqueIDName();
		if (idName != null)
		{
			try (PreparedStatement ps = connection().prepareStatement("select next value for " + info.getEntityName() + "seq");
					ResultSet rs = ps.executeQuery())
			{
				rs.next();
				mbo.getMboValue(idName).setRaw(rs.getLong(1));
			}
			catch (SQLException e)
			{
				throw new MXSystemException("system", "sql", new Object[] { e.getMessage() });
			}
		}
		for (Map.Entry<String, String> binding : bindings.entrySet())
		{
			String from = binding.getValue();
			mbo.getMboValue(binding.getKey()).setRaw(from.startsWith("'") ? from.substring(1) : ((Mbo) owner).getMboValue(from).getObject());
		}
		mbo.add();
		mbo.setAppDefaultValue();
		mbo.init();
		if (rows == null)
		{
			rows = new ArrayList<Mbo>();
			unread = true;
		}
		int at = Math.max(0, Math.min(index, rows.size()));
		rows.add(at, mbo);
		current = at;
		fireAdded(mbo, at);
		return mbo;
	}

	public MboRemote addAtEnd() throws MXException, RemoteException
	{
		return addAtIndex(0L, Integer.MAX_VALUE);
	}

	/** A record of this set with its defaults filled in. */
	private Mbo newMbo() throws MXException, RemoteException
	{
		Mbo mbo = getMboInstance(this);
		for (MboValue value : mbo.getMboValues())
		{
			String dflt = defaultValues.containsKey(value.getName()) ? defaultValues.get(value.getName()) : value.getMboValueInfo().getDefaultValue();
			value.setRaw(jspDefaultValueHash.getOrDefault(value.getName(), dflt));
		}
		return mbo;
	}

	/** A record that belongs to no set's rows, for lookups before a record is chosen. */
	public MboRemote getZombie() throws RemoteException
	{
		try
		{
			if (zombie == null)
				zombie = newMbo();
		}
		catch (MXException e)
		{
			throw new RemoteException(e.getMessage(), e);
		}
		return zombie;
	}

	public String getDefaultValue(String attribute) throws MXException, RemoteException
	{
		return defaultValues.get(attribute.toUpperCase());
	}

	public void setDefaultValue(String attribute, String value) throws MXException, RemoteException
	{
		defaultValues.put(attribute.toUpperCase(), value);
	}

	/** The defaults that the user interface hands in for the next new record. */
	public HashMap<String, String> getJspDefaultValueHash()
	{
		return jspDefaultValueHash;
	}

	public void setDefaultValues(String attribute, String value)
	{
		jspDefaultValueHash.put(attribute.toUpperCase(), value);
	}

	public void canAdd() throws MXException
	{
		if (isFlagSet(NOADD))
			throw new MXApplicationException("system", "noadd", new Object[] { info.getName() });
	}

	/**
	 * Only add is checked here, against the NOADD flag; the platform also checks the user's rights
	 * for the method.
	 */
	public void checkMethodAccess(String methodName) throws MXException
	{
		if (methodName.equalsIgnoreCase("add"))
			canAdd();
	}

	public void setFlag(long flag, boolean state)
	{
		flags = state ? flags | flag : flags & ~flag;
	}

	public boolean isFlagSet(long flag)
	{
		return (flags & flag) == flag;
	}

	/**
	 * This stub only sets a flag and keeps the rows; the platform's close also releases the set's
	 * database cursor.
	 */
	public void close()
	{
		closed = true;
	}

	/** Releases the set; its records stay readable and its changes are still saved with the owner. */
	public void cleanup()
	{
		close();
	}

	/** The records chosen in the user interface. */
	public Vector<MboRemote> getSelection()
	{
		return selection;
	}

	/** Chooses every record of the set. */
	public void selectAll() throws MXException, RemoteException
	{
		selection.clear();
		selection.addAll(fetch());
	}

	public boolean isClosed()
	{
		return closed;
	}

	public boolean toBeSaved()
	{
		if (rows != null)
		{
			for (Mbo mbo : rows)
			{
				if (mbo.toBeSaved())
					return true;
			}
		}
		return false;
	}

	public void save() throws MXException, RemoteException
	{
		try
		{
			Connection con = connection();
			con.setAutoCommit(false);
			try
			{
				write(con);
				con.commit();
			}
			catch (SQLException | MXException | RuntimeException e)
			{
				con.rollback();
				throw e;
			}
			finally
			{
				con.setAutoCommit(true);
			}
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", new Object[] { e.getMessage() });
		}
		committed();
	}

	void write(Connection con) throws SQLException, MXException, RemoteException
	{
		for (Mbo mbo : removed)
			mbo.write(con);
		if (rows == null)
			return;
		for (Mbo mbo : rows)
		{
			if (mbo.toBeAdded() && !mbo.toBeDeleted())
				fillEmptyBindings(mbo);
			if (mbo.toBeDeleted() && !mbo.toBeAdded())
				mbo.save();
			if (!mbo.toBeDeleted() && (mbo.toBeAdded() || mbo.isModified() || mbo.relatedChanged()))
			{
				mbo.checkRequired();
				mbo.appValidate();
				mbo.save();
			}
			mbo.write(con);
		}
	}

	/** True when a record of the set, or one reached from it, is to be written. */
	boolean hasChanges()
	{
		if (!removed.isEmpty())
			return true;
		if (rows != null)
		{
			for (Mbo mbo : rows)
			{
				if (mbo.toBeSaved() || mbo.relatedChanged())
					return true;
			}
		}
		return false;
	}

	/** A new record takes the relationship keys that the owner lacked when the record was added (a key typed later). */
	private void fillEmptyBindings(Mbo mbo) throws MXException
	{
		for (Map.Entry<String, String> binding : bindings.entrySet())
		{
			MboValue value = mbo.getMboValue(binding.getKey());
			if (value.isNull() && !binding.getValue().startsWith("'"))
				value.setRaw(((Mbo) owner).getMboValue(binding.getValue()).getObject());
		}
	}

	void committed()
	{
		removed.clear();
		if (rows == null)
			return;
		rows.removeIf(Mbo::toBeDeleted);
		for (Mbo mbo : rows)
			mbo.committed();
	}

	/** Deletes the record with the access modifier and takes it out of the rows; a saved record's delete is still written on save. */
	public void deleteAndRemove(MboRemote mbo, long accessModifier) throws MXException, RemoteException
	{
		mbo.delete(accessModifier);
		if (rows != null)
			rows.remove(mbo);
		if (!mbo.toBeAdded())
			removed.add((Mbo) mbo);
	}

	public void deleteAll() throws MXException, RemoteException
	{
		deleteAll(0L);
	}

	public void undeleteAll() throws MXException, RemoteException
	{
		for (Mbo mbo : fetch())
			mbo.undelete();
	}

	/** Deletes every record and takes it out of the rows. */
	public void deleteAndRemoveAll() throws MXException, RemoteException
	{
		for (Mbo mbo : new ArrayList<Mbo>(fetch()))
			deleteAndRemove(mbo, 0L);
	}

	/** Copies each record that is not deleted into the target set. */
	public void copy(MboSetRemote target) throws MXException, RemoteException
	{
		for (Mbo mbo : new ArrayList<Mbo>(fetch()))
		{
			if (!mbo.toBeDeleted())
				mbo.copy(target);
		}
	}

	/** A record's relationship key changed: the record moves elsewhere, so the listeners hear of it. */
	void valueChanged(Mbo mbo, String attribute) throws MXException, RemoteException
	{
		if (bindings.containsKey(attribute) && rows != null && rows.contains(mbo))
			fireModified(mbo);
	}

	void deleted(Mbo mbo) throws MXException, RemoteException
	{
		fireRemoved(mbo, rows == null ? -1 : rows.indexOf(mbo));
	}

	public void addListener(MboSetListener listener)
	{
		for (MboSetListener l : listeners)
		{
			if (l == listener)
				return;
		}
		listeners.add(listener);
	}

	public void removeListener(MboSetListener listener)
	{
		listeners.removeIf(l -> l == listener);
	}

	protected void fireAdded(MboRemote mbo, int state) throws MXException, RemoteException
	{
		for (MboSetListener l : new ArrayList<MboSetListener>(listeners))
			l.addedMbo(mbo, state);
	}

	protected void fireRemoved(MboRemote mbo, int state) throws MXException, RemoteException
	{
		for (MboSetListener l : new ArrayList<MboSetListener>(listeners))
			l.removedMbo(mbo, state);
	}

	protected void fireModified(MboRemote mbo) throws MXException, RemoteException
	{
		for (MboSetListener l : new ArrayList<MboSetListener>(listeners))
			l.modifiedMbo(mbo);
	}

	/** The relationship's where, the set's where, the user's where and the QBE, joined with and. */
	public String getCompleteWhere() throws MXException, RemoteException
	{
		String complete = null;
		String relationWhere = relation == null ? null : new SqlFormat(owner, relation.getWhereClause()).format();
		for (String clause : new String[] { relationWhere, where, userWhere, getQbeWhere() })
		{
			if (clause != null && clause.trim().length() > 0)
				complete = (complete == null ? "" : complete + " and ") + "(" + clause + ")";
		}
		return complete;
	}

	/**
	 * True when no record matches; asks the database without making records when none are fetched (isEmpty does
	 * so for a relationship's set, whose records' init may reach back to the owner's object).
	 */
	public boolean notExist() throws MXException, RemoteException
	{
		if (rows != null || !info.isPersistent())
			return getMbo(0) == null;
		String complete = getCompleteWhere();
		String sql = "select 1 from " + info.getEntityName() + (complete == null ? "" : " where " + complete);
		try (PreparedStatement ps = connection().prepareStatement(sql); ResultSet rs = ps.executeQuery())
		{
			return !rs.next();
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", new Object[] { e.getMessage() });
		}
	}

	public MboRemote getMboForUniqueId(long id) throws MXException, RemoteException
	{
		for (Mbo mbo : fetch())
		{
			if (mbo.getUniqueIDValue() == id)
				return mbo;
		}
		return null;
	}

	public MboRemote add(long accessModifier) throws MXException, RemoteException
	{
		return addAtIndex(accessModifier, 0);
	}

	/** Deletes each record, except another instance of the owner itself (a relationship that reaches back to it). */
	public void deleteAll(long accessModifier) throws MXException, RemoteException
	{
		for (Mbo mbo : new ArrayList<Mbo>(fetch()))
		{
			if (owner != null && owner.getName().equals(getName()) && owner.getUniqueIDValue() == mbo.getUniqueIDValue())
				continue;
			mbo.delete(accessModifier);
		}
	}

	/** Takes a new record out of the set, as if it were never added. */
	public void remove(MboRemote mbo) throws MXException, RemoteException
	{
		if (rows != null)
			rows.remove(mbo);
	}

	/**
	 * The access modifier is ignored in this stub; the platform applies it, so checks the modifier
	 * names are skipped.
	 */
	public void save(long accessModifier) throws MXException, RemoteException
	{
		save();
	}
}
