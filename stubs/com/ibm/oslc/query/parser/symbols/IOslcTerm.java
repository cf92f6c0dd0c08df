/*
 * Stand-in for the maker's OSLC query parser: a term of an oslc.where clause, handing on to Lyo's
 * oslc-query parser. A term is a property (prefix:name), an operator (= != < > <= >= or in) and its values
 * as text; nested terms (prop{...}) are not supported.
 */
package com.ibm.oslc.query.parser.symbols;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.lyo.core.query.BooleanValue;
import org.eclipse.lyo.core.query.ComparisonTerm;
import org.eclipse.lyo.core.query.DecimalValue;
import org.eclipse.lyo.core.query.InTerm;
import org.eclipse.lyo.core.query.LangedStringValue;
import org.eclipse.lyo.core.query.ParseException;
import org.eclipse.lyo.core.query.QueryUtils;
import org.eclipse.lyo.core.query.SimpleTerm;
import org.eclipse.lyo.core.query.StringValue;
import org.eclipse.lyo.core.query.TypedValue;
import org.eclipse.lyo.core.query.UriRefValue;
import org.eclipse.lyo.core.query.Value;

public interface IOslcTerm
{
	String getIdentifier();

	String getOperator();

	List<String> getValues();

	record Term(String getIdentifier, String getOperator, List<String> getValues) implements IOslcTerm
	{
	}

	/** The terms of an oslc.where clause; the prefixes map each prefix to its namespace. */
	static List<IOslcTerm> parseWhere(String where, Map<String, String> prefixes) throws ParseException
	{
		List<IOslcTerm> terms = new ArrayList<IOslcTerm>();
		for (SimpleTerm term : QueryUtils.parseWhere(where, prefixes).children())
		{
			List<String> values = new ArrayList<String>();
			String operator;
			if (term instanceof InTerm)
			{
				operator = "in";
				for (Value value : ((InTerm) term).values())
					values.add(text(value));
			}
			else if (term instanceof ComparisonTerm)
			{
				operator = ((ComparisonTerm) term).operator().toString();
				values.add(text(((ComparisonTerm) term).operand()));
			}
			else
				throw new IllegalArgumentException("nested terms are not supported: " + term);
			terms.add(new Term(term.property().prefix + ":" + term.property().local, operator, values));
		}
		return terms;
	}

	private static String text(Value value)
	{
		if (value instanceof BooleanValue)
			return String.valueOf(((BooleanValue) value).value());
		if (value instanceof DecimalValue)
			return ((DecimalValue) value).value();
		if (value instanceof TypedValue)
			return ((TypedValue) value).value();
		if (value instanceof LangedStringValue)
			return ((LangedStringValue) value).value();
		if (value instanceof UriRefValue)
			return ((UriRefValue) value).value();
		return ((StringValue) value).value();
	}
}
