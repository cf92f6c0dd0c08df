package com.ibm.tivoli.maximo.oslc.provider;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.oslc.query.parser.symbols.IOslcTerm;
import com.ibm.tivoli.oslc.Constants;
import com.ibm.tivoli.oslc.WhereToken;

import psdi.iface.mos.IfaceColumnInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;

/**
 * Turns the terms of a where into a query by example on a set: = gives =value (a value with % matches
 * as a pattern; one with a comma or semicolon is quoted), != < > <= >= stay, in gives the list of =values.
 * The terms on one attribute go into its one expression, separated by semicolons, so that the set joins
 * them as it joins the attributes. Each term's attribute and expression are also added to the JSON
 * object's "where" list, when there is one.
 */
public class OslcQueryToQbeHandler
{
	private JSONObject queryJson;
	private boolean queryLocalized;

	public OslcQueryToQbeHandler()
	{
	}

	public OslcQueryToQbeHandler(JSONObject queryJson)
	{
		this.queryJson = queryJson;
	}

	/** Numbers are written in the user's format. */
	public void setQueryLocalized(boolean queryLocalized)
	{
		this.queryLocalized = queryLocalized;
	}

	/** The terms are those given, else the where token's, else the request's oslc.where. */
	public void handleQueryClause(String osName, MboSetRemote mboSet, OslcRequest oslcRequest, Map<String, String> prefixNsMap,
			WhereToken whereToken, List<IOslcTerm> terms) throws MXException, RemoteException
	{
		if (terms == null)
			terms = whereToken != null ? whereToken.getTerms() : oslcRequest.getOslcQuery().getOslcWhere();
		Map<String, String> reqPrefixNsMap = oslcRequest == null ? null : oslcRequest.getOslcQuery().getOslcPrefixMap();
		Map<QName, IfaceColumnInfo> columns = OslcResourceCache.getInstance().getOslcResourceInfo(osName).getPrimaryResourceDetailInfo()
				.getOslcColumns();
		Map<String, String> qbes = new LinkedHashMap<String, String>();
		for (IOslcTerm term : terms)
		{
			String identifier = term.getIdentifier();
			// Each identifier must be prefix:name.
			String prefix = identifier.substring(0, identifier.indexOf(':'));
			// The request's prefixes win over the map given; with neither, the spi namespace is
			// used.
			String ns = reqPrefixNsMap != null ? reqPrefixNsMap.get(prefix) : null;
			if (ns == null)
				ns = prefixNsMap == null ? Constants.SPI_NS.getURI() : prefixNsMap.get(prefix);
			IfaceColumnInfo column = columns.get(new QName(ns, identifier.substring(identifier.indexOf(':') + 1)));
			if (column == null)
				throw new MXApplicationException("oslc", "invalidwhereattrb", new Object[] { identifier });
			MboValueInfo mvi = mboSet.getMboSetInfo().getMboValueInfo(column.getName());
			// "in" becomes = on each value: in ["A","B"] gives "=A,=B".
			String operator = term.getOperator().equals("in") ? "=" : term.getOperator();
			StringBuilder qbe = new StringBuilder();
			for (String value : term.getValues())
			{
				if (queryLocalized && mvi.isNumeric())
					value = BigDecimal.valueOf(MXFormat.stringToDouble(value, mboSet.getUserInfo().getLocale())).stripTrailingZeros().toPlainString();
				// = with % drops its operator so the value matches as a pattern. Values with
				// commas or semicolons are quoted so they are not read as separators.
				qbe.append(qbe.length() == 0 ? "" : ",").append(operator.equals("=") && value.contains("%") ? "" : operator)
						.append(value.contains(",") || value.contains(";") ? "\"" + value + "\"" : value);
			}
			// Two terms on one attribute join: ">=5" and "<=9" give ">=5;<=9".
			qbes.merge(column.getName(), qbe.toString(), (earlier, later) -> earlier + ";" + later);
			if (queryJson != null)
			{
				JSONArray where = (JSONArray) queryJson.get("where");
				if (where == null)
					queryJson.put("where", where = new JSONArray());
				JSONObject entry = new JSONObject();
				entry.put("attribute", column.getName());
				entry.put("qbe", qbe.toString());
				where.add(entry);
			}
		}
		// Set after all terms, so each attribute gets one merged expression, in the order of its
		// first term.
		for (Map.Entry<String, String> qbe : qbes.entrySet())
			mboSet.setQbe(qbe.getKey(), qbe.getValue());
	}
}
