/*
 * Keeps a list of values per key in a HashMap, with a mode chosen at construction that decides
 * whether put may store an equal value twice under one key. CHECK_DUPLICATES_NAIVE searches the
 * key's list; CHECK_DUPLICATES_HASHSET consults a parallel map of sets per key, while the list
 * keeps insertion order. trimToSize shrinks the lists and drops the sets, after which put throws
 * in HASHSET mode, so all puts must come first.
 */
package fu.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class MultiValueHashtable<K, V>
{
	public static final int		ALLOW_DUPLICATES = 0;
	public static final int		CHECK_DUPLICATES_NAIVE = 1;
	public static final int		CHECK_DUPLICATES_HASHSET = 2;

	/**
	 * Any value other than the two checking constants lets put append every value.
	 */
	private int						duplicatesMode = -1;
	private HashMap<K, ArrayList<V>>	table = null;
	/**
	 * Only created in CHECK_DUPLICATES_HASHSET mode; holds for each key the same values as its
	 * list.
	 */
	private HashMap<K, HashSet<V>>	duplicateChecker = null;

	public MultiValueHashtable(int initialCapacity, float loadFactor, int duplicatesMode)
	{
		this.duplicatesMode = duplicatesMode;
		table = new HashMap<K, ArrayList<V>>(initialCapacity, loadFactor);
		if (duplicatesMode == CHECK_DUPLICATES_HASHSET)
			duplicateChecker = new HashMap<K, HashSet<V>>(initialCapacity, loadFactor);
	}

	public MultiValueHashtable(int initialCapacity, int duplicatesMode)
	{
		this.duplicatesMode = duplicatesMode;
		table = new HashMap<K, ArrayList<V>>(initialCapacity);
		if (duplicatesMode == CHECK_DUPLICATES_HASHSET)
			duplicateChecker = new HashMap<K, HashSet<V>>(initialCapacity);
	}

	public MultiValueHashtable(int duplicatesMode)
	{
		this.duplicatesMode = duplicatesMode;
		table = new HashMap<K, ArrayList<V>>();
		if (duplicatesMode == CHECK_DUPLICATES_HASHSET)
			duplicateChecker = new HashMap<K, HashSet<V>>();
	}

	public void put(K key, V value)
	{
		if ((duplicatesMode == CHECK_DUPLICATES_HASHSET) && (duplicateChecker == null))
			throw new RuntimeException("put after trimToSize not allowed in MultiValueHashtable with CHECK_DUPLICATES_HASHSET");

		ArrayList<V> v = table.get(key);

		if (v == null)
		{
			v = new ArrayList<V>();
			table.put(key, v);
			v.add(value);
			if (duplicatesMode == CHECK_DUPLICATES_HASHSET)
			{
				HashSet<V> h = new HashSet<V>();
				h.add(value);
				duplicateChecker.put(key, h);
			}
		}
		else
		{
			if (duplicatesMode == CHECK_DUPLICATES_HASHSET)
			{
				// The set and the list hold the same values. Only the set is consulted: add refuses
				// a value it holds already, and that duplicate is silently ignored.
				if (!duplicateChecker.get(key).add(value))
					return;
			}
			// The naive check scans the list with equals, so each put costs time linear in the
			// values already under that key.
			if ((duplicatesMode == CHECK_DUPLICATES_NAIVE) && (v.contains(value)))
				return;
			v.add(value);
		}
	}

	public ArrayList<V> get(K key)
	{
		ArrayList<V> v = table.get(key);

		// A missing key yields a fresh empty list that is not stored, so adding to it leaves the
		// table unchanged; a present key returns the live list, and changes made through it skip
		// the duplicate checks.
		if (v == null)
			return new ArrayList<V>();

		return v;
	}

	public void trimToSize()
	{
		duplicateChecker = null;
		Iterator<ArrayList<V>> i = table.values().iterator();
		while (i.hasNext())
			i.next().trimToSize();
	}
}
