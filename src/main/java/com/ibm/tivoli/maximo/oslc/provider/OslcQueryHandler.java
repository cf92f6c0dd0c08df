/*
 * Applies the query options of an OSLC REST request to a Maximo MboSet as QBE values, where-clause
 * text and sort order. handleQueryClause is the entry point: it keeps the set in a field and then
 * layers, in a fixed order, authorization, bookmark, domain, timeline, delta-rowstamp, SQL-where,
 * saved-query, bounding-box, filter, sub-select, order-by, search-term and where-clause steps onto
 * it. Several steps build SQL by running QBE on a scratch MboSet of the same name, reading its
 * generated where text and closing it. The search-term clause is kept in a field so getQbeWhere
 * can later join it with the set's QBE where.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import com.ibm.json.java.JSONObject;
import com.ibm.oslc.query.parser.symbols.IOslcSortTerm;
import com.ibm.oslc.query.parser.symbols.IOslcTerm;
import com.ibm.tivoli.maximo.map.GeometryUtils;
import com.ibm.tivoli.maximo.oslc.OslcUtils;
import com.ibm.tivoli.maximo.script.ScriptCache;
import com.ibm.tivoli.maximo.script.ScriptUtil;
import com.ibm.tivoli.oslc.Constants;
import com.ibm.tivoli.oslc.InvalidPageReferenceException;
import com.ibm.tivoli.oslc.InvalidPageSizeException;
import com.ibm.tivoli.oslc.OslcQuery;
import com.ibm.tivoli.oslc.WhereToken;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import psdi.iface.mic.IntegrationContext;
import psdi.iface.mic.MicUtil;
import psdi.iface.mos.IfaceColumnInfo;
import psdi.iface.mos.MosInfo;
import psdi.iface.mos.ObjectStructureCache;
import psdi.mbo.Entity;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.NonPersistentMboSet;
import psdi.mbo.RelationInfo;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;

public class OslcQueryHandler
{
	private int rangeIndex = 0;
	private String loggerName = null;
	private Set<String> qbeAttributes = new HashSet<String>();
	private MosInfo mosInfo = null;
	protected OslcResourceInfo resourceInfo;
	/**
	 * OR-joined search-term clause built by setSearchTerms, wrapped in parentheses; stays null
	 * when no term produced a clause.
	 */
	private String searchTermsWhereClause = null;
	/**
	 * Set being filtered; assigned in handleQueryClause, so getQbeWhere and setLastSyncedClause
	 * only work after that call.
	 */
	private MboSetRemote mboSet;
	/**
	 * JSON record of the query, shared with the QBE handler; handleQueryClause writes the
	 * "localized" and "qbemodeor" flags into it.
	 */
	private JSONObject queryJson = null;
	/**
	 * True when the request asks for a localized query or when the where clause comes from the
	 * querywhere parameter.
	 */
	private boolean queryLocalized = false;
	/**
	 * View name from the request; when set, order-by attributes missing from the object structure
	 * are used by their raw name.
	 */
	private String viewName;
	private boolean skipLastSyncedClause = false;
	/**
	 * Converts oslc.where terms into QBE on a set; created in both constructors, so it is never
	 * null.
	 */
	private OslcQueryToQbeHandler queryToQbe = null;

	/**
	 * With this constructor queryJson stays null, so no flags are recorded and queryAsJSON returns
	 * null.
	 */
	public OslcQueryHandler()
	{
		queryToQbe = new OslcQueryToQbeHandler();
	}

	/**
	 * The same JSON object is given to the QBE handler, so both write into one record.
	 */
	public OslcQueryHandler(JSONObject queryJson)
	{
		this.queryJson = queryJson;
		queryToQbe = new OslcQueryToQbeHandler(queryJson);
	}

	/**
	 * Set this flag to skip the rowstamp clause.
	 * @param skipLastSyncedClause true if the last synced clause must be skipped.
	 */
	public void setSkipLastSyncedClause(boolean skipLastSyncedClause)
	{
		this.skipLastSyncedClause = skipLastSyncedClause;
	}

	/**
	 * Returns a new set from the server for the given user; each caller closes or cleans up the
	 * set it gets.
	 */
	private MboSetRemote getNewMboSet(String name, UserInfo userInfo)
			throws MXException, RemoteException
	{
		return MXServer.getMXServer().getMboSet(name,
				userInfo);
	}

	/**
	 * In delta fetch mode, limits the set to rows whose rowstamp is above the request's max
	 * rowstamp and sends header deltamodeon=1. Example on platform 3 with where "status='X'",
	 * table asset and max 500: the where becomes "status='X' and (asset.rowstamp>500)". Nothing
	 * changes when the skip flag is set, when the max rowstamp is null or when the entity has no
	 * rowstamp.
	 */
	private void setLastSyncedClause(OslcRequest request)
			throws RemoteException, MXException
	{
		if (this.skipLastSyncedClause)
		{
			return;
		}
		boolean delta = request.isFetchModeDelta();
		if (delta)
		{
			Long maxRowStamp = request.getMaxRowStamp();
			if (maxRowStamp != null)
			{
				// The platform code picks the SQL form that compares the rowstamp column as a
				// number; any code other than 1 or 3 takes the cast-as-BIGINT form.
				int dbPlatform = MXServer.getMXServer().getDBPlatform();
				Entity entity = mboSet.getMboSetInfo().getEntity();
				if (entity != null && entity.hasRowStamp())
				{
					String originalWhere = mboSet.getWhere();
					String tableName = mboSet.getMboSetInfo().getEntityName()
							.toLowerCase();
					String deltaWhere = "";
					if (dbPlatform == 1) // oracle
					{
						deltaWhere = "(to_number(" + tableName + ".rowstamp)>"
								+ maxRowStamp + ")";
					}
					else if (dbPlatform == 3) // DB2
					{
						deltaWhere = "(" + tableName + ".rowstamp>"
								+ maxRowStamp + ")";
					}
					else
					// MS SQL
					{
						deltaWhere = "(cast(" + tableName + ".rowstamp as BIGINT)>"
								+ maxRowStamp + ")";
					}
					String newWhere = null;
					// An empty or null where yields the delta clause alone, so no leading " and "
					// is produced.
					if (originalWhere != null && !originalWhere.equals(""))
					{
						newWhere = originalWhere + " and " + deltaWhere;
					}
					else
					{
						newWhere = deltaWhere;
					}
					mboSet.setWhere(newWhere);
					request.getHttpServletResponse().addHeader("deltamodeon",
							"1");
				}
			}
		}
	}

	/**
	 * When the query parameters contain the key "bookmarked" (its value is not read), limits the
	 * set to rows bookmarked by the current user in the set's app, matching the bookmark keyvalue
	 * against the entity's unique ID column. Nothing is applied when the set has no app or no
	 * unique ID name.
	 */
	public void setBookmarkWhere(MboSetRemote mboset, Map<String, String[]> map)
			throws RemoteException, MXException
	{
		if (map == null)
		{
			return;
		}
		if (map.containsKey("bookmarked")
				&& mboset.getApp() != null
				&& mboset.getMboSetInfo().getUniqueIDName() != null)
		{
			String eName = MicUtil.getEntityName(mboset.getName());
			String whereClause = " exists (select bookmarkid from bookmark where app = '"
					+ mboset.getApp()
					+ "' and keyvalue = "
					+ eName.toLowerCase()
					+ "."
					+ mboset.getMboSetInfo().getUniqueIDName().toLowerCase()
					+ " and userid='"
					+ mboset.getUserName()
					+ "')";
			// The user where is set to the bookmark clause alone, without joining any earlier user
			// where.
			mboset.setUserWhere(whereClause);
		}
	}

	/**
	 * Accepts the raw where text from the request only in a CSRF session with a valid token,
	 * otherwise throws needcsrftoken or invalidcsrftoken. Any existing user where is kept: "a=1"
	 * plus "b=2" gives "(a=1) and (b=2)". Does nothing when the request has no user where.
	 */
	public void setSQLWhere(MboSetRemote mboset, OslcRequest oslcRequest)
			throws RemoteException, MXException
	{
		String whereClause = oslcRequest.getUserWhere();
		if (whereClause != null)
		{
			if (!oslcRequest.isCsrfSession())
			{
				throw new MXApplicationException("oslc", "needcsrftoken");
			}
			if (!oslcRequest.verifyCsrfToken())
			{
				throw new MXApplicationException("oslc", "invalidcsrftoken");
			}
			String userWhere = mboset.getUserWhere();
			mboset.setUserWhereAfterParse(userWhere != null && !userWhere.isEmpty() ? "(" + userWhere + ") and (" + whereClause + ")" : whereClause);
		}
	}

	/**
	 * For each "relationship.attribute" key mapped to a resource URI, adds "attribute in (select
	 * attribute from target where ...)" to the set's user where. It gets the outer SQL by setting
	 * a placeholder QBE on a scratch set and then swapping the placeholder text in the generated
	 * where for the in-subselect. Keys without a dot at a position above zero are skipped.
	 */
	private void setDependentSubSelect(OslcResourceInfo resourceInfo,
			MboSetRemote mboSet, OslcRequest oslcRequest)
			throws RemoteException, MXException
	{
		Map<String, String> subSelects = oslcRequest.getDependentSubSelects();
		MicUtil.INTEGRATIONLOGGER.debug("&&&&&&&&&&&&" + subSelects);
		if (subSelects == null || subSelects.isEmpty())
			return;
		
		Set<Map.Entry<String,String>> set = subSelects.entrySet();
		for(Map.Entry<String,String> entry : set)
		{
			MboSetRemote msr = getNewMboSet(mboSet.getName(), mboSet.getUserInfo());
			try
			{
				String key = entry.getKey();
				String value = entry.getValue();
				MicUtil.INTEGRATIONLOGGER.debug("&&&&&&&&&&&&key:" + key);
				MicUtil.INTEGRATIONLOGGER.debug("&&&&&&&&&&&&value:"+value);
				// Attribute info is read from the scratch set; the type decides which placeholder
				// is used.
				MboValueInfo mvi = OslcUtils.getMboMboValueInfoForAttribute(msr, key);
				int maxType = mvi.getTypeAsInt();
				String qbeRepVal = "=$$$";
				String tokenRepVal = "= '$$$\'"; //assume a string is default substition type
				// For these type codes a numeric placeholder is used in place of the quoted string
				// placeholder.
				if(maxType == 6 || maxType == 7 || maxType == 19)
				{
					qbeRepVal = "=-99999999";
					tokenRepVal = "= -99999999";
				}
				if(key.indexOf('.') > 0)
				{
					String[] tokens = key.split("\\.");
					String rel = tokens[0];
					String attr = tokens[1];
					// Example: key "asset.location" gets QBE "=$$$"; the generated where is
					// expected to hold "= '$$$'", which is later replaced with "in (select
					// location from <asset target> where <uri where>)".
					msr.setQbe(key, qbeRepVal);
					MicUtil.INTEGRATIONLOGGER.debug("&&&&&&&&&&&&qbe:" +key +":"+qbeRepVal);
					String where = msr.getQbeWhere();
					MicUtil.INTEGRATIONLOGGER.debug("&&&&&&&&&&&&where:"+where);
					String tokenToReplace = tokenRepVal;
					MicUtil.INTEGRATIONLOGGER.debug("&&&&&&&&&&&&tokenToReplace:"+tokenToReplace);
					RelationInfo relInfo = mboSet.getMboSetInfo().getRelationInfo(rel.toUpperCase());
					// Converts the URI in the map value into where text for the relationship's
					// target object; an empty result gives a subselect with no where.
					String inWhere = OslcUtils.resolveURIToWhere(value, mboSet.getUserInfo(), oslcRequest);
					MicUtil.INTEGRATIONLOGGER.debug("&&&&&&&&&&&&inWhere:"+inWhere);
					String inSelectClause = "(select "+attr.toLowerCase()+" from "+relInfo.getDest().toLowerCase();
					MicUtil.INTEGRATIONLOGGER.debug("&&&&&&&&&&&&inSelectClause:"+inSelectClause);
					if(inWhere!=null&&!inWhere.isEmpty())
					{
						inSelectClause +=" where "+inWhere+")";
						MicUtil.INTEGRATIONLOGGER.debug("&&&&&&&&&&&&inSelectClause2:"+inSelectClause);
					}
					else
					{
						inSelectClause +=")";
						MicUtil.INTEGRATIONLOGGER.debug("&&&&&&&&&&&&inSelectClause3:"+inSelectClause);
	
					}
	
					// Only the first subselect of the current integration context is stored under
					// "inWhere"; later ones leave it unchanged.
					if(IntegrationContext.getCurrentContext().getProperty("inWhere")==null)
					{
						IntegrationContext.getCurrentContext().setProperty("inWhere", inSelectClause);
					}
					String replacementClause = "in "+inSelectClause;
					MicUtil.INTEGRATIONLOGGER.debug("&&&&&&&&&&&&replacementClause:"+replacementClause);
					where = where.replace(tokenToReplace, replacementClause);
					MicUtil.INTEGRATIONLOGGER.debug("&&&&&&&&&&&&userwhere:"+where);
					String userWhere = mboSet.getUserWhere();
					mboSet.setUserWhere(userWhere != null && !userWhere.isEmpty() ? "(" + userWhere + ") and " + where : where);
				}
			}
			finally
			{
				// The scratch set is closed even when resolving the URI or building the where
				// throws.
				msr.close();
			}
		}
	}
	
    /**
     * Builds an OR clause matching any search term against any search attribute, stores it in
     * searchTermsWhereClause and ANDs it onto the set's where. A single term is split with
     * OslcUtils.searchTokens; several terms are used as given. Attributes are grouped as text,
     * integer and decimal, and a term is only tried against a numeric group when it parses as such
     * a number in the user's locale. Example: tokens "pump" and "12" with one text and one integer
     * attribute give "(text-pump or text-12 or int-12)".
     */
    private void setSearchTerms(String[] terms,
			OslcResourceInfo resourceInfo, MboSetRemote mboSet,
			String[] searchAttrs) throws RemoteException, MXException
	{
		// look in to see the oslc spec to see if there is an per attribute
		// search option avilable
		boolean searchTokens = true;
		
		if (searchAttrs == null)
		{
			// Null attributes fall back to the resource's searchable attributes; none at all
			// raises nosearchattr.
			searchAttrs = resourceInfo.getSearchableAttributes();
		}
		
		if (searchAttrs == null || searchAttrs.length == 0)
		{
			throw new MXApplicationException("oslc", "nosearchattr");
		}
		
		MboSetRemote msr = getNewMboSet(mboSet.getName(), mboSet
				.getUserInfo());
		// OR mode makes one term match if any attribute of the group matches it.
		msr.setQbeOperatorOr();
		
		if (terms.length > 1)
		{
			searchTokens = false;
		}

		if (searchTokens)
		{
			// An empty terms array, or tokens that come back null, ends the method with the set's
			// where untouched.
			terms = (terms.length > 0 ? OslcUtils.searchTokens(terms[0])
					: null);
			if (terms == null)
			{
				msr.close();
				return;
			}
		}

		String qbewhere = "";
		List<String> alnSearchAttrs = new ArrayList<String>();
		List<String> intSearchAttrs = new ArrayList<String>();
		List<String> decSearchAttrs = new ArrayList<String>();
		for (String srchAttr : searchAttrs)
		{
			// Attributes are checked against the target set; an unknown one closes the scratch set
			// and raises invalidsearchattr.
			MboValueInfo mvi = OslcUtils.getMboMboValueInfoForAttribute(
					mboSet, srchAttr);
			if (mvi == null)
			{
				String[] params = new String[] { srchAttr };
				msr.close();
				throw new MXApplicationException("oslc", "invalidsearchattr",
						params);
			}
			if (mvi.isNumeric())
			{
				int maxType = mvi.getTypeAsInt();
				// These type codes go to the decimal group; the remaining numeric types go to the
				// integer group.
				if (maxType == 9
						|| maxType == 8
						|| maxType == 11
						|| maxType == 10)
				{
					decSearchAttrs.add(srchAttr);
				}
				else
				{
					intSearchAttrs.add(srchAttr);
				}
			}
			else
			{
				alnSearchAttrs.add(srchAttr);
			}
		}

		// Tells whether the scratch set is still open; a group that finds it closed opens a new
		// one before its loop.
		boolean msrOpen = true;

		if (alnSearchAttrs.size() > 0)
		{
			searchAttrs = alnSearchAttrs
					.toArray(new String[alnSearchAttrs.size()]);

			for (String term : terms)
			{
				// The set is replaced after each term so the previous term's QBE values do not
				// carry into the next term's where.
				msr.setQbe(searchAttrs, term);
				msr.reset();
				qbewhere = qbewhere
						+ (qbewhere.equals("") ? msr.getQbeWhere()
								: (" or " + msr.getQbeWhere()));
				msr.close();
				msr = getNewMboSet(mboSet.getName(), mboSet.getUserInfo());
				msr.setQbeOperatorOr();
			}

			msr.close();
			msrOpen = false;
		}

		if (intSearchAttrs.size() > 0)
		{
			searchAttrs = intSearchAttrs
					.toArray(new String[intSearchAttrs.size()]);

			if (!msrOpen)
			{
				msr = getNewMboSet(mboSet.getName(), mboSet.getUserInfo());
				msr.setQbeOperatorOr();
			}

			for (String term : terms)
			{
				try
				{
					// A term that does not parse as a long in the user's locale is skipped for
					// integer attributes.
					MXFormat.stringToLong(term, mboSet.getUserInfo()
							.getLocale());
				}
				catch (Exception e)
				{
					// term is not integer, looking for next token
					continue;
				}

				msr.setQbe(searchAttrs, term);
				msr.reset();
				qbewhere = qbewhere
						+ (qbewhere.equals("") ? msr.getQbeWhere()
								: (" or " + msr.getQbeWhere()));
				msr.close();
				msr = getNewMboSet(mboSet.getName(), mboSet.getUserInfo());
				msr.setQbeOperatorOr();
			}
			
			msr.close();
			msrOpen = false;
		}

		if (decSearchAttrs.size() > 0)
		{
			searchAttrs = decSearchAttrs
					.toArray(new String[decSearchAttrs.size()]);
			
			if (!msrOpen)
			{
				msr = getNewMboSet(mboSet.getName(), mboSet.getUserInfo());
				msr.setQbeOperatorOr();
			}
			
			for (String term : terms)
			{
				try
				{
					// A term that does not parse as a double is skipped for decimal attributes.
					MXFormat.stringToDouble(term, mboSet.getUserInfo()
							.getLocale());
				}
				catch (Exception e)
				{
					// term is not a decimal number, looking for next token
					continue;
				}
				
				msr.setQbe(searchAttrs, term);
				msr.reset();
				qbewhere = qbewhere
						+ (qbewhere.equals("") ? msr.getQbeWhere()
								: (" or " + msr.getQbeWhere()));
				msr.close();
				msr = getNewMboSet(mboSet.getName(),
						mboSet.getUserInfo());
				msr.setQbeOperatorOr();
			}
			
			msr.close();
			msrOpen = false;
		}
		// When no group produced a clause, searchTermsWhereClause keeps its earlier value.
		if (qbewhere.length() > 0)
		{
			qbewhere = "(" + qbewhere + ")";
			this.searchTermsWhereClause = qbewhere;
		}
		
		String originalWhere = mboSet.getWhere();
		String newWhere = null;
		if (originalWhere != null && !originalWhere.equals(""))
		{
			newWhere = originalWhere + (qbewhere.length() > 0 ? " and " + qbewhere : "");
		}
		else
		{
			// With no original where and no clause, the where is set to the empty string.
			newWhere = qbewhere;
		}
		mboSet.setWhere(newWhere);
	}

    /**
     * Apply attribute search to MBOset
	 * 
	 * @param mboSet set
	 * @param request the OSLC request
	 * @throws RemoteException
	 * @throws MXException
	 */
	private void handleAttributeSearch(MboSetRemote mboSet, OslcRequest request) throws RemoteException, MXException
	{
		SearchAttributeQueryHandler.applyAttributeSearch(request, mboSet);
	}
	
	/**
	 * Joins the set's QBE where and the search-term clause with " and ", treating blank text or a
	 * literal "" as absent. Returns null when both are absent.
	 */
	public String getQbeWhere() throws RemoteException, MXException
	{
		String qbeWhere = mboSet.getQbeWhere();

		if (!isNull(qbeWhere) && !isNull(searchTermsWhereClause))
		{
			return qbeWhere + " and " + searchTermsWhereClause;
		}
		else if (!isNull(qbeWhere) && isNull(searchTermsWhereClause))
		{
			return qbeWhere;
		}
		else if (isNull(qbeWhere) && !isNull(searchTermsWhereClause))
		{
			return searchTermsWhereClause;
		}
		return null;
	}

	/**
	 * Builds a query holding only the template's oslc.select; page errors become invalidpagenum or
	 * invalidpagesize messages with the offending value, and any other failure becomes queryparse.
	 */
	public OslcQuery getOslcQueryForTemplate(OSTemplateInfo templateInfo)
			throws MXException
	{
		try
		{
			Map<String, String[]> queryParams = new HashMap<String, String[]>();
			queryParams.put("oslc.select", new String[]
			{ templateInfo.getSelectClause() });
			return new OslcQuery(queryParams);
		}
		catch (InvalidPageReferenceException e)
		{
			String[] params = new String[]
			{ "" + e.getReferencedPage() };
			throw new MXApplicationException("oslc", "invalidpagenum", params);
		}
		catch (InvalidPageSizeException e)
		{
			String[] params = new String[]
			{ "" + e.getRequestedPageSize() };
			throw new MXApplicationException("oslc", "invalidpagesize", params);
		}
		catch (Exception e)
		{
			throw new MXApplicationException("oslc", "queryparse", e);
		}
	}

	/**
	 * Returns the saved query of the template named in the request, or null when the request names
	 * none.
	 */
	private String getTemplateSavedQuery(String osName, OslcRequest oslcRequest)
	{
		String templateName = oslcRequest.getTemplate();
		if (templateName == null)
		{
			return null;
		}
		OSTemplateInfo templateInfo = OSTemplateCache.getInstance()
				.getTemplateInfo(osName, templateName);
		return templateInfo.getSavedQuery();
	}

	/**
	 * For object structure MXAPISR on set SR with user MGUEST (any case), limits rows to the
	 * guest's reported email, lowercased: guest id "Abc" gives QBE "=abc". A null or empty guest
	 * id adds no filter.
	 */
	private void setSRGuestEmailFilter(String osName, MboSetRemote mboSet,
			OslcRequest oslcRequest) throws RemoteException, MXException
	{
		if (osName.equals("MXAPISR")
				&& "MGUEST"
						.equalsIgnoreCase(mboSet.getUserInfo().getUserName())
				&& mboSet.getName().equals("SR"))
		{
			String guestEmail = oslcRequest.getGuestId();
			if (guestEmail != null && !guestEmail.isEmpty())
			{
				mboSet.setQbe("reportedemail", "=" + guestEmail.toLowerCase());
			}
		}
	}

	/**
	 * Applies every query option of the request to the set. Non-persistent sets stop after setup
	 * and the script event, so saved queries, sorting, searching and where clauses are applied to
	 * persistent sets only. In edit mode the QBE is reset first and the set is reset again at the
	 * end.
	 */
	public void handleQueryClause(String osName, MboSetRemote mboSet,
			OslcRequest oslcRequest, Map<String, String> prefixNsMap)
			throws MXException, RemoteException
	{
		loggerName = "maximo.oslc." + osName.toLowerCase();
		this.mboSet = mboSet;

		if (oslcRequest != null)
		{
			if (oslcRequest.isEditMode())
			{
				mboSet.resetQbe();
			}
			if (oslcRequest.isQueryLocalized())
			{
				queryLocalized = true;
			}
			viewName = oslcRequest.getUseView();
		}
		if (queryJson != null)
		{
			queryJson.put("localized", queryLocalized);
		}
		// Cache lookups use the uppercased name, while the logger name uses the lowercased one.
		osName = osName.toUpperCase();
		mosInfo = ObjectStructureCache.getInstance().getMosInfo(osName);
		setSRGuestEmailFilter(osName, mboSet, oslcRequest);
		// App-specific authorization is only applied to MboSet instances, not to other set types.
		if (mboSet instanceof MboSet)//Does not apply to NPMBOSet
			((MboSet)mboSet).applyAppSpecificAuthorization();
		setBookmarkWhere(mboSet, oslcRequest.getQueryParams());
		OslcUtils.setDomainListWhere(mboSet, oslcRequest);
		OslcUtils.handleTimeLineQuery(mboSet, oslcRequest,
				mosInfo.getTimeLineAttr());
		OslcUtils.setDomainInternalWhere(mboSet, oslcRequest);
		OslcUtils.setTimeLineFunctionFilter(mboSet, oslcRequest);
		// The delta clause is added to the where before any SQL-where, saved-query or search-term
		// text.
		setLastSyncedClause(oslcRequest);
		
		if (MicUtil.getBooleanProperty("mxe.oslc.allowsqlwhere", true))
		{
			setSQLWhere(mboSet, oslcRequest);
		}

		String savedQuery = oslcRequest.getSavedQuery();
		
		if(!mboSet.getMboSetInfo().isPersistent())
		{
			// handling for non persistent object
			((NonPersistentMboSet)mboSet).setup();
			ScriptCache scrCache = null;
			try
			{
				// A failure to get the script cache is logged, and the setup event is then
				// skipped.
				scrCache = ScriptCache.getInstance();
			}
			catch(Exception e)
			{
				ScriptUtil.getLogger().error(e.getMessage(), e);
			}
			if(scrCache != null)
			{
				scrCache.fireNPSetupEvent((NonPersistentMboSet)mboSet);
			}
			return;
		}
		
		// A saved query given in the request takes precedence over the template's saved query.
		if (savedQuery == null)
		{
			savedQuery = getTemplateSavedQuery(osName, oslcRequest);
		}
		
		OslcQuery oslcQuery = oslcRequest.getOslcQuery();
		
		if (savedQuery != null && savedQuery.trim().length() > 0)
		{
			SavedQueryHandler sqH = new SavedQueryHandler(osName);
			sqH.query(savedQuery, oslcRequest, mboSet);
			// The user where after the saved query is stored under "userWhere" in the integration
			// context.
			IntegrationContext.getCurrentContext().setProperty("userWhere",mboSet.getUserWhere());
		}
		
		resourceInfo = OslcResourceCache.getInstance().getOslcResourceInfo(
				osName);
		// Expects text like "[-71.1,42.3,-71.0,42.4]": the part between the first "[" and first
		// "]" is split on commas into doubles, and any count other than four raises
		// errorConvertingGeometry.
		String bboxParam =  oslcRequest.getQueryParam("bboxQuery");
		if(bboxParam!= null) { 
			int indexOfOpeningBrackets = bboxParam.indexOf("[");
			int indexOfClosingBrackets = bboxParam.indexOf("]");
			String bboxElements = bboxParam.substring(indexOfOpeningBrackets+1, indexOfClosingBrackets);
			List<String> bboxStringList = Arrays.asList(bboxElements.split(","));
			Double[] bbox =  bboxStringList.stream().map(coordString -> Double.parseDouble(coordString)).toArray(Double[]::new);
			if (bbox.length!=4) { 
				throw new MXApplicationException("geometry", "errorConvertingGeometry");
			}
			setBBoxQuery(bbox, resourceInfo, mboSet);
		}
		String qbeFilter = oslcRequest.getQbeFilter();
		if (qbeFilter != null)
		{

			// The filter name is only applied when it names a saved query of this resource; other
			// names are ignored.
			SavedQueryInfo savedQueryInfo = resourceInfo.getSavedQueryMap()
					.get(qbeFilter);
			if (savedQueryInfo != null)
			{
				SavedQueryHandler sqH = new SavedQueryHandler(osName);
				sqH.query(qbeFilter, oslcRequest, mboSet, true);
			}
		}

		String opmodeorP = oslcRequest.getQueryParam("opmodeor");
		boolean opmodeor = false;
		// opmodeor is also reused below, where a querywhere clause can set it again.
		if(opmodeorP!=null){
			opmodeor = MXFormat.stringToBoolean(opmodeorP);
			if(opmodeor){
				mboSet.setQbeOperatorOr();
			}
		}
		
		setDependentSubSelect(resourceInfo, mboSet, oslcRequest);
		
		// Plain sort terms are collected as "attr asc," text for setOrderBy. Once a term of the
		// form "attr.value" appears, the earlier plain terms move into an options map and every
		// later term goes there with its null-replacement value. Example:
		// "+wonum,-targstartdate.--" gives wonum→[asc,null] and targstartdate's
		// attribute→[desc,''], passed to setOrderByNVL.
		List<IOslcSortTerm> oslcOrderByClause = oslcQuery.getOslcOrderBy();
		Map<String, String[]> orderByOptions = null;
		if (oslcOrderByClause != null)
		{
			String orderByClause = "";
			for (IOslcSortTerm oslcSortTerm : oslcOrderByClause)
			{
				String identifier = oslcSortTerm.getIdentifier().trim();
				
				int nvlValInd = identifier.indexOf('.');

				String nvlVal = null;
				boolean emptyNvl = false;
				if(nvlValInd > 0)
				{
					nvlVal = identifier.substring(nvlValInd+1);
					// "--" stands for an empty-string replacement value, which is used as is
					// without the numeric check.
					if(nvlVal.equals("--"))
					{
						nvlVal = "''";
						emptyNvl = true;
					}
					identifier = identifier.substring(0, nvlValInd);
					if(orderByOptions == null)
					{
						// A LinkedHashMap keeps sort precedence when there is more than one term;
						// a single term needs no order.
						orderByOptions = oslcOrderByClause.size()==1 ? new HashMap<String, String[]>(): new LinkedHashMap<String, String[]>();
						// the plain terms before the first one with a null value keep their place
						for (String plainTerm : orderByClause.split(","))
							if (!plainTerm.isEmpty())
								orderByOptions.put(plainTerm.substring(0, plainTerm.indexOf(' ')), new String[] { plainTerm.substring(plainTerm.indexOf(' ') + 1), null });
						orderByClause = "";
					}
				}
			
				// The OSLC identifier is resolved through the object structure's column map; with
				// a view, an unresolved name is used directly and only checked against the set.
				String mboAttrName = getMboAttributeName(osName, identifier, oslcQuery.getOslcPrefixMap(), prefixNsMap);
				MboValueInfo mvi = null;
				if (mboAttrName == null)
				{
					if(viewName == null)
					{
						String[] params = new String[]
						{ identifier };
						throw new MXApplicationException("oslc", "invalidorderbyattrb", params);
					}
					else
					{
						//for a view we do not do validation at MOS level
						//the check will be done later at MboSet level
						mboAttrName = identifier;
					}
				}
				mvi = mboSet.getMboSetInfo().getMboValueInfo(mboAttrName);
				if(mvi == null)
				{
					throw new MXApplicationException("oslc", "invalidorderbyattrb", new String[]
							{ mboAttrName});
				}
				// A non-persistent sort attribute turns on in-memory sorting only when
				// mxe.int.allowrestnpsort is true.
				if(!mvi.isPersistent() && MicUtil.getBooleanProperty("mxe.int.allowrestnpsort", false))
				{
					oslcRequest.setInMemorySort(true);
				}
				if(nvlVal != null)
				{
					if(!mvi.isNumeric())
					{
						// Text replacement values are single-quoted with inner quotes doubled:
						// O'Brien becomes 'O''Brien'.
						nvlVal = emptyNvl ? nvlVal : "'"+nvlVal.replace("'", "''")+"'";
					}
					else if(!emptyNvl)
					{
						try
						{
							// A numeric replacement value must parse as a BigDecimal, otherwise
							// invalidorderbyattrb is raised.
							new BigDecimal(nvlVal);
						}
						catch (NumberFormatException e)
						{
							throw new MXApplicationException("oslc", "invalidorderbyattrb", new String[]
									{ identifier });
						}
					}
				}
				String sortOrder = oslcSortTerm.getSortOrder();
				String ascDesc = "desc";
				// Only "+" sorts ascending; any other sort order sorts descending.
				if (sortOrder.equals("+"))
				{
					ascDesc = "asc";
				}
				if (orderByOptions != null)
				{
					orderByOptions.put(mboAttrName, new String[] {ascDesc, nvlVal });
				}
				else
				{
					orderByClause += mboAttrName.toLowerCase() + " " + ascDesc + ",";
				}
			}
			if (orderByClause != null && orderByClause.trim().length() > 0)
			{
				// Drops the trailing comma left by the clause loop.
				orderByClause = orderByClause.substring(0,orderByClause.length() - 1);
				mboSet.setOrderBy(orderByClause);
			}
			else if (orderByOptions != null && orderByOptions.size() > 0)
			{
				((MboSet) mboSet).setOrderByNVL(orderByOptions);
			}
		}
		String[] spVals = oslcQuery.getQueryParam("_sp");
		String spVal = null;
		// Only the first _sp value is used, as an equality QBE on the resource's _sp attribute;
		// ignored when the resource defines none.
		if (spVals != null && resourceInfo.getOslcSpAttr() != null)
		{
			spVal = spVals[0];
			mboSet.setQbe(resourceInfo.getOslcSpAttr(), "=" + spVal);
		}

		List<String> oslcSearchTerm = oslcQuery.getOslcSearchTerm();
		// The searchAttributes request parameter takes precedence over the query's own attribute
		// list; the value is split on commas.
		String searchAttrs = oslcRequest.getQueryParam("searchAttributes");
		if(searchAttrs ==null)
		{
			searchAttrs = oslcQuery.getSearchAttributes();
		}
		String[] searchAttrArray = null;
		if(searchAttrs != null && !searchAttrs.isEmpty())
		{
			searchAttrArray = searchAttrs.split(",");
		}

		if (oslcSearchTerm != null)
		{
			setSearchTerms(
					oslcSearchTerm.toArray(new String[oslcSearchTerm.size()]),
					resourceInfo, mboSet, searchAttrArray);
		}
		List<IOslcTerm> oslcWhereClause = oslcQuery.getOslcWhere();
		List<WhereToken> oslcCombinedWhere = oslcQuery.getCombinedWhere();
		
		String queryWhere = oslcRequest.getQueryParam("querywhere");
		
		// querywhere is only used when neither oslc.where nor a combined where is present; it is
		// converted into OSLC terms and also decides OR mode.
		if (oslcWhereClause == null && oslcCombinedWhere == null &&queryWhere !=null)
		{
			queryLocalized = true;
			if(queryToQbe!=null)
				queryToQbe.setQueryLocalized(queryLocalized);
			oslcWhereClause = OslcUtils.convertQueryWhereToOslcWhere(queryWhere, oslcRequest.getUserInfo(), osName,mboSet);
			opmodeor = OslcUtils.getModeOrFromQueryWhere(queryWhere);
			if(queryJson!=null)
				queryJson.put("qbemodeor", opmodeor);
			if(opmodeor)
				mboSet.setQbeOperatorOr();
		}
		if (oslcWhereClause != null && oslcWhereClause.size() > 0)
		{
			// The converted terms are passed on only when they came from querywhere; otherwise the
			// handler reads the request's own where.
			queryToQbe.handleQueryClause(osName, mboSet, oslcRequest, prefixNsMap, null, queryWhere !=null?oslcWhereClause:null);
		}
		else if (oslcCombinedWhere != null && oslcCombinedWhere.size() > 0)
		{
			// Each where token is turned into QBE on its own scratch set, and its where is wrapped
			// in parentheses and joined with the token's operator. Example: tokens A and B with
			// operator "or" give "(wa) or (wb)", which is then ANDed onto the existing where.
			// Tokens whose QBE yields no where are left out together with their operator.
			StringBuilder combinedWhere = new StringBuilder();
			for (WhereToken whereToken : oslcCombinedWhere)
			{
				MboSetRemote qbeMboSet = null;
				try
				{
					qbeMboSet = getNewMboSet(mboSet.getName(), mboSet.getUserInfo());
					queryToQbe.handleQueryClause(osName, qbeMboSet, oslcRequest, prefixNsMap, whereToken, null);
					String qbeWhere = qbeMboSet.getQbeWhere();
					if (qbeWhere != null)
					{
						combinedWhere.append((whereToken.getCombineOp() != null ? " " + whereToken.getCombineOp() + " " : "") + "(" + qbeWhere + ")");
					}
				}
				finally
				{
					if (qbeMboSet != null)
						qbeMboSet.cleanup();
				}
			}
			String where = mboSet.getWhere();
			if (where != null && !where.isEmpty()) {
				where = "(" + where + ") and (" + combinedWhere.toString() + ")";
			}
			else {
				where = combinedWhere.toString();
			}
			mboSet.setWhere(where);
		}
		//call attribute search handler
		handleAttributeSearch(mboSet, oslcRequest);
		if (oslcRequest.isEditMode())
		{
			mboSet.reset();
		}
	}

	/**
	 * An identifier with neither ':' nor '*' gets the "spi:" prefix, so "wonum" becomes spi:wonum.
	 * The namespace comes from the request's prefix map, then from the given map, or is the SPI
	 * namespace when the given map is null. A prefix found in neither map gives a null namespace,
	 * which QName turns into the empty namespace URI.
	 */
	private QName getIdentifierAsQName(String identifier,
			Map<String, String> reqPrefixNsMap, Map<String, String> prefixNsMap)
	{
		if (identifier.indexOf(':') < 0 && identifier.indexOf('*') < 0 /*terms or allterms*/)
		{
			identifier = "spi:" + identifier;
		}
		StringTokenizer strtk = new StringTokenizer(identifier, ":");
		String prefix = strtk.nextToken();
		String localPart = strtk.nextToken();
		String ns = reqPrefixNsMap != null ? reqPrefixNsMap.get(prefix) : null;
		if (ns == null)
		{
			ns = (prefixNsMap == null ? Constants.SPI_NS.getURI() : prefixNsMap
					.get(prefix));
		}

		return new QName(ns, localPart);
	}

	/**
	 * Returns the MBO attribute mapped to the identifier's QName in the primary resource's OSLC
	 * columns, or null when there is no such mapping.
	 */
	private String getMboAttributeName(String osName, String identifier,
			Map<String, String> reqPrefixNsMap, Map<String, String> prefixNsMap)
			throws MXException
	{
		QName oslcPropQName = getIdentifierAsQName(identifier, reqPrefixNsMap,
				prefixNsMap);

		OslcResourceDetailInfo primaryResourceDetailInfo = OslcResourceCache
				.getInstance().getOslcResourceInfo(osName)
				.getPrimaryResourceDetailInfo();
		IfaceColumnInfo colInfo = primaryResourceDetailInfo.getOslcColumns().get(
				oslcPropQName);
		if (colInfo != null)
		{
			return colInfo.getName();
		}
		return null;
	}

	/**
	 * Treats null, blank text and the two-character literal "" as empty.
	 */
	public boolean isNull(String value)
	{
		return value == null || value.trim().length() == 0
				|| value.equals("\"\"");
	}

	/**
	 * Returns the same object the handler updates, not a copy.
	 */
	public JSONObject queryAsJSON()
	{
		return this.queryJson;
	}

	/**
	 * Serializes the query JSON and decodes it as UTF-8; on failure the stack trace is printed and
	 * null is returned.
	 */
	public String queryAsJSONString()
	{
		try
		{
			return new String(OslcUtils.jsonToBytes(this.queryJson), "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (MXException e)
		{
			e.printStackTrace();
		}
		return null;
	}
   
   /**
    * Limits the set to rows whose unique ID is among the objectids in the object's geometry hash
    * table that match the bounding-box geohash clause. The clause text follows the table name
    * directly and is ANDed with any existing user where.
    */
   private void setBBoxQuery(Double[] bbox, OslcResourceInfo resourceInfo, MboSetRemote mboSet) throws RemoteException, MXException {
	   String userWhere = mboSet.getUserWhere();
	   String objectName = mboSet.getName(); 
	   String uniqueIdField = mboSet.getMboSetInfo().getUniqueIDName().toLowerCase();
	   String bboxWhere = GeometryUtils.createBoundingBoxGeohashClause(bbox);
	   String geometryHashTable = GeometryUtils.findGeometryHashTablename(objectName);
	   String whereClause = "("+uniqueIdField+" in ( select objectid from "
     			   + geometryHashTable
				   + bboxWhere
				   +"))";
	   
	   if (userWhere != null && !userWhere.isEmpty()) {
		   mboSet.setUserWhere("(" + userWhere + ") and " + whereClause);
	   } else {
		   mboSet.setUserWhere(whereClause);
	   }
   }
}
