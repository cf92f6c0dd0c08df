package com.ibm.tivoli.maximo.oslc.provider;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import com.ibm.tivoli.oslc.Constants;

import psdi.iface.mos.IfaceColumnInfo;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboValueInfo;

/**
 * A resource of an object structure: its properties, each an attribute of the object under its name in
 * lower case, in the spi namespace.
 */
public class OslcResourceDetailInfo
{
	private final Map<QName, IfaceColumnInfo> oslcColumns = new HashMap<QName, IfaceColumnInfo>();

	OslcResourceDetailInfo(MboSetInfo object)
	{
		// If two attributes differ only by case, they map to one key and the later one wins. The
		// column info keeps the attribute name as given.
		for (MboValueInfo attribute : object.getAttributes())
			oslcColumns.put(new QName(Constants.SPI_NS.getURI(), attribute.getName().toLowerCase()), new IfaceColumnInfo(attribute.getName()));
	}

	public Map<QName, IfaceColumnInfo> getOslcColumns()
	{
		return oslcColumns;
	}
}
