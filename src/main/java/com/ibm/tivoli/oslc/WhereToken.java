package com.ibm.tivoli.oslc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.lyo.core.query.ParseException;

import com.ibm.oslc.query.parser.symbols.IOslcTerm;

/**
 * One group of a combined where, (terms) and (terms) or (terms): its terms and the operator that joins it
 * to the groups before it (null for the first).
 */
public class WhereToken
{
	private final String combineOp;
	private final List<IOslcTerm> terms;

	public WhereToken(String combineOp, List<IOslcTerm> terms)
	{
		this.combineOp = combineOp;
		this.terms = terms;
	}

	public String getCombineOp()
	{
		return combineOp;
	}

	public List<IOslcTerm> getTerms()
	{
		return terms;
	}

	/** The groups of a combined where: each in brackets, joined by and or or. */
	static List<WhereToken> parse(String where, Map<String, String> prefixes) throws ParseException
	{
		List<WhereToken> tokens = new ArrayList<WhereToken>();
		StringBuilder between = new StringBuilder();
		int depth = 0;
		int start = 0;
		boolean quoted = false;
		for (int i = 0; i < where.length(); i++)
		{
			char c = where.charAt(i);
			if (c == '"')
				quoted = !quoted;
			// Nothing inside quotes counts, so a bracket in a quoted value never opens or closes a
			// group. Inside a group, only brackets matter.
			if (quoted || c == '"' || depth > 0 && c != '(' && c != ')')
				continue;
			// start is the first character after the outer bracket. Nested brackets stay in the
			// group's text.
			if (c == '(' && depth++ == 0)
				start = i + 1;
			else if (c == ')' && --depth == 0)
			{
				String op = between.toString().trim().toLowerCase();
				// The first group must have nothing before it, and each later group exactly and or
				// or, in any case.
				if (tokens.isEmpty() != op.isEmpty() || !op.isEmpty() && !op.equals("and") && !op.equals("or"))
					throw new IllegalArgumentException("groups must be joined by and or or: " + where);
				// (a=1) and (b=2 or c=3) gives the groups [null: a=1] and [and: b=2 or c=3].
				tokens.add(new WhereToken(op.isEmpty() ? null : op, IOslcTerm.parseWhere(where.substring(start, i), prefixes)));
				between.setLength(0);
			}
			else if (depth == 0)
				between.append(c);
		}
		// An unclosed bracket or text after the last group is rejected.
		if (depth != 0 || between.toString().trim().length() > 0)
			throw new IllegalArgumentException("unbalanced groups: " + where);
		return tokens;
	}
}
