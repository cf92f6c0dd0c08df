package com.ibm.tivoli.maximo.oslc;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.lyo.core.query.ParseException;

import com.ibm.json.java.JSONObject;
import com.ibm.oslc.query.parser.symbols.IOslcTerm;
import com.ibm.tivoli.maximo.oslc.provider.OslcQueryToQbeHandler;
import com.ibm.tivoli.maximo.oslc.provider.OslcRequest;
import com.ibm.tivoli.oslc.Constants;
import com.ibm.tivoli.oslc.OslcQuery;

import psdi.iface.mos.ObjectStructureCache;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.RelationInfo;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * Helpers of the REST layer.
 */
public class OslcUtils
{
	/** The logger of the REST layer. */
	public static MXLogger getLogger()
	{
		return MXLoggerFactory.getLogger("oslc");
	}

	/** The attribute of the set's object, or of the related object for REL.ATTR; null when there is none. */
	public static MboValueInfo getMboMboValueInfoForAttribute(MboSetRemote mboSet, String attribute) throws MXException, RemoteException
	{
		MboSetInfo info = mboSet.getMboSetInfo();
		int dot = attribute.indexOf('.');
		// A leading dot is no relation. Only the first dot splits, so "A.B.C" looks up "B.C" on
		// A's destination.
		if (dot > 0)
		{
			RelationInfo relation = info.getRelationInfo(attribute.substring(0, dot));
			// An unknown relation yields null rather than an error.
			if (relation == null)
				return null;
			info = MXServer.getMXServer().getMboSetInfo(relation.getDest());
			attribute = attribute.substring(dot + 1);
		}
		return info.getMboValueInfo(attribute);
	}

	/**
	 * The where, on the main object's table, of the resources that a URI names: the object structure is the
	 * last part of its path, its oslc.where the filter; null when it has none.
	 */
	public static String resolveURIToWhere(String uri, UserInfo userInfo, OslcRequest oslcRequest) throws MXException, RemoteException
	{
		int query = uri.indexOf('?');
		String path = query < 0 ? uri : uri.substring(0, query);
		// The last path segment, upper-cased; a trailing slash gives an empty name.
		String osName = path.substring(path.lastIndexOf('/') + 1).toUpperCase();
		Map<String, String[]> params = new HashMap<String, String[]>();
		if (query >= 0)
		{
			for (String param : uri.substring(query + 1).split("&"))
			{
				// Splits on the first "=" only, so values may hold "="; a parameter without "="
				// gets an empty value. A repeated name keeps its last value.
				String[] nameValue = param.split("=", 2);
				params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
						new String[] { nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "" });
			}
		}
		List<IOslcTerm> terms = new OslcQuery(params).getOslcWhere();
		// Without an oslc.where no set is opened.
		if (terms == null)
			return null;
		MboSetRemote set = MXServer.getMXServer().getMboSet(ObjectStructureCache.getInstance().getMosInfo(osName).getObjectName(), userInfo);
		try
		{
			new OslcQueryToQbeHandler().handleQueryClause(osName, set, null, null, null, terms);
			// The where is read before finally closes the set; the set is closed even when the
			// handler throws.
			return set.getQbeWhere();
		}
		finally
		{
			set.close();
		}
	}

	/** The words of a search text, or null when it has none. */
	public static String[] searchTokens(String text)
	{
		String trimmed = text == null ? "" : text.trim();
		// Null or blank text gives null, not an empty array.
		return trimmed.isEmpty() ? null : trimmed.split("\\s+");
	}

	/**
	 * The terms of a query where: an oslc.where whose terms are joined by and, or all by or (see
	 * getModeOrFromQueryWhere), with values as the user writes them.
	 */
	public static List<IOslcTerm> convertQueryWhereToOslcWhere(String queryWhere, UserInfo userInfo, String osName, MboSetRemote mboSet)
			throws MXException
	{
		Map<String, String> prefixes = new HashMap<String, String>();
		prefixes.put(Constants.SPI_NS.getPrefix(), Constants.SPI_NS.getURI());
		try
		{
			// The parser receives every term joined by and; whether they were joined by or is read
			// separately with getModeOrFromQueryWhere.
			return IOslcTerm.parseWhere(outsideQuotes(queryWhere, " or ", " and "), prefixes);
		}
		catch (ParseException | RuntimeException e)
		{
			throw new MXApplicationException("oslc", "queryparse", e);
		}
	}

	/** Whether a query where joins its terms by or. */
	public static boolean getModeOrFromQueryWhere(String queryWhere)
	{
		// The replacement only shows whether a change happened: a="x or y" is false, a=1 or b=2 is
		// true.
		return !outsideQuotes(queryWhere, " or ", "\n").equals(queryWhere);
	}

	private static String outsideQuotes(String text, String word, String replacement)
	{
		// With -1 the trailing empty parts stay, so even indexes are outside quotes. For a="x or
		// y" or b=1: parts[0] is a=, parts[1] is x or y, parts[2] is " or b=1". The word is
		// matched case-insensitively as a regex.
		String[] parts = text.split("\"", -1);
		for (int i = 0; i < parts.length; i += 2)
			parts[i] = parts[i].replaceAll("(?i)" + word, replacement);
		return String.join("\"", parts);
	}

	/*
	 * The domain-list, internal-domain and timeline-function filters: the requests of this layer carry no
	 * parameter for them, so they leave the set as it is.
	 */
	public static void setDomainListWhere(MboSetRemote mboSet, OslcRequest oslcRequest)
	{
	}

	/** The request parameter timeline=FROM,TO (dates yyyy-MM-dd[ HH:mm]) keeps the rows whose timeline date lies between. */
	public static void handleTimeLineQuery(MboSetRemote mboSet, OslcRequest oslcRequest, String timeLineAttr) throws MXException, RemoteException
	{
		String timeline = oslcRequest.getQueryParam("timeline");
		if (timeLineAttr == null || timeline == null)
			return;
		String[] range = timeline.split(",", 2);
		// A value without a comma is rejected.
		if (range.length < 2)
			throw new MXApplicationException("oslc", "invalidtimeline", new Object[] { timeline });
		// Both bounds are inclusive, and the values are bound as the attribute's type rather than
		// pasted in.
		SqlFormat sql = new SqlFormat(mboSet.getUserInfo(), "(" + timeLineAttr.toLowerCase() + " >= :1 and " + timeLineAttr.toLowerCase() + " <= :2)");
		sql.setObject(1, mboSet.getName(), timeLineAttr, range[0].trim());
		sql.setObject(2, mboSet.getName(), timeLineAttr, range[1].trim());
		String where = mboSet.getWhere();
		// ANDed onto any where already set.
		mboSet.setWhere(where == null || where.isEmpty() ? sql.format() : where + " and " + sql.format());
	}

	public static void setDomainInternalWhere(MboSetRemote mboSet, OslcRequest oslcRequest)
	{
	}

	public static void setTimeLineFunctionFilter(MboSetRemote mboSet, OslcRequest oslcRequest)
	{
	}

	public static byte[] jsonToBytes(JSONObject json) throws MXException
	{
		return json.toJSONString().getBytes(StandardCharsets.UTF_8);
	}
}
