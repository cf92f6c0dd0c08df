/*
 * Stand-in for the maker's OSLC query parser: a term of an oslc.orderBy clause (prefix:name, with what
 * follows a dot kept, and + or -), handing on to Lyo's oslc-query parser. Scoped terms are not supported.
 */
package com.ibm.oslc.query.parser.symbols;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.lyo.core.query.ParseException;
import org.eclipse.lyo.core.query.QueryUtils;
import org.eclipse.lyo.core.query.SimpleSortTerm;
import org.eclipse.lyo.core.query.SortTerm;

public interface IOslcSortTerm
{
	String getIdentifier();

	String getSortOrder();

	record Term(String getIdentifier, String getSortOrder) implements IOslcSortTerm
	{
	}

	static List<IOslcSortTerm> parseOrderBy(String orderBy, Map<String, String> prefixes) throws ParseException
	{
		List<IOslcSortTerm> terms = new ArrayList<IOslcSortTerm>();
		for (SortTerm term : QueryUtils.parseOrderBy(orderBy, prefixes).children())
		{
			if (!(term instanceof SimpleSortTerm))
				throw new IllegalArgumentException("scoped sort terms are not supported: " + term);
			terms.add(new Term(term.identifier().prefix + ":" + term.identifier().local, ((SimpleSortTerm) term).ascending() ? "+" : "-"));
		}
		return terms;
	}
}
