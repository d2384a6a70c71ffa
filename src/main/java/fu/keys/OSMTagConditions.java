/*
 * Parses a combined tag expression into a tree of at most two levels and evaluates it against
 * OSMTags. Text containing '&&' becomes a list of parts, each parsed again as an OR list; text
 * without it becomes branches separated by '||', each a comma-separated list of OSMTagCondition
 * that must all hold. eval returns 0 or the best single-condition score among matching branches
 * and updates the tags' used marks.
 */
package fu.keys;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * a complex condition consisting of '&&' and '||', e.g.
 * (X==Y,Z==V || X==A) && C==D
 *
 */
public class OSMTagConditions
{
	/**
	 * OR branches, each a list of conditions that must all hold; null for an '&&' node or an empty
	 * expression.
	 */
	private ArrayList<ArrayList<OSMTagCondition>> orConditions = null;
	/**
	 * '&&' parts, each an OR-list node; null otherwise, so at most one of the two lists is set.
	 */
	private ArrayList<OSMTagConditions> andConditions = null;
	
	/**
	 * Searches both lists recursively; stored keys are lowercase, so the argument must be
	 * lowercase to be found.
	 */
	public boolean containsKey(String key)
	{
		if ( andConditions != null )
		{
			for (OSMTagConditions cnd : andConditions)
			{
				if ( cnd.containsKey(key) )
					return true;
			}
		}
		if ( orConditions != null )
		{
			for (ArrayList<OSMTagCondition> conds : orConditions)
				for (OSMTagCondition cnd : conds)
					if ( cnd.key.equals(key) )
						return true;
		}
		return false;
	}
	
	public OSMTagConditions(String lsitags)
	{
		lsitags = lsitags.trim();

		if ( lsitags.length() == 0 )
		{
			return;
		}

		// Splitting on every '&&' leaves none inside a part, so each part becomes a plain OR list.
		// Example: '(a==b,c==d || a==e) && f==g' gives parts [[a==b, c==d], [a==e]] and [[f==g]].
		if ( lsitags.indexOf("&&") > 0 )
		{
			String[] infixes = lsitags.split("\\&\\&");
			andConditions = new ArrayList<OSMTagConditions>();
			for (String cnd : infixes)
			{
				cnd = cnd.trim();
				// A part containing '||' must be parenthesised; one outer pair is then stripped.
				if ( cnd.indexOf("||") > 0 && ! cnd.startsWith("(") )
					throw new IllegalArgumentException("Illegal OSMConditions '" + cnd + "' must put in (...)");
				
				if ( cnd.startsWith("(") != cnd.endsWith(")") )
					throw new IllegalArgumentException("Illegal OSMConditions '" + cnd + "' has unbalanced (...)");
				
				if ( cnd.startsWith("(") )
					cnd = cnd.substring(1);
				
				if ( cnd.endsWith(")") )
					cnd = cnd.substring(0,cnd.length()-1);
				
				cnd = cnd.trim();

				// Empty parts are rejected, so every part has a non-null orConditions list, which
				// countOrCondition and getOrCondition rely on.
				if ( cnd.length() == 0 )
					throw new IllegalArgumentException("Illegal OSMConditions '" + lsitags + "' has empty inner condition");
				
				andConditions.add(new OSMTagConditions(cnd));
			}
			return;
		}

		orConditions = new ArrayList<ArrayList<OSMTagCondition>>();

		String[] OR_conditions = lsitags.split("\\|\\|");
		for (int opEntries=0; opEntries<OR_conditions.length; opEntries++)
		{
			String opEntry = OR_conditions[opEntries].trim();
			ArrayList<OSMTagCondition> opTagCondition = new ArrayList<OSMTagCondition>();
			
			// Any condition error is rethrown naming the whole expression, e.g. the empty entry in
			// 'a==b,,c==d' has no operator.
			String[] AND_conditions = opEntry.split(",");
			for (int opAndEntries=0; opAndEntries<AND_conditions.length; opAndEntries++)
			{
				try
				{
					opTagCondition.add(new OSMTagCondition(AND_conditions[opAndEntries]));
				}
				catch(Exception ex)
				{
					throw new IllegalArgumentException
					(   "Illegal OSMConditions '"+lsitags+"': "+ex.toString());
				}
			}
			orConditions.add(opTagCondition);
		}
	}

	/**
	 * returns 0 if there is no match, else the best match result (1..3)
	 * of the single conditions
	 */
	public int eval(OSMTags opOSMTags)
	{
		// Every part must score above 0; the result is the highest part score.
		if ( andConditions != null )
		{
			int result = 0;
			int[] used = new int[opOSMTags.used.length];
			Arrays.fill(used,0,opOSMTags.cntEntries,0);
			for (int i=0; i<andConditions.size(); i++)
			{
				// Each part's eval clears opOSMTags.used first, so after each call the array holds
				// only that part's marks.
				int andResult = andConditions.get(i).eval(opOSMTags);
				if ( andResult == 0 )
					return 0;
				// merge the tags used by this part, keeping exact uses
				for (int j=0; j<opOSMTags.cntEntries; j++)
				{
					int partUse = opOSMTags.used[j];
					if ( partUse > 0 )
					{
						// Merging never lowers an exact mark 2, while 0 and 1 take the part's
						// mark.
						switch(used[j])
						{
						case 0 : 
						case 1 : 
							used[j] = partUse;
						}
					}
				}
				if ( andResult > result )
					result = andResult;
			}
			// The caller's used array is replaced by the merged array, a new object.
			opOSMTags.used = used;
			return result;
		}
		else if ( orConditions == null )
		{
			// An empty expression matches nothing.
			return 0;
		}
		else
		{
			int result = 0;
			int bestresult = 0;
			// Within a branch, evaluation stops at the first failing condition, and a branch
			// scores its highest condition result; e.g. branches [a==b] and [c==*] on tags a=b,
			// c=x score 3 and 2, so 3 is returned.
			opOSMTags.clearUsed();
			
			for (int oo=0; oo<orConditions.size(); oo++)
			{
				ArrayList<OSMTagCondition> ands = orConditions.get(oo);
				boolean andmatch = true;
				int bestCndResult = 0;
				for (int ao=0; ao<ands.size(); ao++)
				{
					OSMTagCondition cnd = ands.get(ao);
					int condResult = cnd.eval(opOSMTags);
					if ( condResult == 0 )
					{
						andmatch = false;
						break;
					}
					if ( condResult > bestCndResult )
					{
						bestCndResult = condResult;
					}
				}
	
				if ( andmatch )
				{
					result = 1;
	
					if ( bestCndResult > bestresult )
					{
						bestresult = bestCndResult;
					}
				}
			}
			if ( result != 0 )
			{
				return bestresult;
			}
	
			// With no matching branch, marks left by partly matching branches are cleared.
			opOSMTags.clearUsed();
			
			return 0;
		}
	}
	
	public boolean isEmpty()
	{
		return orConditions == null && andConditions == null; 
	}
	
	public int countOrCondition()
	{
		// Counts branches across all parts, e.g. parts with 2 and 1 branches give 3; needs a
		// non-empty expression.
		if ( andConditions == null )
		{
			return orConditions.size();
		} 
		
		int cnt = 0;
		for (OSMTagConditions s : andConditions)
		{
			cnt += s.orConditions.size();
		}
		return cnt;
	}
	
	public ArrayList<OSMTagCondition> getOrCondition(int nr)
	{
		if ( andConditions == null )
		{
			return orConditions.get(nr);
		} 
		else
		{
			// Numbers the branches of all parts as one sequence: with parts of 2 and 1 branches,
			// nr 0 and 1 come from the first part, 2 from the second, and 3 or more gives null.
			int offset = 0;
			for (OSMTagConditions s : andConditions)
			{
				if ( nr - offset < s.orConditions.size() )
					return s.orConditions.get(nr-offset); 
				
				offset += s.orConditions.size();
			}
		}
		return null;
	}
	
	public void dump()
	{
		// Prints each OR branch of this node with its conditions between start and end lines.
		System.out.println("OSMTag Condition dump start");
		System.out.println(orConditions.size()+" OR Conditions");
		for (int i=0; i<orConditions.size(); i++)
		{
			System.out.println("OR "+i);
			ArrayList<OSMTagCondition> orCond = orConditions.get(i);
			for (int j=0; j < orCond.size(); j++)
			{
				orCond.get(j).dump();
			}
			System.out.println();
		}
		System.out.println("OSMTag Condition dump end");
	}
}
