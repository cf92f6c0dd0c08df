/*
 * Parses a request's OSLC parameters once, in the constructor, and exposes the results through
 * getters, reading only the first value of each parameter. Prefixes from oslc.prefix are merged
 * over the built-in spi namespace before where, orderBy and select are parsed, so a request can
 * redefine spi. Any parse error becomes a queryparse MXApplicationException; the paging values are
 * only checked and are not kept.
 */
package com.ibm.tivoli.oslc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.lyo.core.query.ParseException;
import org.eclipse.lyo.core.query.QueryUtils;

import com.ibm.oslc.query.parser.symbols.IOslcSortTerm;
import com.ibm.oslc.query.parser.symbols.IOslcTerm;

import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The query parameters of a REST request, parsed: oslc.prefix, oslc.where (a combined where when it starts
 * with a bracket), oslc.orderBy, oslc.searchTerms, oslc.select (checked), and the paging parameters pageno
 * and oslc.pageSize.
 */
public class OslcQuery
{
	private final Map<String, String[]> params;
	private Map<String, String> prefixMap;
	private List<IOslcTerm> where;
	private List<WhereToken> combinedWhere;
	private List<IOslcSortTerm> orderBy;
	private List<String> searchTerms;

	public OslcQuery(Map<String, String[]> params) throws InvalidPageReferenceException, InvalidPageSizeException, MXException
	{
		this.params = params;
		try
		{
			String prefix = first("oslc.prefix");
			prefixMap = prefix == null ? null : QueryUtils.parsePrefixes(prefix);
			Map<String, String> prefixes = new HashMap<String, String>();
			prefixes.put(Constants.SPI_NS.getPrefix(), Constants.SPI_NS.getURI());
			if (prefixMap != null)
				prefixes.putAll(prefixMap);
			String whereText = first("oslc.where");
			// A where whose trimmed text starts with a bracket goes to WhereToken as grouped
			// terms, and any other where goes to the single term list, so at most one of the two
			// getters returns a value.
			if (whereText != null && whereText.trim().startsWith("("))
				combinedWhere = WhereToken.parse(whereText, prefixes);
			else if (whereText != null)
				where = IOslcTerm.parseWhere(whereText, prefixes);
			String orderByText = first("oslc.orderBy");
			if (orderByText != null)
				orderBy = IOslcSortTerm.parseOrderBy(orderByText, prefixes);
			String searchText = first("oslc.searchTerms");
			if (searchText != null)
				searchTerms = QueryUtils.parseSearchTerms(searchText);
			String select = first("oslc.select");
			// Select is parsed only so that bad syntax is rejected; the result is thrown away.
			if (select != null)
				QueryUtils.parseSelect(select, prefixes);
		}
		catch (ParseException | RuntimeException e)
		{
			// RuntimeException is caught as well because WhereToken.parse reports unbalanced or
			// wrongly joined groups with IllegalArgumentException.
			throw new MXApplicationException("oslc", "queryparse", e);
		}
		// A missing pageno or oslc.pageSize counts as 1 and passes; pageno=0 throws
		// InvalidPageReferenceException, and pageno=abc gives a queryparse error.
		int page = number("pageno");
		if (page < 1)
			throw new InvalidPageReferenceException(page);
		int pageSize = number("oslc.pageSize");
		if (pageSize < 1)
			throw new InvalidPageSizeException(pageSize);
	}

	private String first(String name)
	{
		String[] values = params.get(name);
		// A parameter that is missing, or present with no values, gives null.
		return values == null || values.length == 0 ? null : values[0];
	}

	private int number(String name) throws MXException
	{
		try
		{
			return first(name) == null ? 1 : Integer.parseInt(first(name).trim());
		}
		catch (NumberFormatException e)
		{
			throw new MXApplicationException("oslc", "queryparse", e);
		}
	}

	public List<IOslcSortTerm> getOslcOrderBy()
	{
		return orderBy;
	}

	/** The prefixes that oslc.prefix declares, each to its namespace, or null. */
	public Map<String, String> getOslcPrefixMap()
	{
		return prefixMap;
	}

	public String[] getQueryParam(String name)
	{
		return params.get(name);
	}

	public List<String> getOslcSearchTerm()
	{
		return searchTerms;
	}

	/** The attributes that oslc.searchTerms searches (oslc.searchAttributes, a comma list), or null. */
	public String getSearchAttributes()
	{
		return first("oslc.searchAttributes");
	}

	public List<IOslcTerm> getOslcWhere()
	{
		return where;
	}

	public List<WhereToken> getCombinedWhere()
	{
		return combinedWhere;
	}
}
