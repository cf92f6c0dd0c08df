/* Stand-in for the platform's attribute description: a table column (required when NOT NULL), or a MAXATTRIBUTE row. */
package psdi.mbo;

import java.sql.Types;

public class MboValueInfo
{
	private final String name;
	final int sqlType;
	private final boolean persistent;
	String defaultValue;
	boolean required;

	MboValueInfo(String name, int sqlType, boolean persistent)
	{
		this.name = name;
		this.sqlType = sqlType;
		this.persistent = persistent;
	}

	/** The JDBC type that a MAXATTRIBUTE type name stands for. */
	static int sqlTypeOf(String maxType)
	{
		switch (maxType == null ? "ALN" : maxType.toUpperCase())
		{
			case "YORN":
				return Types.BOOLEAN;
			case "INTEGER":
			case "SMALLINT":
			case "BIGINT":
				return Types.BIGINT;
			case "DECIMAL":
			case "FLOAT":
			case "AMOUNT":
				return Types.DECIMAL;
			case "DATE":
			case "DATETIME":
				return Types.TIMESTAMP;
			default:
				return Types.VARCHAR;
		}
	}

	public String getName()
	{
		return name;
	}

	public boolean isPersistent()
	{
		return persistent;
	}

	public boolean isRequired()
	{
		return required;
	}

	public String getDefaultValue()
	{
		return defaultValue;
	}
}
