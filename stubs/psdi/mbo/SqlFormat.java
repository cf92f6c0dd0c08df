/*
 * Stand-in for the platform's SQL text formatter: fills numbered binds (:1, :2, ..., a repeated one
 * everywhere, :1 told from :10) with the values set, and named binds (:attribute) with a record's
 * values, each written as a safe SQL literal. Text inside quotes is left alone.
 */
package psdi.mbo;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import psdi.security.UserInfo;
import psdi.util.MXException;

public class SqlFormat
{
	private final String sql;
	private final Map<String, String> binds = new HashMap<String, String>();
	/** :yes and :no, as a yes/no column stores them. */
	private static final Map<String, String> YES_NO = Map.of("yes", "1", "no", "0");

	public SqlFormat(String sql)
	{
		this.sql = sql;
	}

	public SqlFormat(UserInfo userInfo, String sql)
	{
		this(sql);
	}

	/** Binds each :attribute of the text to that attribute of the record. */
	public SqlFormat(MboRemote mbo, String sql) throws MXException, RemoteException
	{
		this(sql);
		for (MboValue value : ((Mbo) mbo).getMboValues())
			binds.put(value.getName().toLowerCase(), literal(value.getObject()));
	}

	/**
	 * Object and attribute are ignored here, so the value goes in as quoted text, while the
	 * platform formats it by that attribute's type.
	 */
	public void setObject(int index, String objectName, String attribute, String value)
	{
		binds.put(String.valueOf(index), literal(value));
	}

	public void setInt(int index, int value)
	{
		binds.put(String.valueOf(index), String.valueOf(value));
	}

	static String literal(Object value)
	{
		if (value == null)
			return "null";
		if (value instanceof BigDecimal)
			return ((BigDecimal) value).toPlainString();
		if (value instanceof Number || value instanceof Boolean)
			return value.toString();
		if (value instanceof Timestamp)
			return "TIMESTAMP '" + value + "'";
		return "'" + value.toString().replace("'", "''") + "'";
	}

	public String format()
	{
		StringBuilder out = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < sql.length(); i++)
		{
			char c = sql.charAt(i);
			if (c == '\'')
				quoted = !quoted;
			if (c != ':' || quoted || i + 1 >= sql.length() || !Character.isLetterOrDigit(sql.charAt(i + 1)))
			{
				out.append(c);
				continue;
			}
			boolean numbered = Character.isDigit(sql.charAt(i + 1));
			int end = i + 1;
			while (end < sql.length() && (numbered ? Character.isDigit(sql.charAt(end)) : Character.isLetterOrDigit(sql.charAt(end)) || sql.charAt(end) == '_'))
				end++;
			String bound = binds.get(sql.substring(i + 1, end).toLowerCase());
			if (bound == null && !numbered)
				bound = YES_NO.get(sql.substring(i + 1, end).toLowerCase());
			out.append(bound == null ? sql.substring(i, end) : bound);
			i = end - 1;
		}
		return out.toString();
	}

	/** Binds a value of that type; an UPPER value is upper case. */
	public void setObject(int index, String type, String value)
	{
		binds.put(String.valueOf(index), literal("UPPER".equalsIgnoreCase(type) && value != null ? value.toUpperCase() : value));
	}

	public void setLong(int index, long value)
	{
		binds.put(String.valueOf(index), String.valueOf(value));
	}

	public void setTimestamp(int index, Date value)
	{
		binds.put(String.valueOf(index), literal(value == null ? null : new Timestamp(value.getTime())));
	}

	public void setDate(int index, Date value)
	{
		binds.put(String.valueOf(index), value == null ? "null" : "DATE '" + new java.sql.Date(value.getTime()) + "'");
	}
}
