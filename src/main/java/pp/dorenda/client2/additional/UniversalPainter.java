/*
 * Reads a text file of tagged coordinate groups in configure, validates it, and stores each
 * group's drawing settings in parallel lists. additionalPaint then walks those lists and hands
 * each group to the painter utility as markers, a line with flags, a polygon or a multipolygon.
 * configure must run before additionalPaint or preferredMapStartPosition. configure also derives
 * the preferred map start from the text after ';', which is either an explicit long,lat pair or
 * the first, last or mean parsed position. Entry k in every list describes one tag and the
 * coordinates that follow it up to the next tag.
 */
package pp.dorenda.client2.additional;

import com.vividsolutions.jts.geom.Coordinate;

import java.awt.Color;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * This is a standard additional painter that is controlled by a text file.
 * The text file contains lines. The lines are either positions (long,lat)
 * or tags (POSITIONS, LINE, POLYGON, MULTIPOLYGON, SHELL, HOLE) with optional modifiers
 * that define how the subsequent positions are painted.
 */
public class UniversalPainter implements AdditionalPainter
{
	/**
	 * Coordinates collected for the current entry
	 */
	private ArrayList<Coordinate> positions = new ArrayList<Coordinate>();
	
	/**
	 * Used when col is omitted for POSITIONS, LINE and the polygon tags, and for the implicit
	 * entry 0; its alpha of 100 makes it partly transparent.
	 */
	private final Color DEFAULT_COLOR = new Color(255,255,200,100);
	/**
	 * Marker radius for POSITIONS and entry 0 when rad is omitted; LINE and the polygon tags
	 * default to 4 instead.
	 */
	private final int DEFAULT_RAD = 10;

	private ArrayList<Integer> listCmd = new ArrayList<Integer>(); // 0: POSITIONS; 1: LINE; 2: POLYGON; 3: MULTIPOLYGON; 4: SHELL; 5: HOLE
	
	/**
	 * Like the lists below, indexed by entry number in step with listCmd; each accepted tag
	 * appends exactly one element to each of them.
	 */
	private ArrayList<Color> listColor = new ArrayList<Color>();
	private ArrayList<Integer> listMode = new ArrayList<Integer>();
	private ArrayList<Integer> listRad = new ArrayList<Integer>();
	private ArrayList<String> listText = new ArrayList<String>();
	private ArrayList<String> listStartFlag = new ArrayList<String>();
	private ArrayList<String> listEndFlag = new ArrayList<String>();
	private ArrayList<String> listMiddleFlag = new ArrayList<String>();
	/**
	 * One bar vector per entry, each value checked to lie in 0...1; when the barcol partner at the
	 * same index is present it must have the same length.
	 */
	private ArrayList<double[]> listBar = new ArrayList<double[]>();
	private ArrayList<int[]> listBarCol = new ArrayList<int[]>();
	

	/**
	 * The coordinates of each entry. While reading, this list stays one element shorter than
	 * listCmd, because an entry's positions are only appended when the next tag or the end of file
	 * closes it.
	 */
	private ArrayList<ArrayList<Coordinate>> listPositions = new ArrayList<ArrayList<Coordinate>>();
		             
	private double mapPosLong = -1; // for preferred start; -1 indicates 'not set'
	private double mapPosLat = -1; // for preferred start; -1 indicates 'not set'
    private int startposType = -1; // not set; 1: start; 2:end; 3: center; 4: pos 
    
		
    public String getName() {return "UniversalPainter";}

	/**
	 * configure the painter from the given argument.
	 * 
	 * @param argument is the text of the command line
	 * @return null: OK; string: error message
	 */
	public String configure(String argument)
	{
		// analyze argument
		String filename = null;
		// Holds whatever follows the first ';'. The values 's', 'e' and 'c' select a derived
		// start; anything else must be 'long,lat'.
		String posArg = null;
		{
			// Only the first ';' splits, so 'route.txt;11.1,49.4' gives filename 'route.txt' and
			// posArg '11.1,49.4'.
			int idx = argument.indexOf(";");
			if (idx < 0)
			{
				filename = argument;
				startposType = -1;
			}
			else
			{
				filename = argument.substring(0,idx);
				posArg = argument.substring(idx+1);
				if (posArg.equals("s")) startposType = 1;
				else if (posArg.equals("e")) startposType = 2;
				else if (posArg.equals("c")) startposType = 3;
				else 
				{
					// convert to coordinate
					startposType = 4;
					idx = posArg.indexOf(",");
					if (idx < 0) 
					{
						return "Error <mappos> argument: '" + posArg + "' should be a position, but there is no ','";
					}
					String sLong = posArg.substring(0,idx);
					String sLat = posArg.substring(idx + 1);
					try
					{
						// A malformed number throws NumberFormatException, which the catch turns
						// into an error message before the file is read.
						mapPosLong = new Double(sLong);
						mapPosLat = new Double(sLat);						
					}
					catch (Exception e)
					{
						return "Error <mappos> argument: '" + posArg + "' should be a position, but has an illegal number";
					}
				}
			}
		}
		
		 
		
		// Entry 0 holds the positions before the first tag, painted as POSITIONS with defaults
		listCmd.add(0);	
		// Every list except listPositions gets its element here, so they all start with equal
		// length; the index-based reads in additionalPaint rely on that.
		listColor.add(DEFAULT_COLOR);
		listMode.add(-1); // -1 indicates unused
		listRad.add(DEFAULT_RAD);
		listText.add(null); // null indicates unused
		listStartFlag.add(null); // null indicates unused
		listEndFlag.add(null); // null indicates unused
		listMiddleFlag.add(null); // null indicates unused
		listBar.add(null); // null indicates unused
		listBarCol.add(null); // null indicates unused
		
		// read file
		BufferedReader in = null;
		try
		{
			in = new BufferedReader(new InputStreamReader((new DataInputStream((new FileInputStream(new File(filename)))))));
		
			ArrayList<Coordinate> shell = null;
			ArrayList<ArrayList<Coordinate>> holes = new ArrayList<ArrayList<Coordinate>>();
			
			String s; 
			// Each line is either a tag line or a coordinate line; blank lines are dropped after
			// trimming.
			while ((s = in.readLine()) != null)
			{
				s = s.trim();
				if (s.equals("")) continue; // empty lines are skipped
				
				// A line that starts with a digit, sign or dot is taken as a coordinate, so tag
				// names must begin with a letter.
				if (Character.isLetter(s.charAt(0)))
				{
					// decode (splitting s at space might not be correct, since the text variable might contain spaces)
					int i;
					// Toggles at every double quote. While inside a quoted value, each space is
					// swapped for '~' so that the split on spaces keeps text="Hello world" in one
					// token. The swap is undone per token below, so a '~' written in the file also
					// comes back as a space.
					boolean stringFlag = false;
					StringBuffer sb = new StringBuffer();
					for (i = 0; i < s.length(); i++)
					{
						char c = s.charAt(i);
						if (c == '"') stringFlag = !stringFlag;
						else if ((c == ' ') && stringFlag) c = '~'; // replace space within string with ~
						sb.append(c);
					}
					
					// tokenize
					String tokens[] = sb.toString().split(" ");
					
					// decode tokens
					String cmd = tokens[0];
					int cmdIdx = -1;
					Color col = null;
					int mode = -1;
					int rad = -1;
					String text = null;
					String startFlag = null;
					String endFlag = null;
					String middleFlag = null;
					double bar[] = null;
					int barCol[] = null;
					
					// Token 0 is the tag name; every further token must be a key=value modifier.
					for (i = 1; i < tokens.length; i++)
					{
						String curS = tokens[i];
						curS = curS.replace('~', ' '); // reset special treatment of ' ' to restore original string (with space)
						if (curS.equals("")) continue; // only from multiple spaces - ignore!
						
						String tok[] = curS.split("=");
						if (tok.length == 1) return "Error reading file '" + filename + "': no '=' in " + curS + " in line " + s; 						
						String key = tok[0];
						String val = "";
						// Rejoins the pieces after the first '=', so text="a=b" yields key text
						// and value "a=b". A token like 'col=' splits into one piece and is
						// rejected above as having no '='.
						for (int ii = 1; ii < tok.length; ii++)
						{
							val += tok[ii];
							if (ii < tok.length - 1) val += "=";
						}
						
						// Colors
						if (key.equals("col"))
						{
							String nrs[] = val.split(",");
							// Components are r,g,b,alpha in the Color constructor's order. A
							// component outside 0...255 makes that constructor throw, and the
							// outer catch reports it.
							if (nrs.length != 4) return "Error reading file '" + filename + "': illegal color " + val + " with " + nrs.length + " color components (expect 4) in line " + s;
							int comp[] = new int[4];
							for (int ii = 0; ii < 4; ii++)
							{
								try
								{
									comp[ii] = new Integer(nrs[ii]);
								}
								catch (Exception e) 
								{
									return "Error reading file '" + filename + "': illegal color component " + nrs[ii] + " in line " + s;
								}
							}							
							col = new Color(comp[0], comp[1],comp[2], comp[3]);						
						}
						// radius
						else if (key.equals("rad"))
						{							
							try
							{
								// The radius must be within 0...100; 0 means no border for
								// polygons.
								rad = new Integer(val);
							}
							catch (Exception e)
							{
								return "Error reading file '" + filename + "': illegal rad " + val + " in line " + s; 
							}							
							if ((rad < 0) || (rad > 100)) return "Error reading file '" + filename + "': rad " + val + " out of range in line " + s;
						}
						// bar
						else if (key.equals("bar"))
						{
							String nrs[] = val.split(",");
							bar = new double[nrs.length];
							for (int j = 0; j < nrs.length; j++)
							{
								try
								{
									bar[j] = new Double(nrs[j]);
								}								
								catch (Exception e) 
								{
									return "Error reading file '" + filename + "': " + key + " " + val + " contains '" + nrs[j] + "' that is not a number in line " + s;
								}									 
								if ((bar[j] < 0) || (bar[j] > 1)) 
								{
									return "Error reading file '" + filename + "': " + key + " " + val + " contains '" + nrs[j] + "' that is not between 0...1 in line " + s;
								}									 
							}									
						}
						// barcol
						else if (key.equals("barcol"))
						{
							String nrs[] = val.split(",");
							barCol = new int[nrs.length];
							for (int j = 0; j < nrs.length; j++)
							{
								try
								{
									barCol[j] = new Integer(nrs[j]);
								}								
								catch (Exception e) 
								{
									return "Error reading file '" + filename + "': " + key + " " + val + " contains '" + nrs[j] + "' that is not a number in line " + s;
								}									 
								// barcol values pick one of three marker bar colors and must be 1,
								// 2 or 3.
								if ((barCol[j] < 1) || (barCol[j] > 3)) 
								{
									return "Error reading file '" + filename + "': " + key + " " + val + " contains '" + nrs[j] + "' that is not of 1, 2, 3 in line " + s;
								}									 
							}																			
						}
						// mode
						else if (key.equals("mode"))
						{
							try
							{
								mode = new Integer(val);
							}
							catch (Exception e)
							{
								return "Error reading file '" + filename + "': illegal mode " + val + " in line " + s; 
							}
							// Valid line modes are 0 to 4; the check here applies to every tag,
							// and mode is then rejected for all tags except LINE.
							if ((mode < 0) || (mode > 4)) return "Error reading file '" + filename + "': mode " + val + " out of range in line " + s;								
						}
						// text, startflag, endflag, middleflag
						else if (key.equals("text") || key.equals("startflag") || key.equals("endflag") || key.equals("middleflag"))
						{
							//text in "
							if (!val.startsWith("\"")) return "Error reading file '" + filename + "': text " + val + " must start with \" in line " + s;
							if (!val.endsWith("\"")) return "Error reading file '" + filename + "': text " + val + " must end with \" in line " + s;
							// Strips the enclosing quotes. A value that is a single quote passes
							// both checks, then substring(1,0) throws and the outer catch reports
							// it.
							String str = val.substring(1, val.length() - 1);
							if (key.equals("text")) text = str;
							if (key.equals("startflag")) startFlag = str;
							if (key.equals("endflag")) endFlag = str;
							if (key.equals("middleflag")) middleFlag = str;
						}
						else // unknown modifier
							return "Error reading file '" + filename + "': unknown modifier " + key + " in line " + s;
					}
										
					// assign values per command					
					if (cmd.equals("POSITIONS"))
					{
						// Unset modifiers are detected by their initial values: null for objects
						// and -1 for mode and rad. POSITIONS allows col, rad, text, bar and
						// barcol, and allows barcol only together with bar.
						cmdIdx = 0;
						if (col == null) col = DEFAULT_COLOR; // default
						if (rad < 0) rad = DEFAULT_RAD; // default
						if (barCol != null)
						{
							if (bar == null) return "Error reading file '" + filename + "': modifier barcol only allowed with bar in line " + s; 
						}						
						if (mode >= 0) return "Error reading file '" + filename + "': modifier mode not allowed for " + cmd + " in line " + s;
						if (startFlag != null) return "Error reading file '" + filename + "': modifier startflag not allowed for " + cmd + " in line " + s;
						if (endFlag != null) return "Error reading file '" + filename + "': modifier endflag not allowed for " + cmd + " in line " + s;						
						if (middleFlag != null) return "Error reading file '" + filename + "': modifier middleflag not allowed for " + cmd + " in line " + s;
					}
					else if (cmd.equals("LINE"))
					{
						// LINE rejects text, bar and barcol, defaults to mode 1 and thickness 4,
						// and allows all three flags.
						cmdIdx = 1;
						if (col == null) col = DEFAULT_COLOR; // default
						if (bar != null) return "Error reading file '" + filename + "': modifier bar not allowed for " + cmd + " in line " + s;;
						if (barCol != null) return "Error reading file '" + filename + "': modifier barcol not allowed for " + cmd + " in line " + s;;
						if (mode < 0) mode = 1; // 1 is the default
						if (rad < 0) rad = 4; // 4 is the default
						if (text != null) return "Error reading file '" + filename + "': modifier text not allowed for " + cmd + " in line " + s;;						
					}
					else if (cmd.equals("POLYGON") || cmd.equals("MULTIPOLYGON"))
					{
						// POLYGON and MULTIPOLYGON accept only col and rad; any other modifier is
						// an error.
						if (cmd.equals("POLYGON")) cmdIdx = 2; else cmdIdx = 3;
						if (col == null) col = DEFAULT_COLOR; // default
						if (mode >= 0) return "Error reading file '" + filename + "': modifier mode not allowed for " + cmd + " in line " + s;
						if (rad < 0) rad = 4; // 4 the default -> 0: no border
						if (bar != null) return "Error reading file '" + filename + "': modifier bar not allowed for " + cmd + " in line " + s;;
						if (barCol != null) return "Error reading file '" + filename + "': modifier barcol not allowed for " + cmd + " in line " + s;;						
						if (text != null) return "Error reading file '" + filename + "': modifier text not allowed for " + cmd + " in line " + s;;						
						if (startFlag != null) return "Error reading file '" + filename + "': modifier startflag not allowed for " + cmd + " in line " + s;;
						if (endFlag != null) return "Error reading file '" + filename + "': modifier endflag not allowed for " + cmd + " in line " + s;;						
						if (middleFlag != null) return "Error reading file '" + filename + "': modifier middleflag not allowed for " + cmd + " in line " + s;;
					}
					else if (cmd.equals("SHELL") || cmd.equals("HOLE"))
					{
						// SHELL and HOLE take no modifiers at all; when painted they use the color
						// and border of the MULTIPOLYGON before them.
						if (cmd.equals("SHELL")) cmdIdx = 4; else cmdIdx = 5;
						
						if (mode >= 0) return "Error reading file '" + filename + "': modifier mode not allowed for " + cmd + " in line " + s;
						if (col != null) return "Error reading file '" + filename + "': modifier col not allowed for " + cmd + " in line " + s;
						if (rad >= 0) return "Error reading file '" + filename + "': modifier rad not allowed for " + cmd + " in line " + s;
						if (bar != null) return "Error reading file '" + filename + "': modifier bar not allowed for " + cmd + " in line " + s;;
						if (barCol != null) return "Error reading file '" + filename + "': modifier barcol not allowed for " + cmd + " in line " + s;;						
						if (text != null) return "Error reading file '" + filename + "': modifier text not allowed for " + cmd + " in line " + s;;						
						if (startFlag != null) return "Error reading file '" + filename + "': modifier startflag not allowed for " + cmd + " in line " + s;;
						if (endFlag != null) return "Error reading file '" + filename + "': modifier endflag not allowed for " + cmd + " in line " + s;;						
						if (middleFlag != null) return "Error reading file '" + filename + "': modifier middleflag not allowed for " + cmd + " in line " + s;;						
					}
					else return "Error reading file '" + filename + "': unknown cmd " + cmd + " in line " + s;					

					// assign to list					
					listCmd.add(cmdIdx);	
					listColor.add(col);
					listMode.add(mode);
					listRad.add(rad);
					listText.add(text);
					listStartFlag.add(startFlag);
					listEndFlag.add(endFlag);
					listMiddleFlag.add(middleFlag);
					// Only checked when barcol is set; bar is non-null then, since POSITIONS
					// rejects barcol without bar and every other tag rejects both.
					if ((barCol != null) && (barCol.length != bar.length)) return "Error reading file '" + filename + "': bar and barcol have different sizes in line " + s;					
					listBar.add(bar);
					listBarCol.add(barCol);
					// The coordinates gathered so far belong to the previous entry, so they are
					// closed off here and a fresh list starts collecting for the new tag.
					listPositions.add(positions);
					positions = new ArrayList<Coordinate>();
				}
				else // not a tag -> pos!				
				{
					// Splits at the first ','; '11.158,49.465' becomes x=11.158 as longitude and
					// y=49.465 as latitude.
					int idx = s.indexOf(",");
					if (idx < 0) return "Error reading file '" + filename + "': no ',' in line " + s;
					String sLong = s.substring(0,idx);
					String sLat = s.substring(idx + 1);
					try
					{
						double classX = new Double(sLong);
						double classY = new Double(sLat);
						positions.add(new Coordinate(classX,classY));
					}
					catch (Exception e) { return "Error reading file '" + filename + "': illegal nr in line " + s;}
				}
			}
			// Closes the last entry so that listPositions and listCmd have the same length, with
			// an empty list if the file ends right after a tag.
			listPositions.add(positions); // add final !
			
			in.close();

			// Multipolygon syntax check: SHELL/HOLE only after MULTIPOLYGON, and each MULTIPOLYGON needs a SHELL
			{
				boolean inPoly = false;
				boolean shellFound = false;
				
				// Walks the entries in order; inPoly is true while the last entry that is not
				// SHELL or HOLE was a MULTIPOLYGON. MULTIPOLYGON, HOLE, SHELL passes, but
				// MULTIPOLYGON followed directly by LINE fails. Entry 0 is always POSITIONS, so a
				// SHELL before any tag is rejected.
				for (int i = 0; i < listCmd.size(); i++)
				{
					int currentCmd = listCmd.get(i);
					if ((currentCmd == 4) || (currentCmd == 5))
					{
						if (!inPoly) return "Error reading file '" + filename + "': SHELL or HOLE without MULTIPOLY";
						if (currentCmd == 4) shellFound = true;
					}
					else
					{
						if (inPoly && !shellFound) return "Error reading file '" + filename + "': MULTIPOLY without a SHELL";
						inPoly = (currentCmd == 3);
						shellFound = false;
					}
				}
				// Catches a MULTIPOLYGON at the very end of the file, or one followed only by HOLE
				// entries.
				if (inPoly && !shellFound) return "Error reading file '" + filename + "': MULTIPOLY without a SHELL";				
			}						
		}
		catch (Exception e)
		{
			// Covers a missing file, read failures and runtime exceptions such as an out-of-range
			// color component or the single-quote text case.
			return "Error reading file '" + filename + "': " + e.toString();
		}
		finally
		{
			// The file is closed also when an error in it ends the reading early.
			try { if (in != null) in.close(); } catch (IOException e) {}
		}
		
		// Runs only after the whole file has been read and checked. For 's', 'e' and 'c' it
		// replaces the -1 start with data from listPositions, which also holds SHELL and HOLE
		// coordinates.
		switch(startposType)	
		{
			case 1: // Start-Pos
			{
				// Takes the first coordinate of the first non-empty entry and returns at once; if
				// every entry is empty, the position stays -1 and no start is offered.
				for (int i = 0; i < listPositions.size(); i++)
				{
					ArrayList<Coordinate> ll = listPositions.get(i);
					for (int j = 0; j < 1; j++)
					{
						if (j < ll.size())
						{
							Coordinate coord = ll.get(j);
							mapPosLong = coord.x;
							mapPosLat = coord.y;
							return null;
						}
					}
				}
			}
			break;
			case 2: // end-pos
			{
				// Visits every coordinate and keeps overwriting, so the last coordinate in file
				// order wins.
				for (int i = 0; i < listPositions.size(); i++)
				{
					ArrayList<Coordinate> ll = listPositions.get(i);
					for (int j = 0; j < ll.size(); j++)
					{
						Coordinate coord = ll.get(j);
						mapPosLong = coord.x;
						mapPosLat = coord.y;
					}
				}
			}
			break;
			case 3: // center-Pos
			{
				// Sums all x and y values before dividing by the count; for example, (10,50) and
				// (12,52) give the mean (11,51).
				mapPosLong = 0;
				mapPosLat = 0;
				int count = 0;
				for (int i = 0; i < listPositions.size(); i++)
				{
					ArrayList<Coordinate> ll = listPositions.get(i);
					for (int j = 0; j < ll.size(); j++)
					{
						Coordinate coord = ll.get(j);
						mapPosLong += coord.x;
						mapPosLat += coord.y;
						count++;
					}
				}
				// Without positions no start position is offered.
				mapPosLong = count > 0 ? mapPosLong / count : -1;
				mapPosLat = count > 0 ? mapPosLat / count : -1;
			}
			break;
			case 4: // Explicit Pos: both values have already been set within configure
				break;
		}		
		
		return null;
	}

	/**
	 * overwritten from AdditionalPainter
	 */
	public Coordinate preferredMapStartPosition() 
	{
		// -1 doubles as the not-set marker, so a start exactly at -1 on either axis also yields
		// null.
		if ((startposType < 0) || (mapPosLong == -1) || (mapPosLat == -1)) return null;
		return new Coordinate(mapPosLong,mapPosLat);
	}
	
	/**
	 * configure must receive the file argument before this painter can draw anything.
	 */
	public boolean requiresConfiguration() {return true;}
	
	/**
	 * Prints the argument format and the file syntax to standard output, matching the tags and
	 * modifiers that configure accepts.
	 */
	public void help()
	{
		System.out.println("Draws several objects");
		
		System.out.println("Arguments: <filename>;<mappos>");
		System.out.println(" where ;<mappos> is optional");
		System.out.println("If defined <mappos> gives the start centered position of the map display");
		System.out.println(" It may by one of");
		System.out.println(" <pos>, e.g. 11.15800500,49.46591000: explicit position");		
		System.out.println(" s: use the first position of the given file");
		System.out.println(" c: use the overal mean of all positions in the file");
		System.out.println(" e: use the last position of the given file");
		System.out.println("The file is a simple textfile that contains positions of a route, e.g.");
		System.out.println("");
		System.out.println("11.15800500,49.46591000");
		System.out.println("11.16800500,49.46591000");
		System.out.println("11.1700500,49.4671000");		
		System.out.println("");
		System.out.println("Additional tags can configure the apperance of coordinates");
		System.out.println("tags may appear at any place in the sequence of coordinates and modify the sequence");
		System.out.println("of subsequent coordiates - until the end of file or until the next tag appears.");
		System.out.println("In the following, the tags are shown, optional modifiers are presented in < >");
		System.out.println("");		
		System.out.println("Tags are");
		System.out.println(" POSITIONS <col=r,b,g,a> <rad=radius> <text=\"text\"> <bar=x1,x2,...>  <barcol=c1,c2,...>: Positions are presented separately (same text for all)");
		System.out.println(" LINE <col=r,b,g,a> <mode=modenr> <rad=radius> <startflag=\"text\"> <endflag=\"text\"> <middleflag=\"text\">: Positions are presented as a line");
		System.out.println(" POLYGON <col=r,b,g,a>: Positions are presented as filled closed poylgon");
		System.out.println(" MULTIPOLYGON <col=r,b,g,a>: Successing SHELL and HOLE entries are painted as Multipoly with holes");
		System.out.println(" SHELL, HOLE: Pointlists of Shell and Holes for the MULTIPOLYGON");
		System.out.println("");
		System.out.println("Modifiers are");		
		System.out.println("  col=r,b,g,a: Color definition, each component is in 0...255");
		System.out.println("  rad=radius: Radius in pixels (or line thickness), 0 for no poly border");
		System.out.println("  text=\"text\": an arbitrary string");
		System.out.println("  bar=x1,x2: a vector of double numbers, each a value between 0...1");
		System.out.println("  barCol=c1,c2: a vector of {1,2,3} selects color 1: red, 2: green 3: yellow");
		System.out.println("  mode=modenr: line mode 0: no markers, 1: lowdens markers, 2: all markers, 3: numbers");
		System.out.println("               4: arrows");		
		System.out.println("  startflag=\"text\": displays a start flag with text");
		System.out.println("  endflag=\"text\": displays an end flag with text");
		System.out.println("  middleflag=\"text\": displays flag with text in the middle");
		System.out.println("");
		System.out.println("Example");
		System.out.println("");
		System.out.println("POSITIONS col=100,0,0,100 rad=20");
		System.out.println("11.15800500,49.46591000");
		System.out.println("11.16800500,49.46591000");
		System.out.println("11.1700500,49.4671000");
		System.out.println("LINE col=255,255,255,100 mode=1 startflag=\"Start\" endflag=\"Destination!\"");
		System.out.println("...");
		System.out.println("POLYGON col=255,255,0,100");
		System.out.println("...");
		System.out.println("MULTIPOLYGON col=255,255,0,100");
		System.out.println("SHELL");
		System.out.println("...");
		System.out.println("SHELL");
		System.out.println("...");
		System.out.println("HOLE");
		System.out.println("...");
	}
	
	/**
	 * Paints the points into the additional image
	 * 
	 * @param g Graphics for paint output
	 * @param utility utility for supporting the painting
	 */
	public void additionalPaint(Graphics g, AdditionalPainterUtility utility)
	{				
		// Entries are handed to the utility in file order.
		for (int i = 0; i < listCmd.size(); i++)
		{
			// Empty entries are skipped, except MULTIPOLYGON, whose own list is normally empty
			// because its coordinates sit in the SHELL and HOLE entries that follow it.
			if ((listPositions.get(i).size() == 0) && (listCmd.get(i) != 3)) continue;
			
			switch(listCmd.get(i))	
			{
				case 0: // POSITIONS
				{
					for (int j = 0; j < listPositions.get(i).size(); j++)
					{
						Coordinate coord = listPositions.get(i).get(j);
						// All markers of one entry share its color, radius, text and bar data.
						utility.paintPositionMarker(g, listColor.get(i), coord, listRad.get(i), listText.get(i), listBar.get(i), listBarCol.get(i));
					}					
				}
				break;
				case 1: // LINE
				{					
					utility.paintLine(g, listColor.get(i), listPositions.get(i).toArray(new Coordinate[]{}), listMode.get(i), listRad.get(i));
					// Flags use the line's color; the start flag sits on the first coordinate and
					// the end flag on the last. Non-empty lists are guaranteed by the skip above.
					if (listStartFlag.get(i) != null)
					{
						utility.paintFlag(g, listColor.get(i), listPositions.get(i).get(0), listStartFlag.get(i));
					}
					if (listEndFlag.get(i) != null)
					{
						utility.paintFlag(g, listColor.get(i), listPositions.get(i).get(listPositions.get(i).size()-1), listEndFlag.get(i));
					}
					if (listMiddleFlag.get(i) != null)
					{
						Coordinate middle = null;
						// With an odd count the central coordinate is used, e.g. index 2 of 5;
						// with an even count, the midpoint of the two central ones is used, e.g.
						// indices 1 and 2 of 4.
						if (listPositions.get(i).size() % 2 == 1)
						{
							middle = listPositions.get(i).get((listPositions.get(i).size()-1)/2);
						}							
						else
						{
							Coordinate c1 = listPositions.get(i).get((listPositions.get(i).size())/2 - 1);
							Coordinate c2 = listPositions.get(i).get((listPositions.get(i).size())/2);
							middle = new Coordinate((c1.x + c2.x)/2, (c1.y + c2.y)/2);
						}
						utility.paintFlag(g, listColor.get(i), middle, listMiddleFlag.get(i));
					}

				}
				break;
				case 2: // POLYGON
				{
					utility.paintPolygon(g, listColor.get(i), listPositions.get(i).toArray(new Coordinate[]{}), listRad.get(i));					
				}
				break;
				case 3: // MULTIPOLYGON
				{
					ArrayList<Coordinate[]> shells = new ArrayList<Coordinate[]>();
					ArrayList<Coordinate[]> holes = new ArrayList<Coordinate[]>();
					// Gathers the consecutive SHELL and HOLE entries after this MULTIPOLYGON,
					// stopping at the first other tag; empty ones are included too.
					int j = i + 1;
					for (; (j < listCmd.size()) && ((listCmd.get(j) == 4) || (listCmd.get(j) == 5)); j++)
					{
						if (listCmd.get(j) == 4)
							shells.add(listPositions.get(j).toArray(new Coordinate[]{}));
						else
							holes.add(listPositions.get(j).toArray(new Coordinate[]{}));							
					}
					if (shells.size() == 0) System.out.println("UniversalPainter Warning: Multipoly without Shell (this should not happen)");
					utility.paintMultipolygon(g, listColor.get(i), shells, holes, listRad.get(i));	
					// Moves i to the last consumed SHELL or HOLE, so the loop's i++ resumes at the
					// next unrelated entry and those entries never reach cases 4 and 5.
					i = j-1;
				}
				break;
				case 4: // SHELL
					System.out.println("UniversalPainter Warning: Shell outside Multipoly context (this should not happen)");
					break;
				case 5: // HOLE
					System.out.println("UniversalPainter Warning: Hole outside Multipoly context (this should not happen)");
					break;									
			}
		}
	}
}
