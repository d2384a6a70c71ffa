/*
 * Parses one tag condition such as key==value, key^=*, key!={a;b} or key~=v and tests it against
 * the tags of an OSMTags object. The constructor stores a trimmed, lowercased key, an operator
 * code and either null for '*' or the list of alternative values. eval then judges the first tag
 * with that key, returns a match quality from 0 to 3 and marks that tag in the caller's used
 * array.
 */
package fu.keys;

import java.util.ArrayList;

/**
 * A single tag condition of the form key OP value,
 * where OP is one of '==', '^=', '!=', '~=' and value
 * is either '*', a single value or a list '{v1;v2;...}'.
 */
public class OSMTagCondition
{
	public String key;
	
	/**
	 * null = wildcard '*'
	 * else a OR-Condition
	 */
	public ArrayList<String> orValues = null;
	
	/**
	 * '==' = 0; '^=' = 1; '!=' = 2; '~=' = 3
	 */
	public int equal;
	
	/**
	 * Rejects text with no operator or with more than one kind of operator; every operator is two
	 * characters long, so the value starts two characters after it.
	 */
	public OSMTagCondition(String lsitags)
	{
		equal = -1;
		lsitags = lsitags.trim();
		int pos0 = lsitags.indexOf("==");
		int pos0mode0 = lsitags.indexOf("^=");
		int pos0not = lsitags.indexOf("!=");
		int pos0weak = lsitags.indexOf("~=");
		if  
		(
			(pos0 < 0)
		&&	(pos0mode0 < 0)
		&&	(pos0not < 0)
		&&	(pos0weak < 0)
		)
		{
			throw new IllegalArgumentException
			(	"The LSITagExpression '"+lsitags
			+	"' neither contains '==' nor '^=' nor '!=' nor '~='"
			);
		}
		// Counts which operators occur, not how often, so 'a!==b' holds both '!=' and '==' and is
		// rejected.
		if  (	( (pos0>=0? 1 : 0)
				+ (pos0mode0>=0? 1 : 0)
				+ (pos0not>=0? 1 : 0)
				+ (pos0weak>=0? 1 : 0)
				) > 1
			)
		{
			throw new IllegalArgumentException
			(	"The LSITagExpression '"+lsitags
			+	"' more that one of '==', '^=', '!=', '~='"
			);
		}
			
		int position0 = -1;
		if ( pos0 >= 0 )
		{
			equal = 0;
			position0 = pos0;
		}
		else if ( pos0mode0 >= 0 )
		{
			equal = 1;
			position0 = pos0mode0;
		}
		else if ( pos0not >= 0 )
		{
			equal = 2;
			position0 = pos0not;
		}
		else
		{
			equal = 3;
			position0 = pos0weak;
		}
		key = lsitags.substring(0,position0).trim().toLowerCase();
		if 
		(	key.indexOf("=")>0 
		||	key.indexOf(";")>0 
		|| 	key.indexOf(",")>0 
		||	key.indexOf("{")>0 
		|| 	key.indexOf("}")>0
		)
		{
			throw new IllegalArgumentException
			(	"The LSITagExpression '"+lsitags
			+	"' contains key '"+key
			+	"' which contains on of '=', ';', ',', '{', '}'"
			);
		}

		String val = lsitags.substring(position0+2).trim().toLowerCase();
		if ( val.equals("*" ) )
		{
			if ( equal == 2 )
			{
				throw new IllegalArgumentException
				(	"The LSITagExpression '"+lsitags
				+	"' contains '!=*' which is not reasonable"
				);
			}

			// '==*' and '^=*' accept any value, and '~=*' is handled separately by eval.
			orValues = null;
		}
		else if ( val.startsWith("{") )
		{
			if ( ! val.endsWith("}") )
			{
				throw new IllegalArgumentException
				(	"The LSITagExpression '"+lsitags
				+	"' has illegal right side: '{' but no '}'"
				);
			}
			// Values are split on semicolons and trimmed, e.g. '{Shop; Kiosk}' becomes [shop,
			// kiosk] after lowercasing.
			String[] opValues = val.substring(1,val.length()-1).split(";");
			orValues = new ArrayList<String>();
			for (int oo=0; oo<opValues.length; oo++)
			{
				orValues.add(opValues[oo].trim());
			}
		}
		else
		{
			orValues = new ArrayList<String>();
			orValues.add(val);
		}
	}

	/**
	 * @return 0..no match; 1..3 match of increasing quality;
	 * 		 if the tag with the key is present and matches, opOSMTags.used is set
	 * 		 for it: 1 (wildcard or negated value) 2 (value is exact)
	 */
	public int eval(OSMTags opOSMTags)
	{
		int i = 0;
		for 
		(	;	i < opOSMTags.numTags()
		;	i++
		)
		{
			// Tag keys and values are compared exactly against the lowercased key and values, so
			// tags in other case never match.
			String itemKey = opOSMTags.key(i);
			String itemValue = opOSMTags.value(i);
			if ( itemKey.equals(key) )
			{
				if ( orValues == null )
				{
					// '~=*' fails on a present key, while '==*' and '^=*' give a weak match.
					if ( equal == 3 )
					{
						return 0;
					}
					opOSMTags.used[i] = 1;
					return 2;
				}
				else
				{
					boolean orMatch = false;
					for (int ii=0; ! orMatch && ii<orValues.size(); ii++)
					{
						orMatch = itemValue.equals(orValues.get(ii));
					}
					// '==' and '^=' need a listed value, '!=' and '~=' an unlisted one; e.g.
					// shop!={bakery;kiosk} gives 2 and mark 1 for shop=florist, but 0 for
					// shop=kiosk.
					if ( orMatch == (equal<=1) )
					{
						if ( equal <= 1 )
						{
							opOSMTags.used[i] = 2;
							return 3;
						}
						
						opOSMTags.used[i] = 1;
						return 2;
					}
					return 0;
				}
			}
		}
		// Without the key, '^=*' and '~=' give 1, '^=' with values gives 3, and '==' and '!=' give
		// 0.
		if ( equal == 1 && orValues == null )
		{
			return 1;
		}
		if ( equal == 3 )
		{
			return 1;
		}
		if ( equal == 1 )
		{
			return 3;
		}
		return 0;
	}

	public void dump()
	{
		// Prints the key on its own line, then the operator and the value, joining list entries
		// with commas.
		System.out.println(key);
		switch(equal)
		{
		case(0): System.out.print("=="); break;
		case(2): System.out.print("!="); break;
		case(3): System.out.print("~="); break;
		}
		if ( orValues == null )
		{
			System.out.print("*");
		}
		else if ( orValues.size() == 1 )
		{
			System.out.print(orValues.get(0));
		}
		else
		{
			System.out.print("{");
			for (int i=0; i<orValues.size(); i++)
			{
				if ( i > 0 )
				{
					System.out.print(",");
				}
				System.out.print(orValues.get(i));
			}
			System.out.print("}");
		}
		System.out.print(" ");
	}
}
