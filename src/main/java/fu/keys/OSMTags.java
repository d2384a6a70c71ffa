/*
 * Holds an ordered list of tags as four parallel arrays: key, lower-cased value, value as given,
 * and a use flag. Entries come from parsing a comma-separated key=value string, from copying
 * another instance, or from add(), which doubles the arrays when they are full. Only the first
 * cntEntries slots are valid, and the accessors read the arrays directly by index.
 */
package fu.keys;

import java.util.ArrayList;
import java.util.Arrays;

/** Key/Value list used for rules. A list of key/value pairs, that holds
 *  lower-cased keys, lower-case, and non-lowercase values.
 */
public class OSMTags {
  /* Key/Values list */
  protected int cntEntries=0;
  /**
   * Index i in each array describes the same tag; all four arrays always share one length, which
   * starts at 10.
   */
  protected String[] keys=new String[10],
                     values=new String[10],
                     valuesOrg=new String[10];
  protected int[] used=new int[10];

  /** Simple contructor. */
  public OSMTags() {
  }
  
  /** Copy constructor. */
  public OSMTags(OSMTags other) {
    this.cntEntries=other.cntEntries;
    // keep some headroom so that add() can grow the arrays even for an empty copy
    keys=new String[cntEntries+10];
    values=new String[cntEntries+10];
    valuesOrg=new String[cntEntries+10];
    used=new int[cntEntries+10];
    // Only the cntEntries valid slots are copied; the string references are shared, not
    // duplicated.
    System.arraycopy(other.keys, 0, keys, 0, cntEntries);
    System.arraycopy(other.values, 0, values, 0, cntEntries);
    System.arraycopy(other.valuesOrg, 0, valuesOrg, 0, cntEntries);
    System.arraycopy(other.used, 0, used, 0, cntEntries);
  }

  /** Clears all the used-flags. */
  public void clearUsed() {
    // Resets only the valid slots; spare capacity past cntEntries is left as is.
    Arrays.fill(used, 0, cntEntries, 0);
  }

  /** Dynamically add key/value pair  */
  public void add(String k, String v) {
    // The count goes up before the capacity check, so the 11th add into 10 slots sees 11 > 10 and
    // doubles every array to 20.
    cntEntries++;
    if (keys.length < cntEntries) {
      String[] tmpKeys=new String[keys.length*2];
      System.arraycopy(keys, 0, tmpKeys, 0, keys.length);
      keys=tmpKeys;
      String[] tmpValues=new String[values.length*2];
      System.arraycopy(values, 0, tmpValues, 0, values.length);
      values=tmpValues;
      String[] tmpValuesOrg=new String[valuesOrg.length*2];
      System.arraycopy(valuesOrg, 0, tmpValuesOrg, 0, valuesOrg.length);
      valuesOrg=tmpValuesOrg;
      int[] tmpUsed=new int[used.length*2];
      System.arraycopy(used, 0, tmpUsed, 0, used.length);
      used=tmpUsed;
    }
    // The key is stored as passed, neither lower-cased nor trimmed as the parsing constructor
    // does; v must not be null because toLowerCase is called on it.
    keys[cntEntries-1]=k;
    values[cntEntries-1]=v.toLowerCase();
    valuesOrg[cntEntries-1]=v;
    used[cntEntries-1]=0;
  }

  /** Constructor: Tags are comma-separated key=value pairs. */
  public OSMTags(String definition) {
    ArrayList<String> alKeys=new ArrayList<String>(),
                      alValues=new ArrayList<String>(),
                      alValuesOrg=new ArrayList<String>();
    StringBuffer sb;
    String[] temp, items;
    // Commas may also appear inside a value: "name=a,b" yields one tag whose value is "a,b".
    items=definition.split(",");
    for (int i=0; i<items.length; i++) {
      temp=items[i].split("=");
      // A first item without '=' has no previous value and falls through to the exception; "k="
      // also splits to one element, since split drops trailing empty strings.
      if (temp.length==1 && alValues.size()>0) {
        // item without '=' continues the previous value
        alValues.set(alValues.size()-1,
                     alValues.get(alValues.size()-1)+
                     ","+temp[0].toLowerCase());
        alValuesOrg.set(alValues.size()-1,
                        alValuesOrg.get(alValuesOrg.size()-1)+","+temp[0]);
      } else if (temp.length>2) {
        alKeys.add(temp[0].toLowerCase().trim());
        sb=new StringBuffer(temp[1]);
        for (int j=2; j<temp.length; j++) {
          sb.append("=");
          sb.append(temp[j]);
        }
        alValuesOrg.add(sb.toString());
        alValues.add(sb.toString().toLowerCase());
      } else if (temp.length<2) {
        throw new IllegalArgumentException("OSMTags '"+definition+
             "' contains key/value '"+items[i]+"' that has not exactly one '='");
      } else {
        // Keys are lower-cased and trimmed, but values are not trimmed: " K = V" gives key "k",
        // value " v" and original " V".
        alKeys.add(temp[0].toLowerCase().trim());
        alValuesOrg.add(temp[1]);
        alValues.add(temp[1].toLowerCase());
      }
    }
    cntEntries=alKeys.size();
    // Ten spare slots, as in the copy constructor, so add() has room before it must double.
    keys=new String[cntEntries+10];
    values=new String[cntEntries+10];
    valuesOrg=new String[cntEntries+10];
    for (int i=0; i<cntEntries; i++) {
      keys[i]=alKeys.get(i);
      values[i]=alValues.get(i);
      valuesOrg[i]=alValuesOrg.get(i);
    }
    used=new int[cntEntries+10];
  }

  /** Returns number of tags. */
  public int numTags() {
    return cntEntries;
  }

  /** Returns key of i-th tag. */
  public String key(int i) {
    // The index is not checked against cntEntries: a slot past the count but within capacity
    // returns null (0 for used), and one beyond capacity throws.
    return keys[i];
  }

  /** Returns value of i-th tag (in lowercase). */
  public String value(int i) {
    return values[i];
  }
  /** Returns value of i-th tag (as loaded). */
  public String valueOrg(int i) {
    return valuesOrg[i];
  }
  /** Returns use-flag. */
  public int used(int i) {
    return used[i];
  }

  /** Dumping (debug). */
  public void dump() {
    for (int i=0; i<cntEntries; i++) {
      System.out.print(keys[i]+"="+values[i]);
      // The original value is printed only when lower-casing changed it.
      if (!values[i].equals(valuesOrg[i])) {
        System.out.print(" (org:"+valuesOrg[i]+")");
      }
      System.out.print(" [");
      switch (used[i]) {
        case 0: System.out.print("no"); break;
        case 1: System.out.print("wildcard"); break;
        case 2: System.out.print("non-wildcard"); break;
        case 3: System.out.print("properties"); break;
        case 4: System.out.print("consumed"); break;
        default: System.out.print("????"); break;
      }
      System.out.println("]");
    }
  }
}
