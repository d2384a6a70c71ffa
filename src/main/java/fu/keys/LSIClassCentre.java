package fu.keys;

import fu.obj.IO;
import fu.obj.OO;
import fu.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Collections of all known {@link LSIClass} objects.
 */
public class LSIClassCentre
  {
  public final static int CHECK_NO_ICON                  = 1;
  public final static int CHECK_LEAF_NO_OSM              = 2;
  public final static int CHECK_AMBIGUOUS_OSM_CONDITIONS = 4;
  public final static int CHECK_ONLY_1_SUBCLASS          = 8;
  public final static int CHECK_ALL                      = 15;

  private static HashMap<Integer,LSIClass> id2class;
  private static HashMap<String,LSIClass> token2class;
  private static ArrayList<LSIClass> sortedClasses;

  /**
   * Any exception raised while building the definitions or checking them ends the JVM with exit
   * code 1. Nothing can use a half-built registry, but the class can also not be loaded in a test
   * that expects the failure.
   */
  static
    {
    id2class       = new HashMap<Integer, LSIClass>();
    token2class    = new HashMap<String, LSIClass>();
    sortedClasses  = new ArrayList<LSIClass>();
    try
      {
      // createDefs must fill the three maps through def() before checkConsistencies runs, since
      // every check walks sortedClasses.
      fu.keys.LSIClassDefs.createDefs();
      checkConsistencies();
      }
    catch (Exception ex)
      {
      ex.printStackTrace();
      System.exit(1);
      }
    } // static-init

  /**
   * This method is called only from the static initializer; the first violation it finds throws an
   * exception, which ends the program. It does four things in order: it checks that every token in
   * the four win/lose lists is known; it checks pairwise for contradictory WIN or LOSE promises,
   * including those inherited through "+" tree entries; it checks the differs lists; and it
   * rejects redundant list entries.
   */
  private static void checkConsistencies()
    {
    // Check WIN, LOSE, DORWIN and DORLOSE lists
    // *** tokens must exist in the list
    for (LSIClass ll:sortedClasses)
      {
      String[] wl = ll.beats;
      if (wl!=null)
        {
        for (String w:wl)
          {
          LSIClass wlsi = lsiClassByToken(w,false);
          if (wlsi==null)
            throw new IllegalArgumentException("Class "+ll.classToken+" has WIN statement '"+w+"' that does not refere to an existing class");
          }
        }
      }
    for (LSIClass ll:sortedClasses)
      {
      String[] wl = ll.beaten;
      if (wl!=null)
        {
        for (String w:wl)
          {
          LSIClass wlsi = lsiClassByToken(w,false);
          if (wlsi==null)
            throw new IllegalArgumentException("Class "+ll.classToken+" has LOSE statement '"+w+"' that does not refere to an existing class");
          }
        }
      }
    for (LSIClass ll:sortedClasses)
      {
      String[] wl = ll.dorbeats;
      if (wl!=null)
        {
        for (String w:wl)
          {
          LSIClass wlsi = lsiClassByToken(w,false);
          if (wlsi==null)
            throw new IllegalArgumentException("Class "+ll.classToken+" has DORWIN statement '"+w+"' that does not refere to an existing class");
          }
        }
      }
    for (LSIClass ll:sortedClasses)
      {
      String[] wl = ll.dorbeaten;
      if (wl!=null)
        {
        for (String w:wl)
          {
          LSIClass wlsi = lsiClassByToken(w,false);
          if (wlsi==null)
            throw new IllegalArgumentException("Class "+ll.classToken+" has DORLOSE statement '"+w+"' that does not refere to an existing class");
          }
        }
      }
    // LSIClass verspricht WIN über LSIClass
    // LSIClass hat kein explizites WIN für LSIClass
    for (LSIClass ll:sortedClasses)
      {
      for (LSIClass lll:sortedClasses)
        {
        // Every ordered pair is visited in both orders, so each contradiction is found twice; the
        // first one found throws.
        if (ll==lll) continue;
        String WinGivenMsg = "";
        boolean isWinGiven = false;
        if (ll.beats!=null)
          {
          isWinGiven = StringUtil.indexOf(lll.classToken,ll.beats)>=0;
          if (isWinGiven)
            WinGivenMsg = lll.classToken+" in WIN list of "+ll.classToken;
          // Check upper classes of lll if lll is a son of ll
          LSIClass upperClass = lll.upperClass;
          while (!isWinGiven && upperClass!=null)
            {
            int upperIndex = StringUtil.indexOf(upperClass.classToken,ll.beats);
            // The index found in beats is reused for beatstree, which assumes the two arrays run
            // in parallel. A match on an ancestor counts only if that entry was written with the
            // tree flag.
            isWinGiven = upperIndex>=0 && ll.beatstree[upperIndex];
            if (isWinGiven)
              WinGivenMsg = "upper class "+upperClass.classToken+" of "+lll.classToken
                  +" in WIN list (+...) of "+ll.classToken;
            upperClass = upperClass.upperClass;
            }
          }

        String LoseGivenMsg = "";
        boolean isLoseGiven = false;
        if (ll.beaten!=null)
          {
          isLoseGiven = StringUtil.indexOf(lll.classToken, ll.beaten)>=0;
          if (isLoseGiven)
            LoseGivenMsg = lll.classToken+" in LOSE list of "+ll.classToken;
          // Check upper classes of lll if lll is a son of ll
          LSIClass upperClass = lll.upperClass;
          while (!isLoseGiven && upperClass!=null)
            {
            int upperIndex = StringUtil.indexOf(upperClass.classToken,ll.beaten);
            isLoseGiven = upperIndex>=0 && ll.beatentree[upperIndex];
            if (isLoseGiven)
              LoseGivenMsg = "upper class "+upperClass.classToken+" of "+lll.classToken
                  +" in LOSE list (+...) of "+ll.classToken;
            upperClass = upperClass.upperClass;
            }
          }

        String WinIsBackMsg = "";
        boolean isWinBack = false;
        if (lll.beats!=null)
          {
          isWinBack = StringUtil.indexOf(ll.classToken,lll.beats)>=0;
          if (isWinBack)
            WinIsBackMsg = ll.classToken+" in WIN list of "+lll.classToken;
          // Check upper classes of ll if ll is a son of lll
          LSIClass upperClass = ll.upperClass;
          while (!isWinBack && upperClass!=null)
            {
            int upperIndex = StringUtil.indexOf(upperClass.classToken,lll.beats);
            isWinBack = upperIndex>=0 && lll.beatstree[upperIndex];
            if (isWinBack)
              WinIsBackMsg = "upper class "+upperClass.classToken+" of "+ll.classToken
                  +" in WIN list (+...) of "+lll.classToken;
            upperClass = upperClass.upperClass;
            }
          }

        String LoseIsBackMsg = "";
        boolean isLoseBack = false;
        if (lll.beaten!=null)
          {
          isLoseBack = StringUtil.indexOf(ll.classToken,lll.beaten)>=0;
          if (isLoseBack)
            LoseIsBackMsg = ll.classToken+" in LOSE list of "+lll.classToken;
          // Check upper classes of ll if ll is a son of lll
          LSIClass upperClass = ll.upperClass;
          while (!isLoseBack && upperClass!=null)
            {
            int upperIndex = StringUtil.indexOf(upperClass.classToken,lll.beaten);
            isLoseBack = upperIndex>=0 && lll.beatentree[upperIndex];
            if (isLoseBack)
              LoseIsBackMsg = "upper class "+upperClass.classToken+" of "+ll.classToken
                  +" in LOSE list (+...) of "+lll.classToken;
            upperClass = upperClass.upperClass;
            }
          }

        boolean isDifferentGiven = false;
        if (ll.differs!=null)
          {
          isDifferentGiven = StringUtil.indexOf(lll.classToken, ll.differs)>=0;
          // Check upper classes of lll if lll is a son of ll
          LSIClass upperClass = lll.upperClass;
          while (!isDifferentGiven && upperClass!=null)
            {
            int upperIndex = StringUtil.indexOf(upperClass.classToken,ll.differs);
            isDifferentGiven = upperIndex>=0 && ll.differstree[upperIndex];
            upperClass = upperClass.upperClass;
            }
          }

        boolean isDifferentBack = false;
        if (lll.differs!=null)
          {
          isDifferentBack = StringUtil.indexOf(ll.classToken, lll.differs)>=0;
          // Check upper classes of ll if ll is a son of lll
          LSIClass upperClass = ll.upperClass;
          while (!isDifferentBack && upperClass!=null)
            {
            int upperIndex = StringUtil.indexOf(upperClass.classToken,lll.differs);
            isDifferentBack = upperIndex>=0 && lll.differstree[upperIndex];
            upperClass = upperClass.upperClass;
            }
          }

        // "ll beats lll" together with "lll loses to ll" is one consistent statement made from
        // both sides, so the LOSE side is dropped before the contradiction checks. The same holds
        // for the mirrored case on the next line.
        if (isWinGiven && isLoseBack) isLoseBack=false;
        if (isWinBack && isLoseGiven) isLoseGiven=false;
        // TODO isDifferentGiven && isDifferentBack: ok, wenn keine gemeinsamen Oberklassen ###
        if (isWinGiven && isWinBack)
          throw new IllegalArgumentException("Classes "+ll.classToken+" and "+lll.classToken
              +" have contrary explizit WIN statements (" +WinGivenMsg+" AND "+WinIsBackMsg+")");
        if (isLoseGiven && isLoseBack)
          throw new IllegalArgumentException("Classes "+ll.classToken+" and "+lll.classToken
              +" have contrary explizit LOSE statements (" +LoseGivenMsg+" AND "+LoseIsBackMsg+")");
        // With no explicit relation between the two, two classes that both carry WIN=* (or both
        // carry LOSE=*) could never be ordered, so that combination is rejected. Since every pair
        // is checked, at most one class in the whole set can carry WIN=* unless explicit rules
        // settle the pairs, and likewise for LOSE=*.
        if (isWinGiven==false && isWinBack==false && isLoseGiven==false && isLoseBack==false)
          // Klassen ohne WIN/LOSE Verspechen, die beide WIN bzw LOSE versprechen, geht nicht.
          {
          if (ll.win && lll.win)
            throw new IllegalArgumentException("Classes "+ll.classToken+" and "+lll.classToken
                +" have contrary WIN=* statements");
          if (ll.lose && lll.lose)
            throw new IllegalArgumentException("Classes "+ll.classToken+" and "+lll.classToken
                +" have contrary LOSE=* statements");
          }

        }
      }

    // *** Klassen mit differs müssen existieren; niemals auf die eigene Klasse referenziert; keine WINs zurück
    for (LSIClass ll:sortedClasses)
      {
      String[] wl = ll.differs;
      if (wl!=null)
        {
        for (String w:wl)
          {
          LSIClass lll = lsiClassByToken(w,false);
          if (lll==null)
            throw new IllegalArgumentException("Class "+ll.classToken+" has differ statement '"+w+"' that does not refere to an existing class");
          if (lll==ll)
            throw new IllegalArgumentException("Class "+ll.classToken+" has differ statement '"+w+"' that does refer to itself");

          // Only direct tokens in the other class's WIN and LOSE lists are checked here, without
          // tree flags.
          if (lll.beats!=null)
            {
            int iw = StringUtil.indexOf(ll.classToken, lll.beats);
            if (iw>=0) throw new IllegalArgumentException("Class "+ll.classToken+" differs from "+lll.classToken
                  +" but that WINs back");
            }
          if (lll.beaten!=null)
            {
            int iw = StringUtil.indexOf(ll.classToken, lll.beaten);
            if (iw>=0) throw new IllegalArgumentException("Class "+ll.classToken+" differs from "+lll.classToken
                  +" but that LOSEs back");
            }
          }
        }
      }

    // *** Keine statements, die sich gegenseitig enthalten
    for (LSIClass ll:sortedClasses)
      {
      if (ll.beats!=null)
        {
        String ovl = overlapsInClassList(ll.beats,ll.beatstree);
        if (ovl!=null)
          throw new IllegalArgumentException("Class "+ll.classToken
              +" has WIN statement that contains redundant entries "+ovl);
        }
      if (ll.beaten!=null)
        {
        String ovl = overlapsInClassList(ll.beaten,ll.beatentree);
        if (ovl!=null)
          throw new IllegalArgumentException("Class "+ll.classToken
              +" has LOSE statement that contains redundant entries "+ovl);
        }
      if (ll.differs!=null)
        {
        String ovl = overlapsInClassList(ll.differs,ll.differstree);
        if (ovl!=null)
          throw new IllegalArgumentException("Class "+ll.classToken
              +" has DIFFERS statement that contains redundant entries "+ovl);
        }
      }
    } // checkConsistencies

  /***
   * Checks if some of LSIClasses in the list
   * are identical or sub classes of each other.
   * If tree is true the sub classes of the LSIClass
   * are considered.<br>
   * Returns null or a String with the offending tokens, separated by a comma
   * @param list list of LSIClasses
   * @param tree sub classes shall be considered
   * @return null or String with offending class tokens
   */
  private static String overlapsInClassList(String[] list, boolean[] tree)
    {
    // Every ordered pair (i,j) with i != j is compared, so a duplicate token is reported, and so
    // is an entry that lies below another entry flagged with "+". Unflagged entries may still
    // overlap with ancestors. The message marks flagged tokens with "+", e.g. "+shop, shop_kiosk".
    for (int i=0; i<list.length; i++)
      for (int j=0; j<list.length; j++)
        {
        if (i==j) continue;
        // Lookups use the terminating variant, so an unknown token ends the program. The callers
        // verify existence beforehand for beats and beaten, while differs is verified in an
        // earlier loop.
        LSIClass lli = LSIClassCentre.lsiClassByToken(list[i]);
        LSIClass llj = LSIClassCentre.lsiClassByToken(list[j]);
        boolean treei = tree[i];
        boolean treej = tree[j];
        String msg = lli.classToken; if (treei) msg="+"+msg;
        msg += ", "; if (treej) msg+="+";
        msg += llj.classToken;
        if (lli==llj)
          return msg;
        if (treei)
          {
          LSIClass upper = llj.upperClass;
          while (upper!=null)
            {
            if (lli==upper) return msg;
            upper = upper.upperClass;
            }
          }
        if (treej)
          {
          LSIClass upper = lli.upperClass;
          while (upper!=null)
            {
            if (llj==upper) return msg;
            upper = upper.upperClass;
            }
          }
        }
    return null;
    } // overlapsInClassList

  /**
   * Checks that the icons of all classes exist, lists the classes
   * that use each icon and the classes without icon.<br>
   * We also check if there are unused icons
   * in the icons directory.
   * @param icondir directory that contains the icons
   * @param suffix suffix, e.g. ".bmp"
   * @return list of error messages
   */
  public static ArrayList<String> checkIcons(String icondir, String suffix)
    {
    ArrayList<String> errors = new ArrayList<String>();
    // The directory and suffix are normalised so that a plain concatenation yields the file path.
    // Example: "icons" and "bmp" give "icons" + separator + name + ".bmp".
    if (!icondir.endsWith(File.separator))
      icondir = icondir + File.separator;
    if (!suffix.startsWith("."))
      suffix = "."+suffix;

    HashMap<String,ArrayList<LSIClass>> icon2class = new HashMap<String, ArrayList<LSIClass>>();
    // The list keeps each icon once, in the order of first use, alongside the map, so the overview
    // can be sorted. The ArrayList inside each entry is the same object as the one in the map, so
    // later additions show up in both.
    ArrayList<OO<String,ArrayList<LSIClass>>> list = new ArrayList<OO<String, ArrayList<LSIClass>>>();
    ArrayList<LSIClass> noIcon = new ArrayList<LSIClass>();

    // Check existence of icons
    System.out.println("*** Check icons that do not exist");
    int errCount = 0;
    for (int i=0; i<sortedClasses.size(); i++)
      {
      LSIClass l = sortedClasses.get(i);
      if (l.iconImage!=null)
        {
        String iconFile = icondir + l.iconImage + suffix;
        ArrayList<LSIClass> iconClasses = icon2class.get(l.iconImage);
        if (iconClasses==null)
          {
          iconClasses = new ArrayList<LSIClass>();
          icon2class.put(l.iconImage, iconClasses);
          list.add(new OO<String, ArrayList<LSIClass>>(l.iconImage, iconClasses));
          }
        iconClasses.add(l);
        File iconFileF = new File(iconFile);
        if (!iconFileF.exists())
          {
          String msg = "Icon for "+l.classToken+" does not exist ("+iconFile+")";
          errors.add(msg);
          System.out.println(msg);
          errCount++;
          }
        }
      else
        {
        noIcon.add(l);
        }
      }
    System.out.println("*** "+errCount+" icons do not exist");
    System.out.println("");

    // Icon-Classes zusammenfassen.

    Comparator<OO<String,ArrayList<LSIClass>>> cmp = new Comparator<OO<String, ArrayList<LSIClass>>>()
      {
      @Override
      public int compare(OO<String, ArrayList<LSIClass>> iconname1classes, OO<String, ArrayList<LSIClass>> iconname2classes)
        {
        // The overview is sorted by descending number of classes per icon. Collections.sort is
        // stable, so icons with equal counts keep the order of first use.
        return -Integer.compare(iconname1classes.obj2.size(), iconname2classes.obj2.size());
        } // compare
      }; // cmp

    Collections.sort(list,cmp);

    System.out.println("*** Overview: Icons for classes");
    for (int i=0; i<list.size(); i++)
      {
      OO<String, ArrayList<LSIClass>> iconnameclasses = list.get(i);
      ArrayList<LSIClass> ms = iconnameclasses.obj2;
      System.out.print(iconnameclasses.obj1+": ");
      for (int j=0; j<ms.size(); j++)
        {
        LSIClass m = ms.get(j);
        System.out.print(m.classToken+" ");
        }
      System.out.println();
      }
    System.out.print("<no_icon>: ");
    for (int i=0; i<noIcon.size(); i++)
      {
      LSIClass l = noIcon.get(i);
      System.out.print(l.classToken+" ");
      }
    System.out.println("*** Overview of Icons terminated");
    System.out.println();

    // Check überfüssiger Icons
    // Problem: Sind nicht zwingend fehlerhaft.
    System.out.println("*** Overview: unused icons");
    File iconDir = new File(icondir);
    if (iconDir.exists() && iconDir.isDirectory())
      {
      // File.list returns null if the directory cannot be read; that case is not guarded beyond
      // the exists/isDirectory test.
      String[] icons = new File(icondir).list();
      int unusedCount = 0;
      // The match uses the normalised suffix, so a file name loses exactly that many trailing
      // characters before it is compared with the iconImage names.
      int endl = suffix==null?0:suffix.length();
      for (int i=0; i<icons.length; i++)
        {
        String is = icons[i];
        if (is.endsWith(suffix))
          {
          String noIconSuffix = is.substring(0, is.length()-endl);
          if (icon2class.get(noIconSuffix)==null)
            {
            System.out.println("Icon file "+noIconSuffix+" is never used");
            unusedCount++;
            }
          }
        }
      System.out.println("*** "+unusedCount+" unused icons");
      }
    else
      {
      System.out.println(icondir+" is not a valid directory");
      }
    System.out.println("");

    return errors;
    } // checkIcons

  /**
   * Dump some warnings for all LSI classes.
   * E.g. a list of the classes that have no icon or all classes
   * that are leaf nodes and have no explizit OSM condition.
   * @param criterions result of {@link #CHECK_NO_ICON} | {@link #CHECK_LEAF_NO_OSM}
   * @return error messages
   */
  public static ArrayList<String> dumpLSIClassWarnings(int criterions)
    {
    ArrayList<String> errors = new ArrayList<String>();
    // The criteria are bit flags and can be combined; CHECK_ALL (15) is the OR of all four. Only
    // the NO_ICON and LEAF_NO_OSM messages are added to the returned list; the other two checks
    // only print.
    if ((criterions&CHECK_NO_ICON)>0)
      for (int i=0; i<sortedClasses.size(); i++)
        {
        LSIClass l = sortedClasses.get(i);
        // The two low bits of dorendaFlags (POI_SHOW_MASK) count as the map-painting marker; a
        // class with either bit set is expected to have an icon.
        if (l.iconImage==null && (l.dorendaFlags&LSIClass.POI_SHOW_MASK)!=0)
          {
          String msg = "LSIClass "+ l.classToken
              +": dorenda flag indicates map painting, but there is no iconImage defined";
          errors.add(msg);
          System.out.println(msg);
          }
        }
    if ((criterions&CHECK_LEAF_NO_OSM)>0)
      for (int i=0; i<sortedClasses.size(); i++)
        {
        LSIClass l = sortedClasses.get(i);
        if (!l.ignoreOSMWarning
            && l.subClasses==null && l.osmTagConditions.isEmpty())
          {
          String msg = "LSIClass "+ l.classToken
              +": is leaf without an OSM condition (to resolve add an OSM condition or set it to 'IGNORE')";
          errors.add(msg);
          System.out.println(msg);
          }
        }

    if ((criterions&CHECK_ONLY_1_SUBCLASS)>0)
      for (int i=0; i<sortedClasses.size(); i++)
        {
        LSIClass l = sortedClasses.get(i);
        if (l.subClasses!=null && l.subClasses.size()==1)
          {
          String msg = "LSIClass "+l.classToken+": has only "+l.subClasses.size()+" subclass "+l.subClasses.get(0).classToken+" - consider to remove it";
          System.out.println(msg);
          }
        }

    if ((criterions&CHECK_AMBIGUOUS_OSM_CONDITIONS)>0)
      {
      ArrayList<String> toCheck = new ArrayList<String>();
      for (int i=0; i<sortedClasses.size(); i++)
        {
        LSIClass l = sortedClasses.get(i);
        if (!l.osmTagConditions.isEmpty())
          {
          for (int j=0; j<l.osmTagConditions.countOrCondition(); j++)
            {
            ArrayList<OSMTagCondition> ands = l.osmTagConditions.getOrCondition(j);
            // This builds every combination of key=value over the AND terms of one OR branch, so
            // each probe string can be classified again. Each term gets its listed values plus one
            // extra dummy value that should match no listed value. Example: terms a (values x,y)
            // and b (no values) give 3 choices for a times 1 for b, which is 3 combinations.
            ArrayList<StringBuffer> combis = new ArrayList<StringBuffer>();
            combis.add(new StringBuffer());
            for (int k=0; k<ands.size(); k++)
              {
              OSMTagCondition and = ands.get(k);
              ArrayList<String> values = new ArrayList<String>();
              if (and.orValues!=null)
                for (int ordd=0; ordd<and.orValues.size(); ordd++)
                  values.add(and.orValues.get(ordd));
              values.add("abcd"); // das sollte reichen...
              int csize = combis.size();
              // This appends values.size()-1 copies of the current csize prefixes, so that the
              // block at index distinct*csize+nstr, the original prefixes being block 0, receives
              // value number distinct.
              for (int inc=1; inc<values.size(); inc++)
                for (int nstr=0; nstr<csize; nstr++)
                combis.add(new StringBuffer(combis.get(nstr)));
              for (int distinct=0; distinct<values.size(); distinct++)
                for (int nstr=0; nstr<csize; nstr++)
                  {
                  String val = values.get(distinct);
                  StringBuffer sb = combis.get(nstr+distinct*csize);
                  if (sb.length()>0)
                    sb.append(",");
                  sb.append(and.key+"="+val);
                  }
              for (int ns=0; ns<combis.size(); ns++)
                {
                String s = combis.get(ns).toString();
                if (s.length()>0 && !toCheck.contains(s))
                  toCheck.add(s);
                }
              }
            }
          }
        }
      // Every probe string is classified again for all four geometry types, and any set of more
      // than one hit that areAmbiguousHits rejects is printed.
      char[] charss = new char[]{'P','L','A','R'};
      for (String needle:toCheck)
        for (char chh : charss)
          {
          ArrayList<LSIClass> hits = LSIClassCentre.allClassesFor(needle,chh);
          if (areAmbiguousHits(hits))
            {
            StringBuffer sb = new StringBuffer();
            for (int h=0; h<hits.size(); h++)
              {
              if (h>0) sb.append(",");
              sb.append(hits.get(h).classToken);
              }
            System.out.println("The condition '"+needle+"', '"+chh+"' has multiple hits "+sb);
            }
          }
      } // CHECK_AMBIGUOUS_OSM_CONDITIONS

    return errors;
    } // dumpLSIClassWarnings

  public static void dumpClassTree()
    {
    HashSet<Integer> endSubclass = new HashSet<Integer>();
    System.out.println(sortedClasses.size()+" LSI classes");
    System.out.println();
    // The start value 1000 sits above every level, so the first row never prints a leading spacer
    // line.
    int lastlevel = 1000;
    for (int i=0; i<sortedClasses.size(); i++)
      {
      LSIClass l = sortedClasses.get(i);
      // Levels run up to MAX_LEVEL at the top and turn into indent depths 0 and up. Example:
      // level 5 gives depth 2.
      int level = LSIClass.MAX_LEVEL-l.level;
      int level1 = l.upperClass==null?0:LSIClass.MAX_LEVEL-l.upperClass.level;
      for (int endl=level; endl<=LSIClass.MAX_LEVEL; endl++)
        endSubclass.remove(endl);
      if (l.level>lastlevel
          || (l.level==lastlevel && l.subClasses!=null))
        {
        System.out.print("||   ");
        for (int lv=0; lv<(LSIClass.MAX_LEVEL-lastlevel); lv++)
          if (endSubclass.contains(lv))
            System.out.print("|   ");
          else
            System.out.print("    ");
        System.out.println();
        }
      if (l.level==LSIClass.MAX_LEVEL) System.out.print("[]===");
      else System.out.print("||   ");
      for (int lv1=0; lv1<level1; lv1++)
        if (endSubclass.contains(lv1))
          System.out.print("|   ");
        else
          System.out.print("    ");
      System.out.print("+");
      // endSubclass holds the depths whose vertical bar must go on; the bar for a parent is closed
      // once its last subclass has been printed.
      endSubclass.add(level1);
      if (l.upperClass!=null)
        {
        LSIClass lastSub = l.upperClass.subClasses.get(l.upperClass.subClasses.size()-1);
        if (lastSub==l) endSubclass.remove(level1);
        }
      for (int lv=level1; lv<level; lv++)
        {
        if (lv>=(level-1) && l.subClasses!=null) System.out.print("---+");
        else System.out.print("----");
        }
      System.out.print("[ "+l.classToken+" ]");
      for (int dot=l.classToken.length(); dot<35; dot++)
        System.out.print(".");
      System.out.println("'"+l.className+"' #"+l.lsiClass);
      lastlevel = l.level;
      }
    } // dumpClassTree

  /**
   * Check if the list of LSI classes contains potentially
   * ambiguous hits, that means classes with
   * i) no differs statement
   * ii) differs statement, but diff class not in list
   * iii) some remote parent class is listed in differs
   * @param hits list of hits
   * @return true if ambiguous hits
   */
  public static boolean areAmbiguousHits(ArrayList<LSIClass> hits)
    {
    // A pair counts as disambiguated when either side lists the other in differs, directly or
    // through a "+"-flagged ancestor, or when either side is differsall. The first pair that is
    // not settled this way makes the whole list ambiguous; one hit or none is never ambiguous.
    for (int i=0; i<hits.size()-1; i++)
      for (int j=i+1; j<hits.size(); j++)
        {
        LSIClass one = hits.get(i);
        LSIClass two = hits.get(j);
        if (one.differs!=null)
          {
          if (StringUtil.indexOf(two.classToken,one.differs)>=0) continue;
          boolean parentDiffer = false;
          LSIClass up = two.upperClass;
          while (up!=null)
            {
            int index = StringUtil.indexOf(up.classToken,one.differs);
            if (index>=0 && one.differstree[index])
              {
              parentDiffer = true;
              break;
              }
            up = up.upperClass;
            }
          if (parentDiffer) continue;
          }
        if (two.differs!=null)
          {
          if (StringUtil.indexOf(one.classToken,two.differs)>=0) continue;
          boolean parentDiffer = false;
          LSIClass up = one.upperClass;
          while (up!=null)
            {
            int index = StringUtil.indexOf(up.classToken,two.differs);
            if (index>=0 && two.differstree[index])
              {
              parentDiffer = true;
              break;
              }
            up = up.upperClass;
            }
          if (parentDiffer) continue;
          }
        if (one.differsall || two.differsall)
          continue;
        return true;
        }
    return false;
    } // areAmbiguousHits

  /**
   * Add a lsi class.<br>
   * See {@link LSIClass#LSIClass(String, String, int, int, String, String, String[], String, int, String, String[], String, String)}
   * .
   * Do NOT blank in the token!
   *
   * @param token
   * @param upperToken
   * @param number
   * @param maxSubClasses
   * @param className
   * @param simplifiedName
   * @param synonymNames
   * @param iconImage
   * @param dorendaFlags
   * @param osmCondition
   * @param geomTypes
   * @param closeLineRing
   */
  public static void def(
      String  token,
      String  upperToken,
      int     number,
      int     maxSubClasses,
      String  className,
      String  simplifiedName,
      String[] synonymNames,
      String  iconImage,
      int     dorendaFlags,
      String  osmCondition,
      String  geomTypes,
      String  closeLineRing)
    {
    def(token,upperToken,number,maxSubClasses,className,simplifiedName,synonymNames,iconImage,
        dorendaFlags,osmCondition,null,geomTypes,closeLineRing);
    } // def

  public static void def(
    String  token,
    String  upperToken,
    int     number,
    int     maxSubClasses,
    String  className,
    String  simplifiedName,
    String[] synonymNames,
    String  iconImage,
    int     dorendaFlags,
    String  osmCondition,
    String[] properties,
    String  geomTypes,
    String  closeLineRing)
    {
    // A blank would break token-based lists, so definition stops the program at once. Duplicate
    // numbers or tokens are fatal too.
    if (token.indexOf(" ")>=0)
      {
      System.out.println("lsiClass token "+token+" contains a blank");
      System.exit(1);
      }
    // A missing simplifiedName is derived from className, and missing synonyms default to that
    // simplified name, so synonymNames is never null after def.
    if (simplifiedName==null)
      simplifiedName = simplifyClassname(className);
    if (synonymNames==null)
      synonymNames = new String[]{simplifiedName};
    LSIClass lsiClazz;
    try
      {
      lsiClazz = new LSIClass(
          token, upperToken, number, maxSubClasses,
          className, simplifiedName, synonymNames, iconImage,
          dorendaFlags,
          osmCondition,
          properties,
          geomTypes, closeLineRing);
      }
    catch (Exception ex)
      {
      ex.printStackTrace();
      System.exit(1);
      return;
      }
    LSIClass olsi = id2class.get(lsiClazz.lsiClass);
    if (olsi!=null)
      {
      System.out.println("lsiClass number "+lsiClazz.lsiClass+" for "
          +token+" already defined by "+olsi.classToken);
      System.exit(1);
      }
    // The id map is updated before the token duplicate check; the program exits on a duplicate
    // anyway.
    id2class.put(lsiClazz.lsiClass, lsiClazz);
    olsi = token2class.get(token);
    if (olsi!=null)
      {
      System.out.println("lsiClass token "+token+" already defined");
      System.exit(1);
      }
    token2class.put(lsiClazz.classToken, lsiClazz);
    // Insertion sort keeps sortedClasses ordered by lsiClass number, which is the order
    // allClassesFor_ evaluates in. Equal numbers cannot occur because they are rejected above. The
    // insertion is linear per definition.
    for (int i=0; i<sortedClasses.size(); i++)
      if (sortedClasses.get(i).lsiClass>lsiClazz.lsiClass)
        {
        sortedClasses.add(i, lsiClazz);
        return;
        }
    sortedClasses.add(lsiClazz);
    } // def

  /**
   * Defines a property for all lsi fain classes.<br>
   * This property exists for all objects.
   * @param property property to create for all classes
   * See {@link LSIClass#addProperty(String, int)} for the general syntax of a property.
   */
  public static void generalProperty(String property)
    {
    // The key is normalised before parsing, so synonymous spellings map to one key. The parse
    // result pairs the key (obj) with a number (i); an empty key is fatal.
    property = LSIClass.synomizePropertyKey(property);
    IO<String> prop = LSIClass.parseProperty(property);
    if (prop==null || prop.obj.length()==0)
      {
      System.out.println("Illegal general property '"+property+"': parsing error");
      System.exit(1);
      return;
      }
    String key = prop.obj;
    int number = prop.i;
    for (LSIClass clazz:LSIClassCentre.allLSIClasses())
      {
      // A general property must not reuse a key that some class already tests in its OSM
      // condition; all classes are checked before any property is added, so a failure adds none.
      if (clazz.osmTagConditions!=null && clazz.osmTagConditions.containsKey(key))
        {
        System.out.println("Illegal general property '"+property+"': the key appears in the condition of "+clazz.classToken);
        System.exit(1);
        return;
        }
      }
    for (LSIClass clazz:LSIClassCentre.allLSIClasses())
      {
      clazz.addProperty(key, number);
      }
    }// generalProperty

  /**
   * Defines a property for the given lsi fain classes.<br>
   * @param property property to create for the given classes
   * See {@link LSIClass#addProperty(String, int)} for the general syntax of a property.
   * @param objects tokens of the classes for which the property shall be created
   */
  public static void property(String property, String objects[])
    {
    property = LSIClass.synomizePropertyKey(property);
    IO<String> prop = LSIClass.parseProperty(property);
    if (prop==null || prop.obj.length()==0)
      {
      System.out.println("Illegal property '"+property+"': parsing error");
      System.exit(1);
      return;
      }
    String key = prop.obj;
    int number = prop.i;
    for (String token:objects)
      {
      // An unknown token ends the program through the terminating lookup; a key that already
      // exists on the class is fatal as well. Classes processed earlier in the loop keep the
      // property they got.
      LSIClass clazz = lsiClassByToken(token,true);
      if (clazz.hasProperty(key))
        {
        System.out.println("Illegal property '"+property+"' of "+clazz.classToken+": the key already appears in the property list");
        System.exit(1);
        return;
        }
      clazz.addProperty(key, number);
      }
    }// property

  /**
   * Returns the LSI class of a lsi class token defined in {@src LSIClassDefs}.<br>
   * @param token token. NB: all tokens are contained in {@src LSIClassDefs} and may contain one or more
   * underscores. No blanks within token!
   * @return a lsi class
   */
  public static LSIClass lsiClassByToken(String token)
    {
    return lsiClassByToken(token,true);
    }

  /**
   * Returns the LSI class of a lsi class token defined in {@src LSIClassDefs}.<br>
   * @param token token. NB: all tokens are contained in {@src LSIClassDefs} and may contain one or more
   * underscores. No blanks within token!
   * @param notNullOnly true: terminate program when hit is null
   * @return a lsi class, notNullOnly may be null
   */
   public static LSIClass lsiClassByToken(String token, boolean notNullOnly)
    {
    LSIClass lsiclass = token2class.get(token);
    // With notNullOnly a miss prints a stack trace and exits, so callers of the one-argument form
    // never see null.
    if (lsiclass==null && notNullOnly)
      {
      String msg = "lsiClassByToken("+token+") has no hit";
      System.out.println(msg);
      new Exception(msg).printStackTrace();
      System.exit(1);
      }
    return lsiclass;
    }

  /**
   * Returns the LSI class of a lsi class id defined in {@src LSIClassDefs}.<br>
   * @param lsiClass id
   * @return a lsi class
   */
  public static LSIClass lsiClassByID(int lsiClass)
    {
    return lsiClassByID(lsiClass,true);
    }

  /**
   * Returns the LSI class of a lsi class id defined in {@src LSIClassDefs}.<br>
   * @param lsiClass id
   * @param notNullOnly true: terminate program when hit is null
   * @return a lsi class, notNullOnly may be null
   */
   public static LSIClass lsiClassByID(int lsiClass, boolean notNullOnly)
    {
    LSIClass lsiClazz = id2class.get(lsiClass);
    if (lsiClazz==null && notNullOnly)
      {
      String msg = "lsiClassByID("+lsiClass+") has no hit";
      System.out.println(msg);
      new Exception(msg).printStackTrace();
      System.exit(1);
      }
    return lsiClazz;
    }

  /**
   * List of all defined lsi classes, sorted by class number.
   * The list returned is internal and NOT to be changed.
   * @return list of LSIClass objects
   */
  public static ArrayList<LSIClass> allLSIClasses()
    {
    // The live internal list is returned; callers that modify it would break the ordering that def
    // relies on.
    return sortedClasses;
    }

  /**
   * Returns the (single) best class for a specific tag
   * and geometry type. We believe there is just one most specific
   * class if there is at least one class covering this tag.<br>
   * Throws a RuntimeExpception if multiple best classes found
   * @param tag OSM tag value
   * @param geomType the geometry type 'P', 'L', 'A' or 'R'
   * @return a LSIClazz or null
   */
  public static LSIClass bestClassFor(
      String tag,
      char geomType)
    {
    ArrayList<LSIClass> hits = allClassesFor(tag, geomType);
    // More than one hit after all rules are applied counts as an error, not as a choice, so
    // callers must be ready for a RuntimeException.
    if (hits.size()==0)
      return null;
    if (hits.size()==1)
      return hits.get(0);

    StringBuffer sb = new StringBuffer();
    for (int h=0; h<hits.size(); h++)
      {
      if (h>0) sb.append(",");
      sb.append(hits.get(h).classToken);
      }
    throw new RuntimeException("bestClassFor("+tag+","+geomType
        +") computes multiple hits: "+sb);
    } // bestClassFor

  /**
   * Returns a list of the best classes for a specific tag
   * and geometry type. We believe there are very few most specific
   * classes if there is at least one class that covers this tag.<br>
   * Throws a RuntimeExpception if more than howMany best classes found
   * @param howMany max. number of hits
   * @param tag OSM tag
   * @param geomType one of 'A' 'P' 'L' 'R'
   * @return a array list with 0,1...howMany classes
   */
  public static ArrayList<LSIClass> bestNclassesFor(
      int howMany,
      String tag,
      char geomType)
    {
    ArrayList<LSIClass> hits = allClassesFor(tag, geomType);
    if (hits.size()<=howMany)
      return hits;

    StringBuffer sb = new StringBuffer();
    for (int h=0; h<hits.size(); h++)
      {
      if (h>0) sb.append(",");
      sb.append(hits.get(h).classToken);
      }
    throw new RuntimeException("bestNclassesFor("+howMany+","+tag+","+geomType
        +") computes too many hits: "+sb);
    } // bestNclassesFor

   /**
    * Returns a list of all classes for an OSMTags object (which can consist of multiple tags).
    * Upper classes are dropped, representatives are added and the
    * explicit WIN/LOSE rules are applied.
    * IMPORTANT: Attention: This list is NOT sorted!<br>
    *
    * @param osm OSMTags
    * @param geomType geometry type
    * @return list of LSICLass objects or empty list
    */
  public static ArrayList<LSIClass> allClassesFor(
      OSMTags osm,
      char geomType)
    {
    // The public variants all drop upper classes, add representatives, skip the rank filter and
    // apply the explicit rules; they differ only in how the tags are given and in whether
    // explanations are collected.
    return allClassesFor_(osm, geomType,true,true,false,true,null,null,null);
    } // allClassesFor

  /**
   * Returns a list of all classes for an OSMTag (which can consist of multiple tags).
   * Upper classes are dropped, representatives are added and the
   * explicit WIN/LOSE rules are applied.
   * IMPORTANT: Attention: This list is NOT sorted!<br>
   *
   * @param osmTag OSM tag
   * @param geomType geometry type
   * @return list of LSICLass objects or empty list
   */
  public static ArrayList<LSIClass> allClassesFor(
      String osmTag,
      char geomType)
    {
    return allClassesFor_(new OSMTags(osmTag), geomType,true,true,false,true,null,null,null);
    } // allClassesFor

  /**
   * Returns all classes for an OSMTag (which can consist of multiple tags)
   * and collects explanations of the applied rules as well as
   * the WIN and LOSE decisions.
   * IMPORTANT: Attention: This list is NOT sorted!<br>
   * @param osmTag OSM tag
   * @param geomType geom type
   * @return list of LSICLass objects or empty list
   */
  public static ArrayList<LSIClass> allClassesFor(
      String         osmTag,
      char           geomType,
      ArrayList<String> explanations,
      HashMap<String,ArrayList<String>> loseInfos,
      HashMap<String,ArrayList<String>> winInfos)
    {
    return allClassesFor_(new OSMTags(osmTag), geomType,true,true,false,true,explanations,loseInfos,winInfos);
    } // allClassesFor2

  /**
   * Returns a list of classes which contain a condition that is hit
   * for the input values.
   * Individual tags that matched a class definition are marked.
   * IMPORTANT: Attention: This list is NOT sorted!<br>
   *
   * @param osmTags the tags
   * @param geomType P, A ,R or L
   * @param dropUpperClasses if true then upper classes are removed
   * @param addRepresentatives if true then representatives for multiple hits are added
   * @param keepHighestRank if true then only all classes with the highest rank are kept
   * @param applyExplicitRules if true then win and lose statements are respected
   * @param explanations when the algorithmus removes an entry or adds a new one an explanation is added by this method
   * @param loseInfos a Map with loseInfos; null: no losefo repport
   * @param winInfos opt. a Map with wininfos; null: no wininfo repport
   * @return list of hits with references to the objects of the input list
   */
  private static ArrayList<LSIClass> allClassesFor_(
      OSMTags osmTags,
      char  geomType,
      boolean dropUpperClasses,
      boolean addRepresentatives,
      boolean keepHighestRank,
      boolean applyExplicitRules,
      ArrayList<String> explanations,
      HashMap<String,ArrayList<String>> loseInfos,
      HashMap<String,ArrayList<String>> winInfos)
    {
    // Each hit pairs the condition's eval result (kept in the int slot) with its class; the later
    // rank step and the representative step both read that int.
    ArrayList<IO<LSIClass>> hits = new ArrayList<IO<LSIClass>>();
    for (int i=0; i<sortedClasses.size(); i++)
      {
      LSIClass clazz = sortedClasses.get(i);
      boolean isValidClass = false;
      switch (geomType)
        {
        case 'A':
          isValidClass = clazz.geomTypeA;
          break;
        case 'L':
          isValidClass = clazz.geomTypeL;
          break;
        case 'P':
          isValidClass = clazz.geomTypeP;
          break;
        case 'R':
          isValidClass = clazz.geomTypeR;
          break;
        default: throw new IllegalArgumentException("Illegal geomType '"+geomType+"'");
        }
      if (!isValidClass) continue;
      // Used marks carry over between evaluations unless cleared, so each class must start with a
      // clean set before eval; consumeTags may also change the tags seen by classes evaluated
      // after it, which makes the outcome depend on the class-number order of sortedClasses.
      osmTags.clearUsed();
      int eval = clazz.osmTagConditions.eval(osmTags);
      if (eval>0)
        {
        if (clazz.consume!=null)
          clazz.consumeTags(osmTags);
        if (explanations!=null)
            {
            StringBuffer sb = new StringBuffer();
            boolean hasTag = false;
            for (int t=0; t<osmTags.numTags(); t++)
              {
              if (osmTags.used(t)>0)
                {
                if (hasTag) sb.append(",");
                sb.append(osmTags.key(t)+"="+osmTags.value(t));
                hasTag = true;
                }
              }
            explain(explanations, clazz.classToken+" is a hit with eval="+eval+", used tags: "+sb);
            }
        hits.add(new IO<LSIClass>(eval,clazz));
        }
      }
    // The four explicit passes run in a fixed order: WIN lists, LOSE lists, WIN=* and then LOSE=*.
    // Each pass walks i backwards so that hits.remove(i) never shifts an index that is still to
    // be visited. A removal inside a pass changes the set the later pairs are compared against.
    if (applyExplicitRules && hits.size()>1)
      {
      for (int i=hits.size()-1; i>=0; i--)
        {
        LSIClass lli = hits.get(i).obj;
        // This implements rule 1 and rule 2 of WIN. A hit is removed when another hit lists it
        // directly, or lists one of its ancestors whose tree flag ("+") is set.
        jj: for (int j=0; j<hits.size(); j++)
          {
          LSIClass llj = hits.get(j).obj;
          if (i==j || llj.beats==null) continue;
          // 1) llj.beats includes lli
          if (StringUtil.indexOf(lli.classToken, llj.beats)>=0)
            {
            explain(explanations,
                "Remove "+lli.classToken
                    +" because "+llj.classToken+" has explicit WIN statement WIN="+lli.classToken);
            enterWinLose(winInfos, llj.classToken, lli.classToken);
            // Only lli is removed and the j loop is left at once, because index i is no longer
            // valid after the removal.
            hits.remove(i);
            break jj;
            }
          // 2) llj.beats includes an upper class of lli with tree flag
          LSIClass up = lli.upperClass;
          while (up!=null)
            {
            int itup = StringUtil.indexOf(up.classToken, llj.beats);
            if (itup>=0 && llj.beatstree[itup])
              {
              explain(explanations,
                  "Remove "+lli.classToken
                      +" because "+llj.classToken+" has explicit WIN statement WIN=+"+up.classToken);
              enterWinLose(winInfos, llj.classToken, lli.classToken);
              hits.remove(i);
              break jj;
              }
            up = up.upperClass;
            }
          } // for j
        } // for i all classes
      // In the LOSE pass the loser is the class that owns the list. lli is removed when its own
      // beaten list names llj, or names an ancestor of llj whose tree flag is set.
      for (int i=hits.size()-1; i>=0; i--)
        {
        LSIClass lli = hits.get(i).obj;
        jj: for (int j=0; j<hits.size(); j++)
          {
          LSIClass llj = hits.get(j).obj;
          if (i==j || lli.beaten==null) continue;
          // 1) lli.beaten includes llj
          if (StringUtil.indexOf(llj.classToken, lli.beaten)>=0)
            {
            explain(explanations,
                "Remove "+lli.classToken
                    +" because "+lli.classToken+" has explicit LOSE statement LOSE="+llj.classToken);
            enterWinLose(loseInfos, lli.classToken, llj.classToken);
            hits.remove(i);
            break jj;
            }
          // 2) lli.beaten includes an upper class of llj with tree flag
          LSIClass up = llj.upperClass;
          while (up!=null)
            {
            int itup = StringUtil.indexOf(up.classToken, lli.beaten);
            if (itup>=0 && lli.beatentree[itup])
              {
              explain(explanations,
                  "Remove "+lli.classToken
                      +" because "+lli.classToken+" has explicit LOSE statement LOSE=+"+up.classToken);
              enterWinLose(loseInfos, lli.classToken, llj.classToken);
              hits.remove(i);
              break jj;
              }
            up = up.upperClass;
            }
          } // for j
        } // for i all classes
      // WIN=* drops every hit that has no WIN=* whenever at least one other hit has it. If every
      // hit has WIN=*, none is dropped.
      for (int i=hits.size()-1; i>=0; i--)
        {
        LSIClass lli = hits.get(i).obj;
        for (int j=0; j<hits.size(); j++)
          {
          LSIClass llj = hits.get(j).obj;
          if (i==j) continue;
          if (llj.win && !lli.win)
            {
            explain(explanations,
                "Remove "+lli.classToken
                    +" because "+llj.classToken+" has WIN=* statement");
            enterWinLose(winInfos, llj.classToken, lli.classToken);
            hits.remove(i);
            break;
            }
          } // all classes
        } // for i all classes
      // LOSE=* drops a hit with LOSE=* only while at least one hit without LOSE=* remains, so a
      // list made only of LOSE=* classes survives this pass unchanged.
      for (int i=hits.size()-1; i>=0; i--)
        {
        LSIClass lli = hits.get(i).obj;
        for (int j=0; j<hits.size(); j++)
          {
          LSIClass llj = hits.get(j).obj;
          if (i==j) continue;
          if (lli.lose && !llj.lose)
            {
            explain(explanations,
                "Remove "+lli.classToken
                    +" because it has LOSE=* statement");
            enterWinLose(loseInfos, lli.classToken, llj.classToken);
            hits.remove(i);
            break;
            }
          } // for j all classes
        } // for i all classes
      }  // if applyExplicitRules

    // The rank is the eval value. After the descending sort, index 0 holds a maximum, and every
    // entry below that maximum is removed. Ties at the maximum are all kept. Index 0 itself is
    // never visited because the loop stops at i>0.
    if (keepHighestRank && hits.size()>1)
      {
      Comparator<IO<LSIClass>> cmp = new Comparator<IO<LSIClass>>()
        {
        @Override
        public int compare(IO<LSIClass> o1, IO<LSIClass> o2)
          {
          return -Integer.compare(o1.i,o2.i);
          }
        }; //Comparator
      Collections.sort(hits,cmp);
      IO<LSIClass> best = hits.get(0);
      int maxRank = best.i;
      explain(explanations,
          "The highest rank has "+best.obj.classToken+" ("+maxRank+")");
      for (int i=hits.size()-1; i>0; i--)
        {
        IO<LSIClass> p = hits.get(i);
        if (p.i<maxRank)
          {
          explain(explanations,
              "Remove "+p.obj.classToken+" because the rank is too low ("+p.i+"<"+maxRank+")");
          hits.remove(i);
          }
        }
      }

    // A hit is dropped when some other hit is a son of it, so only the most specific classes
    // remain. Example: hits shop and shop_kiosk, where shop_kiosk is a son of shop, leave only
    // shop_kiosk.
    if (dropUpperClasses)
      for (int i=hits.size()-1; i>=0; i--)
        {
        LSIClass lli = hits.get(i).obj;
        jj: for (int j=0; j<hits.size(); j++)
          {
          if (i==j) continue;
          LSIClass llj = hits.get(j).obj;
          if (llj.isSonOf(lli))
            {
            explain(explanations,
                "Remove "+lli.classToken
                +" because it is an upper class of "+llj.classToken);
            hits.remove(i);
            break jj;
            }
          } // jj for
        }

    // Wenn eine Oberklasse zu einer eindeutigen wird,
    // wird sie trotzdem nicht aufgenommen.
    if (addRepresentatives)
      {
      ArrayList<LSIClass> uppersToAdd;
      HashMap<LSIClass,Integer> uniqueUppers = null;
      int added = 0;
      // This loop repeats while any upper class was added, because an added upper class can itself
      // share its own upper class with other hits. Added classes get rank 1 since no real eval
      // exists for them. The loop ends because every round replaces two or more entries by one
      // upper class and moves one level up the tree.
      do
        {
        // Prüfe Anzahl der gemeinsamen Oberklassen, schmeiss bei > 1
        // ggf. die Oberklasse rein.
        uniqueUppers = new HashMap<LSIClass, Integer>();
        for (int i=0; i<hits.size(); i++)
          {
          LSIClass lli = hits.get(i).obj;
          LSIClass upper = lli.upperClass;
          if (upper!=null)
              {
              Integer cnt = uniqueUppers.get(upper);
              if (cnt==null)
                uniqueUppers.put(upper, 1);
              else
                uniqueUppers.put(upper, cnt+1);
              }
          }
        uppersToAdd = new ArrayList<LSIClass>();
        for (int i=hits.size()-1; i>=0; i--)
          {
          LSIClass lli = hits.get(i).obj;
          LSIClass upper = lli.upperClass;
          if (upper==null) continue;
          Integer cnt = uniqueUppers.get(upper);
          // Every hit whose upper class is shared by more than one hit is replaced. Example: two
          // hits under the same upper class U are both removed and U is added once; a third hit
          // under a different upper class stays.
          if (cnt>1)
            {
            explain(explanations,
                "Remove "+lli.classToken
                +" because a total of "+cnt+" have the same upper class "+upper.classToken);
            hits.remove(i);
            if (!uppersToAdd.contains(upper))
              uppersToAdd.add(upper);
            }
          }
        for (LSIClass add:uppersToAdd)
          {
          added++;
          hits.add(new IO<LSIClass>(1,add));
          explain(explanations,
              "Add "+add.classToken
              +" because it is a representant of multiple sub classes");
          }
        // cycle check
        if (uppersToAdd.size()>0)
          {
          // This removes duplicate IO entries that are the same object, comparing by reference.
          // Entries created in different rounds are distinct objects, so two entries for the same
          // class are not merged here.
          for (int i=hits.size()-1; i>=0; i--)
            for (int j=0; j<i; j++)
              if (hits.get(i)==hits.get(j))
                {
                explain(explanations,
                  "Remove "+hits.get(i).obj.classToken
                  +" because it added multiple times as representant");
                hits.remove(i);
                break;
                }
          }
        }
      while (uppersToAdd.size()>0);
      // Wenn Oberklassen rein kommen, können Unterklassen dieser
      // Klassen raus.
      // ==> Gleiche Logik wie bei dropUpperClasses...
      if (dropUpperClasses && added>0)
        for (int i=hits.size()-1; i>=0; i--)
          {
          LSIClass lli = hits.get(i).obj;
          jj: for (int j=0; j<hits.size(); j++)
            {
            if (i==j) continue;
            LSIClass llj = hits.get(j).obj;
            if (lli.isSonOf(llj))
              {
              explain(explanations,
                  "Remove "+lli.classToken
                  +" because it is sub class of recently added upper class "+llj.classToken);
              hits.remove(i);
              break jj;
              }
            } // jj for
          }
      }

    ArrayList<LSIClass> clazzes = new ArrayList<LSIClass>();
    for (IO<LSIClass> lcls:hits)
      clazzes.add(lcls.obj);
    return clazzes;
    } // allClassesFor_

  private static void enterWinLose (
      HashMap<String,ArrayList<String>> infos,
      String inLeft,
      String was)
    {
    // A null map turns reporting off. The list under inLeft collects each distinct class it won
    // against or lost to, with duplicates skipped.
    if (infos==null) return;
    ArrayList<String> winloseList = infos.get(inLeft);
    if (winloseList==null)
      {
      winloseList=new ArrayList<String>();
      winloseList.add(was);
      infos.put(inLeft, winloseList);
      }
    else if (!winloseList.contains(was))
      winloseList.add(was);
    } // enterWinLose

  private static void explain(
      ArrayList<String> explanations,
      String explanation)
    {
    if (explanations!=null)
      explanations.add(explanation);
    }
  
   /**
   * Removes from a list of hits dependent on icon rank the
   * less relevant classes. When there is for Example
   * shop_kiosk in the list the shop_unknown icon
   * is removed (excluded) from the list.
   *
   * @param hits list with the hits. This list will be changed.
   */
   public static void dorendaBattle(ArrayList<LSIClass> hits)
    {
    // This mirrors the four explicit passes of allClassesFor_, in the same order but using the DOR
    // lists and flags, and changes the caller's list in place. Lists of size 0 or 1 are returned
    // untouched.
    if (hits.size()<2) return;
    for (int i=hits.size()-1; i>=0; i--)
      {
      LSIClass lli = hits.get(i);
      jj: for (int j=0; j<hits.size(); j++)
        {
        LSIClass llj = hits.get(j);
        if (i==j || llj.dorbeats==null) continue;
        // 1) llj.dorbeats includes lli
        if (StringUtil.indexOf(lli.classToken, llj.dorbeats)>=0)
          {
          hits.remove(i);
          break jj;
          }
        // 2) llj.dorbeats includes an upper class of lli with tree flag
        LSIClass up = lli.upperClass;
        while (up!=null)
          {
          int itup = StringUtil.indexOf(up.classToken, llj.dorbeats);
          if (itup>=0 && llj.dorbeatstree[itup])
            {
            hits.remove(i);
            break jj;
            }
          up = up.upperClass;
          }
        } // for j
      } // for i all hits
    for (int i=hits.size()-1; i>=0; i--)
      {
      LSIClass lli = hits.get(i);
      jj: for (int j=0; j<hits.size(); j++)
        {
        LSIClass llj = hits.get(j);
        if (i==j || lli.dorbeaten==null) continue;
        // 1) lli.dorbeaten includes llj
        if (StringUtil.indexOf(llj.classToken, lli.dorbeaten)>=0)
          {
          hits.remove(i);
          break jj;
          }
        // 2) lli.dorbeaten includes an upper class of llj with tree flag
        LSIClass up = llj.upperClass;
        while (up!=null)
          {
          int itup = StringUtil.indexOf(up.classToken, lli.dorbeaten);
          if (itup>=0 && lli.dorbeatentree[itup])
            {
            hits.remove(i);
            break jj;
            }
          up = up.upperClass;
          }
        } // for j
      } // for i all hits

    for (int i=hits.size()-1; i>=0; i--)
      {
      LSIClass lli = hits.get(i);
      for (int j=0; j<hits.size(); j++)
        {
        LSIClass llj = hits.get(j);
        if (i==j) continue;
        if (llj.dorwin && !lli.dorwin)
          {
          hits.remove(i);
          break;
          }
        } // all hits
      } // for i all hits
    for (int i=hits.size()-1; i>=0; i--)
      {
      LSIClass lli = hits.get(i);
      for (int j=0; j<hits.size(); j++)
        {
        LSIClass llj = hits.get(j);
        if (i==j) continue;
        if (lli.dorlose && !llj.dorlose)
          {
          hits.remove(i);
          break;
          }
        } // for j all classes
      } // for i all classes
    } // dorendaBattle

  /**
   * Simplifies the name of an LSI class in
   * {@link LSIClassDefs#createDefs()}.
   * It just cuts the last parenthesis
   * and the preceding blank.<br>
   * @param className long name of the class
   * @return simplifed name
   */
  private static String simplifyClassname(String className)
    {
    String simple = className;
    if (simple.endsWith(")"))
      {
      // Only a trailing " (...)" group is cut, and only when the " (" is not at index 0. Example:
      // "Hotel (besser)" becomes "Hotel", while "Hotel(x)" stays as it is.
      int ip = simple.lastIndexOf(" (");
      if (ip>0)
        simple = simple.substring(0, ip);
      }
    return simple;
    }

  /**
   * Formats an object name with a school book label format.
   * Depending on whether the LSI class is known, the name is present
   * and the name contains the simplified class name or one of the
   * synonym names, one of the given formats is chosen; a null format
   * falls back to the next one and finally to formatStandard.
   * E.g.<ul>
   * <li>Hotel (besser, schöner, teurer)</li>
   * <li>Parkhaus (Unter der Linde)</li>
   * </ul>
   * The following labels can be used:<ul>
   * <li>%lsinr: LSI class number like 20002</li>
   * <li>%lsito: LSI class number top of range like 20099</li>
   * <li>%token: LSI class token, like shop_kiosk
   * <li>%clazz: LSI class name, like "Gemüse, Obst, Reformprodukte, hochwertige Naturprodukte"</li>
   * <li>%csimp: LSI class name, simplified name without parantheses</li>
   * <li>%rname: The name of the object or '?' if not present</li>
   * </ul>
   * @param lsiClass LSI class code as defined in the LSI ruleset
   * @param rname (real) name of the object which can be null
   * @param formatIfNoneDefined return string if no lsi class and no rname is specified, e.g. '???' or null
   * @param formatIfRnameNotNull return string if (only) rname but no lsi class is specified, e.g. "'%rname'" or null
   * @param formatIfClassNotNul return string if (only) a class number is defined, e.g. "%csimp" or null
   * @param formatIfBothAndEqual return string if both is present and they are equal, e.g. "%rname (%csimp)" or null
   * @param formatStandard standard format to return, must not be null
   * @return a String as described
   */
  public static String format(
      int     lsiClass,
      String  rname,
      String  formatIfNoneDefined,
      String  formatIfRnameNotNull,
      String  formatIfClassNotNul,
      String  formatIfBothAndEqual,
      String  formatStandard)
    {
    if (formatStandard==null) throw new IllegalArgumentException("formatStandard must not be null");

    LSIClass clazz = null;
    // Class numbers of 0 or below are never looked up and are treated as no class; an unknown
    // positive number also counts as no class, and then the placeholder names become "#"+number.
    if (lsiClass>0) clazz = lsiClassByID(lsiClass, false);
    String lsiNo = ""+lsiClass;
    String lsiTo = "?";
    String token = "?";
    String clazzName = "#"+lsiNo;
    String simpleName = clazzName;
    String name = "?";
    boolean classPresent = false;
    boolean namePresent = false;
    boolean match = false;
    if (clazz!=null)
      {
      classPresent = true;
      lsiTo = ""+clazz.lsiClassEndRange;
      token = clazz.classToken;
      clazzName = clazz.className;
      simpleName = clazz.simplifiedName;
      }
    if (rname!=null)
      {
      namePresent = true;
      name = rname;
      }
    if (classPresent && namePresent)
      {
      String simpleName1 = simpleName.toLowerCase();
      String rname1 = name.toLowerCase();
      // The match is a case-insensitive substring test of the real name against the simplified
      // name first, then against each synonym.
      if (rname1.contains(simpleName1))
        match = true;
      else if (clazz.synonymNames!=null)
        {
        for (String synonym:clazz.synonymNames)
          if (rname1.contains(synonym.toLowerCase()))
            {
            match = true;
            }
        }
      }
    String retval = null;
    // Each case falls back through its own chain to formatStandard, so retval is never null here.
    // When both class and name are present without a match, formatStandard is used directly.
    if (!classPresent && !namePresent)
      {
      retval = formatIfNoneDefined;
      if (retval==null) retval = formatIfRnameNotNull;
      if (retval==null) retval = formatIfClassNotNul;
      if (retval==null) retval = formatStandard;
      }
    else if (classPresent && !namePresent)
      {
      retval = formatIfClassNotNul;
      if (retval==null) retval = formatStandard;
      }
    else if (!classPresent && namePresent)
      {
      retval = formatIfRnameNotNull;
      if (retval==null) retval = formatStandard;
      }
    else if (classPresent && namePresent && match)
      {
      retval = formatIfBothAndEqual;
      if (retval==null) retval = formatStandard;
      }
    else
      retval = formatStandard;
    // The placeholders are replaced in this fixed order. A replacement value that itself contains
    // a later placeholder, e.g. a name containing "%rname", can be expanded again by the following
    // replace calls.
    retval = retval.replace("%lsinr",lsiNo);
    retval = retval.replace("%lsito",lsiTo);
    retval = retval.replace("%token",token);
    retval = retval.replace("%clazz",clazzName);
    retval = retval.replace("%csimp",simpleName);
    retval = retval.replace("%rname",name);
    return retval;
    } // format

  /**
   * Formats an object name with a school book label format.
   * If neither name nor LSI class is defined,
   * three question marks '???' are returned.
   * If only one of them is defined, the quoted name or the short
   * class name is returned; the same applies to the quoted name if it
   * contains the class name. Otherwise the short class name followed
   * by the quoted name is returned.
   * @param lsiClass LSI class code
   * @param rname name of the object which can be null
   * @return a String as described
   */
  public static String format1(int lsiClass, String rname)
    {
    return format(
        lsiClass,
        rname,"???","'%rname'","%csimp","'%rname'","%csimp '%rname'");
    } // format1

  /**
   * Formats an object name with a street map format.
   * If neither name nor LSI class is defined,
   * three question marks '???' are returned.
   * If only one of them is defined, the quoted name or the short
   * class name is returned; the same applies to the quoted name if it
   * contains the class name. Otherwise the
   * name followed by the short class name
   * in parentheses is returned.
   * E.g.<ul>
   * <li>Hotel (besser, schöner, teurer)</li>
   * <li>Parkhaus (Unter der Linde)</li>
   * </ul>
   * @param lsiClass LSI class code
   * @param rname name of the object which can be null
   * @return a String as described
   */
  public static String format2(int lsiClass, String rname)
    {
    return format(
        lsiClass,
        rname,"???","'%rname'","%csimp","'%rname'","%rname (%csimp)");
    } // format2

  } // LSIClassCentre
