/*
 * Stand-in for the platform's field of a record: a typed value (text, whole number, decimal, yes/no,
 * date and time) with the field classes that act on a change.
 */
package psdi.mbo;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import java.util.Vector;

import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class MboValue
{
	private final Mbo mbo;
	private final MboValueInfo info;
	private Object value;
	private boolean modified;
	private Vector<MboValueListener> listeners;

	MboValue(Mbo mbo, MboValueInfo info)
	{
		this.mbo = mbo;
		this.info = info;
	}

	public Mbo getMbo()
	{
		return mbo;
	}

	public String getName()
	{
		return info.getName();
	}

	public MboValueInfo getMboValueInfo()
	{
		return info;
	}

	public void addMboValueListener(MboValueListener listener)
	{
		if (listeners == null)
			listeners = new Vector<MboValueListener>();
		listeners.add(listener);
	}

	/** The field classes on this value, or null when there are none. */
	public Vector<MboValueListener> getListeners()
	{
		return listeners;
	}

	public boolean isNull()
	{
		return value == null;
	}

	public String getString()
	{
		if (value == null)
			return "";
		if (value instanceof Boolean)
			return (Boolean) value ? "Y" : "N";
		if (value instanceof BigDecimal)
			return ((BigDecimal) value).stripTrailingZeros().toPlainString();
		if (value instanceof Timestamp)
			return ((Timestamp) value).toLocalDateTime().toString();
		return value.toString();
	}

	public boolean getBoolean()
	{
		if (value instanceof Boolean)
			return (Boolean) value;
		if (value instanceof Number)
			return ((Number) value).intValue() != 0;
		return value != null && (value.equals("Y") || value.equals("1") || value.toString().equalsIgnoreCase("true"));
	}

	public long getLong() throws MXException
	{
		if (value == null)
			return 0;
		if (value instanceof Number)
			return ((Number) value).longValue();
		return ((Number) parse(Types.BIGINT, value.toString())).longValue();
	}

	public Date getDate()
	{
		return (Date) value;
	}

	/** The typed value: text, Long, BigDecimal, Boolean or Timestamp, or null. */
	public Object getObject()
	{
		return value;
	}

	/** The JDBC type of the value. */
	public int getSqlType()
	{
		return info.sqlType;
	}

	public boolean isModified()
	{
		return modified;
	}

	/** Sets the value (text in the column's type, or a typed value) as changed, without the field classes. */
	void setModified(Object newValue) throws MXException, RemoteException
	{
		setRaw(newValue);
		modified = true;
		mbo.valueChanged(this);
	}

	void clearModified()
	{
		modified = false;
	}

	/** Sets the value without running the field classes, as loading, defaults and copying do. */
	void setRaw(Object newValue) throws MXException
	{
		value = newValue instanceof String ? parse(info.sqlType, (String) newValue) : normalize(newValue);
	}

	private static Object normalize(Object o)
	{
		if (o instanceof Integer || o instanceof Short || o instanceof Byte)
			return ((Number) o).longValue();
		if (o instanceof Double || o instanceof Float)
			return BigDecimal.valueOf(((Number) o).doubleValue());
		if (o instanceof Date && !(o instanceof Timestamp))
			return new Timestamp(((Date) o).getTime());
		if (o instanceof LocalDateTime)
			return Timestamp.valueOf((LocalDateTime) o);
		return o;
	}

	static Object parse(int sqlType, String text) throws MXException
	{
		if (text == null || text.isEmpty())
			return null;
		String t = text.trim();
		try
		{
			switch (sqlType)
			{
				case Types.BOOLEAN:
				case Types.BIT:
					if (t.equalsIgnoreCase("Y") || t.equalsIgnoreCase("yes") || t.equalsIgnoreCase("true") || t.equals("1"))
						return Boolean.TRUE;
					if (t.equalsIgnoreCase("N") || t.equalsIgnoreCase("no") || t.equalsIgnoreCase("false") || t.equals("0"))
						return Boolean.FALSE;
					throw new IllegalArgumentException(t);
				case Types.TINYINT:
				case Types.SMALLINT:
				case Types.INTEGER:
				case Types.BIGINT:
					return Long.valueOf(t);
				case Types.DECIMAL:
				case Types.NUMERIC:
				case Types.DOUBLE:
				case Types.FLOAT:
				case Types.REAL:
					return new BigDecimal(t);
				case Types.DATE:
				case Types.TIMESTAMP:
				case Types.TIMESTAMP_WITH_TIMEZONE:
					return t.length() <= 10 ? Timestamp.valueOf(LocalDate.parse(t).atStartOfDay())
							: Timestamp.valueOf(LocalDateTime.parse(t.replace(' ', 'T')));
				default:
					return text;
			}
		}
		catch (RuntimeException e)
		{
			throw new MXApplicationException("system", "invalidvalue", new Object[] { text });
		}
	}
	private long flags;

	public void setFlag(long flag, boolean state)
	{
		flags = state ? flags | flag : flags & ~flag;
	}

	public boolean isFlagSet(long flag)
	{
		return (flags & flag) == flag;
	}

	private void checkReadOnly(long accessModifier) throws MXException
	{
		if ((accessModifier & Mbo.NOACCESSCHECK) == 0 && isFlagSet(Mbo.READONLY))
			throw new MXApplicationException("system", "readonly", new Object[] { info.getName() });
	}

	/** The attribute's title; this stand-in's data dictionary holds no titles, so it is the attribute's name. */
	public String getColumnTitle()
	{
		return info.getName();
	}

	/**
	 * Sets a typed value (a yes/no field takes a number, a number field a yes/no) with an access modifier:
	 * NOACCESSCHECK skips the read-only check, NOACTION the field classes and the record's modify().
	 */
	void setValue(Object newValue, long accessModifier) throws MXException, RemoteException
	{
		checkReadOnly(accessModifier);
		Object typed = normalize(newValue);
		if (typed instanceof Number && (info.sqlType == Types.BOOLEAN || info.sqlType == Types.BIT))
			typed = ((Number) typed).doubleValue() != 0;
		else if (typed instanceof Boolean && info.sqlType != Types.BOOLEAN && info.sqlType != Types.BIT)
			typed = parse(info.sqlType, (Boolean) typed ? "1" : "0");
		else if (typed instanceof BigDecimal && info.sqlType != Types.DECIMAL && info.sqlType != Types.NUMERIC
				&& info.sqlType != Types.DOUBLE)
			typed = parse(info.sqlType, String.valueOf(((BigDecimal) typed).longValue()));
		else if (typed != null && !(typed instanceof String) && info.sqlType == Types.VARCHAR)
			typed = typed.toString();
		if (Objects.equals(typed, value))
			return;
		Object old = value;
		value = typed;
		try
		{
			if (listeners != null && (accessModifier & Mbo.NOACTION) == 0)
			{
				for (MboValueListener listener : new ArrayList<MboValueListener>(listeners))
					listener.action();
			}
		}
		catch (MXException | RuntimeException e)
		{
			value = old;
			throw e;
		}
		modified = true;
		if ((accessModifier & Mbo.NOACTION) == 0)
			mbo.valueChanged(this);
		else
			mbo.setModified(true);
	}
}
