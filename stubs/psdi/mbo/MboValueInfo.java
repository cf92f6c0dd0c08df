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

	/** The type as a number: 0 text, 3 date and time, 6, 7 and 19 whole numbers, 8 and 11 decimals, 12 yes/no. */
	public int getTypeAsInt()
	{
		switch (sqlType)
		{
			case Types.TINYINT:
			case Types.SMALLINT:
				return 6;
			case Types.INTEGER:
				return 7;
			case Types.BIGINT:
				return 19;
			case Types.DECIMAL:
			case Types.NUMERIC:
				return 8;
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.REAL:
				return 11;
			case Types.BOOLEAN:
			case Types.BIT:
				return 12;
			case Types.DATE:
			case Types.TIMESTAMP:
			case Types.TIMESTAMP_WITH_TIMEZONE:
				return 3;
			default:
				return 0;
		}
	}

	public boolean isNumeric()
	{
		int type = getTypeAsInt();
		return type >= 6 && type <= 11 || type == 19;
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
