/*
 * Parses an order by clause into parallel lists of attribute names and descending flags, then
 * sorts records in memory by keys read from those attributes.
 */
package psdi.app.workorder.virtual;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import psdi.mbo.Mbo;
import psdi.util.MXException;

/**
 * An order by clause, "ATTR [asc|desc], ...", that sorts records in memory by the typed values of
 * those attributes; an empty value sorts first in ascending order.
 */
public class OrderBy
{
	private String orderBy = null;
	private final List<String> attributes = new ArrayList<String>();
	private final List<Boolean> descending = new ArrayList<Boolean>();

	public boolean isEmpty()
	{
		return attributes.isEmpty();
	}

	public void setOrderBy(String orderBy)
	{
		this.orderBy = orderBy;
		attributes.clear();
		descending.clear();
		// A null clause leaves both lists empty, so isEmpty answers true.
		if (orderBy == null)
			return;
		for (String term : orderBy.split(","))
		{
			// Blank terms are skipped, and any second word but desc counts as ascending: "WONUM
			// desc, ,PRIORITY" gives WONUM descending, then PRIORITY ascending.
			String[] words = term.trim().split("\\s+");
			if (words[0].length() > 0)
			{
				attributes.add(words[0]);
				descending.add(words.length > 1 && words[1].equalsIgnoreCase("desc"));
			}
		}
	}

	public String getOrderBy()
	{
		return orderBy;
	}

	/** Answers a new Vector of the records, sorted. */
	public List orderMboList(Vector mbos) throws MXException, RemoteException
	{
		List<Object[]> keyed = new ArrayList<Object[]>();
		for (Object mbo : mbos)
		{
			// Each record's values are read once; the record rides in the extra last slot and is
			// taken back out after sorting.
			Object[] keys = new Object[attributes.size() + 1];
			for (int i = 0; i < attributes.size(); i++)
				keys[i] = ((Mbo) mbo).getMboValue(attributes.get(i)).getObject();
			keys[attributes.size()] = mbo;
			keyed.add(keys);
		}
		keyed.sort(this::compare);
		Vector sorted = new Vector();
		for (Object[] keys : keyed)
			sorted.add(keys[attributes.size()]);
		return sorted;
	}

	private int compare(Object[] a, Object[] b)
	{
		for (int i = 0; i < attributes.size(); i++)
		{
			// Nulls sort before any value; a descending term flips the sign, so there they sort
			// last.
			int c = Comparator.nullsFirst(Comparator.<Comparable<Object>>naturalOrder()).compare((Comparable<Object>) a[i], (Comparable<Object>) b[i]);
			if (c != 0)
				return descending.get(i) ? -c : c;
		}
		return 0;
	}
}
