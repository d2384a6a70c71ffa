/*
 * Loads a tree of LSI classes once from the lsiclasses table into static maps and answers lookups
 * on it by class token or by numeric id. initFromDB reads the rows in id order and hands each to
 * def, which links it to its upper class using the latest id seen on each level and fills all maps
 * together, so a known id always has a range, strings and synonyms. Most lookups go through
 * checkInit and throw until loading has finished. dumpClassTree draws the whole tree as text, and
 * format fills placeholder templates with class data, choosing the template by whether the class
 * is known and whether a given name matches it.
 */
package fu.keys;

import fu.util.DBUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Provides the tree of LSI classes
 * using data read from a database.
 */
public class LSIClassCentreDB
{
	/**
	 * Highest level number; levels run from 0 at the bottom to this value at the top, and
	 * lastAtLevels has one slot per level.
	 */
	public static final int MAX_LEVEL = 7;

	/**
	 * Ids of all loaded classes in reading order, which is ascending id, so every upper class
	 * comes before its subclasses.
	 */
	private static ArrayList<Integer> allClasses = null;
	/**
	 * Maps a token to {id, end of id range, level, upper class id}; the same array object is
	 * stored in lsi2range, and a repeated token keeps only the last row.
	 */
	private static HashMap<String,int[]> token2range = null;
	private static HashMap<Integer,int[]> lsi2range = null;
	/**
	 * Direct subclass ids per class in loading order; classes without subclasses have no entry.
	 */
	private static HashMap<Integer,int[]> lsi2subclasses = null;
	/**
	 * {token, description, simplified} per id; an entry is null where the database column was
	 * NULL.
	 */
	private static HashMap<Integer,String[]> lsi2strings = null;
	/**
	 * Only the non-null synonym columns of each row, in column order, so an array may be empty.
	 */
	private static HashMap<Integer,String[]> lsi2synonyms = null;
	/**
	 * Set only after every row has been read, so a load that throws part way leaves it false and
	 * the next call starts again.
	 */
	private static boolean dbInit = false;

	/**
	 * Connects to the database described by the parameters
	 * and reads the LSI classes from it, unless they have been read already;
	 * afterwards, database based class information 
	 * can be retrieved using the other methods
	 * in this class.
	 * 
	 * @param dbParams
	 * @throws Exception
	 */
	public static void  initFromDB(String dbParams) throws Exception
	{
		// The connection is opened here and closed after loading, also when loading throws.
		DBUtil.parseDBparams(dbParams);
		// The parameters are parsed and a connection opened even when the classes are already
		// loaded; the overload below then returns at once.
		Connection conn = DBUtil.getConnection();
		try {
			conn.setAutoCommit(false);
			initFromDB(conn);
		} finally {
			conn.close();
		}
	}

	/**
	 * Reads LSI classes from a database, unless they have been read already;
	 * afterwards, database based class information 
	 * can be retrieved using the other methods
	 * in this class.
	 * 
	 * @param conn
	 * @throws Exception
	 */
	public static void  initFromDB(Connection conn) throws Exception
	{
		// Later calls keep the data of the first successful load and run no query.
		if ( dbInit )
		{
			return;
		}

		// Fresh maps mean rows left by a failed earlier attempt are not mixed in.
		allClasses = new ArrayList<Integer>();
		token2range = new HashMap<String,int[]>();
		lsi2range = new HashMap<Integer,int[]>();
		lsi2strings = new HashMap<Integer,String[]>();
		lsi2synonyms = new HashMap<Integer,String[]>();
		lsi2subclasses = new HashMap<Integer,int[]>();

		// Index is a level, value is the id of the latest class read at that level, or 0 when no
		// class is open there; def reads and updates it for every row.
		int[] lastAtLevels = new int[MAX_LEVEL+1];

		Statement cmd = conn.createStatement();
		// Only a hint to the driver to transfer rows in batches of 1000; it changes how rows
		// arrive, not which.
		cmd.setFetchSize(1000);

		// Ordering by id is required because def finds each upper class among rows already read,
		// so a parent must have a smaller id than its subclasses.
		ResultSet rsLSIClass = cmd.executeQuery
		(
			"SELECT id,id_to,"
		+ 	"level,token,description,simplified,"
		+		"synonym1,synonym2,synonym3,synonym4,"
		+		"synonym5,synonym6,synonym7,synonym8"
		+ " from lsiclasses order by id"
		);
		while ( rsLSIClass.next() )
		{
			int i=1;
			// Ids, range ends and levels are read as long and narrowed to int.
			int id = (int)rsLSIClass.getLong(i++);
			int idTo = (int)rsLSIClass.getLong(i++);
			int level = (int)rsLSIClass.getLong(i++);
			String token = rsLSIClass.getString(i++);
			String description = rsLSIClass.getString(i++);
			String simplified = rsLSIClass.getString(i++);
			String sn1 = rsLSIClass.getString(i++);
			String sn2 = rsLSIClass.getString(i++);
			String sn3 = rsLSIClass.getString(i++);
			String sn4 = rsLSIClass.getString(i++);
			String sn5 = rsLSIClass.getString(i++);
			String sn6 = rsLSIClass.getString(i++);
			String sn7 = rsLSIClass.getString(i++);
			String sn8 = rsLSIClass.getString(i++);

			// Null columns are skipped, e.g. only synonym1 and synonym3 set gives a two-element
			// array.
			ArrayList<String> synonyms = new ArrayList<String>();
			if ( sn1 != null )
			{
				synonyms.add(sn1);
			}
			if ( sn2 != null )
			{
				synonyms.add(sn2);
			}
			if ( sn3 != null )
			{
				synonyms.add(sn3);
			}
			if ( sn4 != null )
			{
				synonyms.add(sn4);
			}
			if ( sn5 != null )
			{
				synonyms.add(sn5);
			}
			if ( sn6 != null )
			{
				synonyms.add(sn6);
			}
			if ( sn7 != null )
			{
				synonyms.add(sn7);
			}
			if ( sn8 != null )
			{
				synonyms.add(sn8);
			}
			String[] aSynonyms = new String[synonyms.size()];
			for (int j=0; j<aSynonyms.length; j++)
			{	
				aSynonyms[j] = synonyms.get(j);
			}
			def(lastAtLevels,id,idTo,level,token,description,simplified,aSynonyms);
		}
		rsLSIClass.close();
		cmd.close();

		dbInit = true;
	}

	/**
	 * Define class: 
	 * stores a class read from the database
	 * and links it to its upper class
	 * 
	 * @param lastAtLevels the last class of each level before the class to be defined  
	 * @param id id of the class to be defined
	 * @param idUpTo end of the id range of the class to be defined
	 * @param level level in tree, from bottom (0) till MAX_LEVEL (top)
	 * @param token
	 * @param description
	 * @param simplified
	 * @param synonyms
	 */
	private static void def(
		int[] lastAtLevels, 
		int id, 
		int idUpTo, 
		int level, 
		String token, 
		String description, 
		String simplified, 
		String[] synonyms)
	{
		// A level above MAX_LEVEL has no slot in lastAtLevels, so the whole process stops rather
		// than loading a partial tree.
		if ( level > MAX_LEVEL )
		{
			System.out.println
			(
				"DB contains level " + level
			+	" but MAX_LEVEL=" + MAX_LEVEL
			+	"... correct constant in LSIClassCentreDB"
			);
			System.exit(1);
		}

		allClasses.add(id);
		
		String[] tokenDescSimpl = new String[]{token,description,simplified};

		// the upper class is the last class defined on the next higher occupied level
		int upclass = 0;
		// Top-level classes keep 0, meaning no upper class; the search below also stops at
		// MAX_LEVEL when that slot is empty, giving 0 as well.
		if ( level < MAX_LEVEL )
		{
			int upclass_level = level+1; 
			// Example with rows 100 level 7, 110 level 6, 111 level 5, 120 level 6, 121 level 4:
			// 111 finds 110; 120 finds 100 and clears levels 5 and below; 121 skips the empty
			// level 5 and gets 120.
			while 
			(
				(	upclass_level < lastAtLevels.length - 1 
				&&	lastAtLevels[upclass_level] == 0
				)
			)
			{
				upclass_level++;
			}
			upclass = lastAtLevels[upclass_level];
		}

		// The getters index this layout as 0 id, 1 range end, 2 level, 3 upper class.
		int[] range = new int[] {id,idUpTo,level,upclass};

		if ( upclass != 0 )
		{
			int[] subclasses = lsi2subclasses.get(upclass);
			if ( subclasses == null )
			{
				lsi2subclasses.put(upclass, new int[] {id});
			}
			else
			{
				// Grows the array by one copy per subclass, keeping loading order, so
				// dumpClassTree can take the last element as the last child.
				int[] new_subclasses = new int[subclasses.length+1];
				for (int i=0; i<subclasses.length; i++)
				{
					new_subclasses[i] = subclasses[i];
				}
				new_subclasses[subclasses.length] = id;
				lsi2subclasses.put(upclass, new_subclasses);
			}
		}

		// Both maps hold the same array, so token and id lookups see one object.
		token2range.put(token, range);
		lsi2range.put(id, range);
		lsi2strings.put(id, tokenDescSimpl);
		lsi2synonyms.put(id, synonyms);

		// Clearing the lower levels makes later deeper rows attach to this class or its new
		// descendants instead of an earlier branch.
		lastAtLevels[level] = id;
		for (int i=level-1; i>=0; i--)
		{
			lastAtLevels[i] = 0;
		}
	}
	
	/**
	 * check that the DB has been read or throws an exception
	 * 
	 * @param method name of the method used for the exception message
	 * @param arg args of the method used for the exception message
	 * @throws RuntimeException (errors will occur without init which is a bug of the caller)
	 */
	private static void checkInit(String method, String arg) throws RuntimeException
	{
		if ( ! dbInit )
		{
			// The stack trace goes to standard error before the exception is thrown, so the
			// calling location shows up even if the exception is caught.
			new RuntimeException("TEST").printStackTrace();
			throw new RuntimeException
			(
				"Cannot execute LSIClassCentreDB."
			+	method
			+	"(" + arg + ") before LSIClassCentreDB.init()"
			);
		}
	}
	
	/////////////////////////////////////////////////////////////////
	// status checks
	/////////////////////////////////////////////////////////////////
	public static int[] lsiClassRange(String classToken)
	{
		checkInit("lsiClassRange",classToken);
		
		int[] range = token2range.get(classToken);
		if ( range == null )
		{
			throw new IllegalArgumentException
			(
				 "LSIClassCentreDB.lsiClassRange(\""
			+	classToken
			+	"\") cannot find classToken"
			);
		}
		// Copies only id and range end into a new array, so callers cannot alter the stored range;
		// level and upper class are left out.
		int[] result = new int[2];
		result[0] = range[0];
		result[1] = range[1];
		return result;
	}

	private static int[] lsiClassRange1(String classToken)
	{
		// Returns the stored array itself, or null for an unknown token; the public getters turn
		// null into IllegalArgumentException.
		checkInit("lsiClassRange1",classToken);
		return token2range.get(classToken);
	}

	private static int[] lsiClassRange2(int classL)
	{
		// Same as lsiClassRange1 but keyed by class id.
		checkInit("lsiClassRange2",""+classL);
		return lsi2range.get(classL);
	}

	public static ArrayList<Integer> allClasses()
	{
		checkInit("allClasses","()");
		// Returns the stored list itself, not a copy, so changes made by the caller alter the
		// loaded data.
		return allClasses;
	}

	/////////////////////////////////////////////////////////////////
	// class-tree-information, by classToken or class id
	/////////////////////////////////////////////////////////////////
	public static int lsiClass(String classToken)
	{
		checkInit("lsiClass",classToken);
		int[] range = lsiClassRange1(classToken);
		if ( range == null )
		{
			throw new IllegalArgumentException
			(
				 "LSIClassCentreDB.lsiClass(\""
			+	classToken
			+	"\") cannot find classToken"
			);
		}
		// Index 0 of the stored range is the id; the getters below read indexes 1, 2 and 3 the
		// same way.
		return range[0];
	}

	public static int lsiClassEndRange(String classToken)
	{
		checkInit("lsiClassEndRange",classToken);
		int[] range = lsiClassRange1(classToken);
		if ( range == null )
		{
			throw new IllegalArgumentException
			(
				 "LSIClassCentreDB.lsiClassEndRange(\""
				+	classToken
				+	"\") cannot find classToken"
			);
		}
		return range[1];
	}

	public static int lsiClassLevel(String classToken)
	{
		checkInit("level",classToken);
		int[] range = lsiClassRange1(classToken);
		if ( range == null )
		{
			throw new IllegalArgumentException
			(
				 "LSIClassCentreDB.lsiClassLevel(\""
				+	classToken
				+	"\") cannot find classToken"
			);
		}
		return range[2];
	}

	public static int upperClass(String classToken)
	{
		checkInit("upperclass",classToken);
		int[] range = lsiClassRange1(classToken);
		if ( range == null )
		{
			throw new IllegalArgumentException
			(
				 "LSIClassCentreDB.upperClass(\""
				+	classToken
				+	"\") cannot find classToken"
			);
		}
		// 0 means no upper class, as for every top-level class.
		return range[3];
	}

	public static int lsiClassEndRange(int classL)
	{
		checkInit("lsiClassEndRange",""+classL);
		int[] range = lsiClassRange2(classL);
		if ( range == null )
		{
			throw new IllegalArgumentException
			(
				 "LSIClassCentreDB.lsiClassEndRange("
			+	classL
			+	") cannot find lsiClass"
			);
		}
		return range[1];
	}

	public static int lsiClassLevel(int classL)
	{
		checkInit("level",""+classL);
		int[] range = lsiClassRange2(classL);
		if ( range == null )
		{
			throw new IllegalArgumentException
			(
				 "LSIClassCentreDB.lsiClassLevel("
			+	classL
			+	") cannot find lsiClass"
			);
		}
		return range[2];
	}

	public static int upperClass(int classL)
	{
		checkInit("upperclass",""+classL);
		int[] range = lsiClassRange2(classL);
		if ( range == null )
		{
			throw new IllegalArgumentException
			(
				 "LSIClassCentreDB.upperClass("
			+	classL
			+	") cannot find lsiClass"
			);
		}
		return range[3];
	}

	public static int[] subClasses(int classL)
	{
		checkInit("subClasses",""+classL);
		// Returns the stored array for a class with subclasses, else a new empty array, also for
		// unknown ids and for 0, so callers never get null.
		int[] subclasses = lsi2subclasses.get(classL);
		if ( subclasses != null  )
		{
			return subclasses;
		}
		return new int[] {};
	}

	/////////////////////////////////////////////////////////////////
	// class strings, by class id
	/////////////////////////////////////////////////////////////////
	public static String[] classStrings(int classL)
	{
		checkInit("classStrings",""+classL);
		// Unlike the getters below, gives null for an unknown id instead of throwing; a found
		// array is the stored one itself.
		return lsi2strings.get(classL);
	}

	public static String classToken(int classL)
	{
		checkInit("classToken",""+classL);
		String[] tokenDescSimpl = lsi2strings.get(classL);
		if ( tokenDescSimpl == null )
		{
			throw new IllegalArgumentException
			(
				 "LSIClassCentreDB.classToken("
			+	classL
			+	") cannot find lsiClass"
			);
		}
		return tokenDescSimpl[0];
	}

	public static String className(int classL)
	{
		checkInit("className",""+classL);
		String[] tokenDescSimpl = lsi2strings.get(classL);
		if ( tokenDescSimpl == null )
		{
			throw new IllegalArgumentException
			(
				 "LSIClassCentreDB.className("
			+	classL
			+	") cannot find lsiClass"
			);
		}
		// Index 1 of the stored strings is the description.
		return tokenDescSimpl[1];
	}

	public static String simplifiedName(int classL)
	{
		checkInit("className",""+classL);
		String[] tokenDescSimpl = lsi2strings.get(classL);
		if ( tokenDescSimpl == null )
		{
			throw new IllegalArgumentException
			(
				 "LSIClassCentreDB.simplifiedName("
			+	classL
			+	") cannot find lsiClass"
			);
		}
		// Index 2 is the simplified name, used by format for matching.
		return tokenDescSimpl[2];
	}

	public static String[] classSynonyms(int classL)
	{
		checkInit("className",""+classL);
		String[] s = lsi2synonyms.get(classL);
		if ( s == null )
		{
			throw new IllegalArgumentException
			(
				 "LSIClassCentreDB.classSynonyms("
			+	classL
			+	") cannot find lsiClass"
			);
		}
		// May be empty when the row had no synonyms.
		return s;
	}

	/////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////
	public static void dumpClassTree()
	{
		// Depth columns, counted from 0 at the top, where a vertical line is still open and must
		// be drawn on following rows.
		HashSet<Integer> hashActiveLevel = new HashSet<Integer>();

		// Reads allClasses directly without checkInit, so initFromDB must have run.
		System.out.println(allClasses.size()+" LSI classes");
		System.out.println();

		// 1000 is above any level, so the first row gets no spacer line.
		int levelLast = 1000;
		for (int ii=0; ii<allClasses.size(); ii++)
		{
			int id = allClasses.get(ii);

			int level = LSIClassCentreDB.lsiClassLevel(id);

			// Depth from the top: a level-7 class has depth 0, a level-5 class depth 2.
			int level0 = MAX_LEVEL - level;
			int upClassLevel0 = 0;

			int upclass = LSIClassCentreDB.upperClass(id);
			if ( upclass > 0 )
			{
				upClassLevel0 = MAX_LEVEL - LSIClassCentreDB.lsiClassLevel(upclass);
			}

			// Columns at this depth and deeper are closed because this class starts a new branch
			// there.
			for (int i=level0; i<=MAX_LEVEL; i++)
			{
				hashActiveLevel.remove(Integer.valueOf(i));
			}

			int[] subclasses = LSIClassCentreDB.subClasses(id);

			// A spacer row is printed when the tree climbs above the previous row's level, or
			// before a sibling that opens its own subtree.
			if ( level > levelLast 
			||	(	level == levelLast 
				&&	subclasses.length > 0)
			)
			{
				System.out.print("||   ");

				for (int i=0; i<MAX_LEVEL-levelLast; i++)
				{
					if ( hashActiveLevel.contains(Integer.valueOf(i)))
					{
						System.out.print("|   ");
					}
					else
					{
						System.out.print("    ");
					}
				}
				System.out.println();
			}

			// Top-level rows start with '[]===', the others continue the outer line with '||'.
			if ( level == MAX_LEVEL )
			{
				System.out.print("[]===");
			}
			else
			{
				System.out.print("||   ");
			}

			// Indents up to the upper class's column, drawing '|' where a line is still open.
			for (int i=0; i<upClassLevel0; i++)
			{
				if ( hashActiveLevel.contains(Integer.valueOf(i)))
				{
					System.out.print("|   ");
				}
				else
				{
					System.out.print("    ");
				}
			}
			System.out.print("+");
			// Keeps the upper class's column open for the rows that follow.
			hashActiveLevel.add(upClassLevel0);

			// the last subclass of the upper class closes its vertical line
			int[] upclasssubclasses = LSIClassCentreDB.subClasses(upclass);
			if 
			( 
				upclasssubclasses.length > 0 
			&&	upclasssubclasses[upclasssubclasses.length-1] == id
			)
					hashActiveLevel.remove(upClassLevel0);

			// One 4-character segment per level between upper class and this class; the last ends
			// in '+' when this class has subclasses. Example: a level-5 class under a level-7
			// class, with subclasses, prints '+', '----' and '---+'.
			for (int i=upClassLevel0; i<level0; i++)
			{
				if ( i >= level0 - 1 && subclasses.length != 0 )
				{
					System.out.print("---+");
				}
				else
				{
					System.out.print("----");
				}
			}
				
			String classToken = LSIClassCentreDB.classToken(id);
			String className = LSIClassCentreDB.className(id);

			System.out.print("[ "+classToken+" ]");
			int l = classToken.length();
			// Pads the token with dots to 35 characters, so a 30-character token gets 5 dots and
			// longer tokens get none.
			while ( l++ < 35 )
			{
				System.out.print(".");
			}
			System.out.println(
				"'"+className+"' "
				+"#"+id
					);

			levelLast = level;
		}
	}

	/**
	 * Fills a template for class nr and a given name: %lsinr, %lsito, %token, %clazz, %csimp and
	 * %rname become id, range end, token, description, simplified name and className. Neither
	 * known takes the first non-null of format1, format2, format3; class only takes format3; name
	 * only takes format2; both take format4 if the name matches the class, else formatStandard;
	 * any null choice falls back to formatStandard.
	 */
	public static String format(int nr, String className, 
			String format1,	String format2, 
			String format3, String format4, String formatStandard)
	{
		if (formatStandard == null)
			throw new IllegalArgumentException("formatStandard must not be null");
		
		// Defaults for an unknown class: '?' for range end, token and name, and '#nr' for
		// description and simplified name.
		String nrS = ""+nr;
		String nrEndS = "?";
		String ctS = "?";
		String descS = "#"+nrS;
		String simplS = descS;
		String rnameS = "?";
		String syns[] = null;
		boolean hasClass = false;
		boolean hasClassName = false;
		boolean match = false;
		
		try
		{
			// An unknown id throws IllegalArgumentException here, caught below, leaving hasClass
			// false; before loading, the RuntimeException from checkInit is not caught and leaves
			// this method.
			nrEndS = ""+lsiClassEndRange(nr);
			String[] tdSimpl = classStrings(nr);
			ctS = tdSimpl[0];
			descS = tdSimpl[1];
			simplS = tdSimpl[2];
			hasClass = true;
		}
		catch(IllegalArgumentException e)
		{
		}
		
		try
		{
			// Synonyms stay null for an unknown id.
			syns = classSynonyms(nr);
		}
		catch(IllegalArgumentException e)
		{
		}
		
		if ( className != null )
		{
			hasClassName = true;
			rnameS = className;
		}

		if ( hasClass && hasClassName )
		{
			// Case-insensitive substring test: simplified name 'Bakery' matches the name 'Central
			// Bakery' but not 'Corner Shop'; failing that, any synonym contained in the name also
			// counts.
			String simplelc = simplS.toLowerCase();
			String classNamelc = rnameS.toLowerCase();
			
			if ( classNamelc.contains(simplelc) )
			{
				match = true;
			}
			else if ( syns != null )
			{
				for(String s : syns)
				{
					if ( classNamelc.contains(s.toLowerCase()) )
					{
						match = true;
					}
				}
			}
		}
	
		String format = null;
		if ( ! hasClass && !hasClassName )
		{
			format = format1 == null ? format2 : format1;
			format = format == null ? format3 : format;
			format = format == null ? formatStandard : format;
		}
		else if ( hasClass && ! hasClassName )
		{
			format = format3 == null ? formatStandard : format3;
		}
		else if ( ! hasClass && hasClassName )
		{
			format = format2 == null ? formatStandard : format2;
		}
		else if ( hasClass && hasClassName )
		{
			if ( match == false )
			{
				format = formatStandard ;
			}
			else
			{
				format = format4 == null ? formatStandard : format4; 
			}
		}
		
		// Each placeholder is replaced wherever it occurs; placeholders absent from the template
		// are simply not used.
		String result = format
			.replace("%lsinr", nrS)
			.replace("%lsito", nrEndS)
			.replace("%token", ctS)
			.replace("%clazz", descS)
			.replace("%csimp", simplS)
			.replace("%rname", rnameS)
		;
		return  result;
	}
	
	public static String format1(int nr, String className)
	{
		// For class 'Bakery' this gives 'Central Bakery' in quotes for a matching name, Bakery
		// 'Corner Shop' for a non-matching one, Bakery with no name, and ??? when neither is
		// known.
		return format(nr,className,
			"???",
			"'%rname'",
			"%csimp",
			"'%rname'",
			"%csimp '%rname'"
		);
	}
	
	public static String format2(int nr, String className)
	{
		// Differs from format1 only in the standard template, so a non-matching name gives Corner
		// Shop (Bakery).
		return format(nr,className,
			"???",
			"'%rname'",
			"%csimp",
			"'%rname'",
			"%rname (%csimp)"
		);
	}
}
