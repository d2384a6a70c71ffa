/*
 * Builds one node of a numbered class hierarchy from text definitions and turns tag values into
 * typed property values for that node. The constructor parses typed property keys and peels
 * CONSUME, WIN, LOSE, DORWIN, DORLOSE and DIFFERS directives off the front of the tag condition
 * string. It hands the remaining text to OSMTagConditions, then finds the parent through
 * LSIClassCentre and claims a decimal slice of the parent's number range, so parents must be
 * constructed before their children. getProperties later walks a tag set, maps each key through
 * key synonyms to a property slot, and normalises each value with the shared static value sets,
 * synonym maps and unit rules.
 */
package fu.keys;

import fu.obj.IO;
import fu.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Constructing an instance changes its parent, because the constructor appends the new object to
 * the parent's subClasses list. The directive lists are public arrays that the constructor fills,
 * each paired with a boolean array of the same length.
 */
public class LSIClass {

  /**
   * Index of the top digit: a top-level class number n (0..9) becomes n * digits[7] = n *
   * 10,000,000, so class numbers have eight decimal digits and each level down is one digit
   * position further right.
   */
  public static final int MAX_LEVEL = 7;
  /**
   * digits[l] is 10 to the power l, which is the size of the number block owned by one class at
   * level l; indexes 0..7 match levels 0..MAX_LEVEL.
   */
  private static final int[] digits = {1,10,100,1000,10000,100000,1000000,10000000};
  /**
   * Both arrays are indexed by the TYPE_ constants and filled in the static block below; the names
   * are the prefixes that parseProperty matches in front of ':'.
   */
  public static final String[] PROPERTY_TYPES = new String[28];
  /**
   * Each entry holds a description, a one-character marker and an example or sorted value list;
   * getPropertyDescription returns these after the type name.
   */
  public static final String[][] PROPERTY_DESCR = new String[28][];
  public static final int
    ADDRESS_TAG_POSTAL_CODE = 1,
    ADDRESS_TAG_ADDR_POST_CODE = 2,
    ADDRESS_TAG_ADDR_COUNTRY = 3,
    ADDRESS_TAG_ADDR_STATE = 4,
    ADDRESS_TAG_ADDR_CITY = 5,
    ADDRESS_TAG_ADDR_SUBURB = 6,
    ADDRESS_TAG_ADDR_STREET = 7,
    ADDRESS_TAG_ADDR_HOUSENUMBER = 8,
    ADDRESS_TAG_ADDR_HOUSENAME = 9,
    ADDRESS_TAG_ADDR_INTERPOLATION = 10,
    ADDRESS_TAG_CONTACT_PHONE = 11,
    ADDRESS_TAG_CONTACT_FAX = 12;
  /**
   * Dense indexes 0..27 into PROPERTY_TYPES and PROPERTY_DESCR and the cases of the switch in
   * getProperties; a new type needs a larger array length, a name, a description and a switch
   * case, or it will have no name for parseProperty to match.
   */
  private static final int
    TYPE_STRING = 0,
    TYPE_BOOL = 1,
    TYPE_INT = 2,
    TYPE_FLOAT = 3,
    TYPE_SPEED = 4,
    TYPE_BOOL_LIMITED = 5,
    TYPE_METERS = 6,
    TYPE_ACCESS = 7,
    TYPE_GOODBAD = 8,
    TYPE_SMOOTHNESS = 9,
    TYPE_ROOFSHAPE = 10,
    TYPE_COLOUR = 11,
    TYPE_INT_HALFS = 12,
    TYPE_INCLINE = 13,
    TYPE_GRADE = 14,
    TYPE_TONS = 15,
    TYPE_ORIENTATION = 16,
    TYPE_FOOT = 17,
    TYPE_BICYCLE = 18,
    TYPE_HORSE = 19,
    TYPE_SURFACE = 20,
    TYPE_ROOFMATERIAL = 21,
    TYPE_BUILDINGMATERIAL = 22,
    TYPE_BUILDINGROOF = 23,
    TYPE_SACSCALE = 24,
    TYPE_ONEWAY = 25,
    TYPE_INT_YES_NO_UNKNOWN = 26,
    TYPE_FENCE_TYPE = 27;
  /**
   * Only the three types that getProperties converts to a fixed unit have entries, so unitForType
   * returns null for every other type.
   */
  private static HashMap<Integer,String> TYPE2UNIT = new HashMap<Integer,String>();
  static {
    TYPE2UNIT.put(TYPE_SPEED,"km/h");
    TYPE2UNIT.put(TYPE_METERS,"m");
    TYPE2UNIT.put(TYPE_TONS,"t");
  }
  public static String unitForType (int type) {
    return TYPE2UNIT.get(type);
  }

  /**
   * Entries must be lower case to ever match, because typeValueSingle lower-cases the input before
   * looking it up.
   */
  private static HashSet<String> valueMap (String[] vals) {
    HashSet<String> r = new HashSet<String>();
    for (String s : vals) r.add(s);
    return r;
  }
  /**
   * Turns {from, to} pairs into a map, where a repeated 'from' keeps the later pair. Keys must be
   * lower case, and each target must be a canonical value in its own right, because
   * typeValueSingle returns the target without checking it against the value set.
   */
  private static HashMap<String,String> synonymMap (String[][] vals) {
    HashMap<String,String> r = new HashMap<String,String>();
    for (String[] vk : vals) r.put(vk[0],vk[1]);
    return r;
  }

  /**
   * Shared by BOOL, BOOL_LIMITED, ONEWAY and INT_YES_NO_UNKNOWN; the extra words those types
   * accept ('limited', '-1', 'unknown', integers) are tested in getProperties, not through this
   * set.
   */
  private static HashSet<String> BOOLEAN_VALUES = valueMap(new String[]{
    "yes","no"
  });
  /**
   * Example: 'Ja' is lower-cased to 'ja' and becomes 'yes'; 'FALSE' becomes 'no'.
   */
  private static HashMap<String,String> BOOLEAN_SYNONYMS = synonymMap(new String[][]{
    {"true","yes"},
    {"ja","yes"},
    {"false","no"},
    {"nein","no"}
  });
  
  private static HashSet<String> ACCESS_VALUES = valueMap(new String[]{
    "yes","no","unknown","public","private","official","permissive","residential","destination",
    "restricted","designated","customers","delivery","employees","agricultural","forestry","emergency",
    "psv","military","foot","planes","bus"
  });
  /**
   * Maps common misspellings and plural or singular variants to the canonical access word, e.g.
   * 'costumers' → 'customers'.
   */
  private static HashMap<String,String> ACCESS_SYNONYMS = synonymMap(new String[][]{
    {"agriculture","agricultural"},
    {"customer","customers"},
    {"costumers","customers"},
    {"residents","residential"}
  });
  
  private static HashSet<String> GOODBAD_VALUES = valueMap(new String[]{
    "excellent","good","intermediate","bad","very_bad","horrible","very_horrible"
  });
  /**
   * 'very bad', which contains a space, can match because typeValueSingle trims only the ends of
   * each value.
   */
  private static HashMap<String,String> GOODBAD_SYNONYMS = synonymMap(new String[][]{
    {"medium","intermediate"},
    {"average","intermediate"},
    {"very_good","excellent"},
    {"poor","very_bad"},
    {"very bad","very_bad"}
  });
  
  /**
   * No synonym map exists for roof shapes; the ROOFSHAPE case passes null, so only these exact
   * lower-cased words are accepted.
   */
  private static HashSet<String> ROOFSHAPE_VALUES = valueMap(new String[]{
    "gabled","flat","hipped","pyramidal","half-hipped","gambrel",
    "skillion","mansard","pitched","round","dome","onion",
    "saltbox","double_saltbox","quadruple_saltbox"
  });
  /**
   * Named inclines only; numeric inclines such as '10%' or '5°' are not in this set and are
   * handled by the fallback in getProperties.
   */
  private static HashSet<String> INCLINE_VALUES = valueMap(new String[]{
    "up","down","steep","very_steep","moderate"
  });
  private static HashSet<String> GRADE_VALUES = valueMap(new String[]{
    "grade1","grade2","grade3","grade4","grade5"
  });
  private static HashSet<String> ORIENTATION_VALUES = valueMap(new String[]{
    "across","along","n","e","w","s","ne","nw","se","sw"
  });
  private static HashSet<String> FOOT_VALUES = valueMap(new String[]{
    "both","yes","no","right","left","sidewalk","footway","designated","crossing",
    "official","permissive"
  });
  private static HashMap<String,String> FOOT_SYNONYMS = synonymMap(new String[][]{
    {"none","no"},
    {"sideway","sidewalk"},
    {"track","footway"},
    {"lane","footway"},
    {"path","footway"},
    {"separate","designated"}
  });
  
  private static HashSet<String> BICYCLE_VALUES = valueMap(new String[]{
    "yes","no","designated","official","permissive","dismount","private",
    "destination","limited"
  });
  private static HashMap<String,String> BICYCLE_SYNONYMS = synonymMap(new String[][]{
    {"allowed","yes"}
  });
  
  private static HashSet<String> HORSE_VALUES = valueMap(new String[]{
    "no","yes","designated","official","private","permissive","critical","destination",
    "forestry","agricultural"
  });
  private static HashMap<String,String> HORSE_SYNONYMS = synonymMap(new String[][]{
    {"unsuitable","no"}
  });
  
  private static HashSet<String> SURFACE_VALUES = valueMap(new String[]{
    "asphalt","paved","gravel","fine_gravel","ground","ground;woodchips","grass",
    "paving_stones","paving_stones:20","paving_stones;30","paving_stones:lanes",
    "unpaved","cobblestone","cobblestone:flattened","dirt","concrete","compacted","sand",
    "pebblestone","wood","fine_grave","metal","tartan","stone","grass_paver",
    "concrete:lanes","concrete:plates","mud","clay","soil","ash","artificial_turf",
    "grass_scrub","scrub","leaves","sett","plates","bricks"
  });
  private static HashMap<String,String> SURFACE_SYNONYMS = synonymMap(new String[][]{
    {"earth","ground"}
  });
  
  private static HashSet<String> ROOFMATERIAL_VALUES = valueMap(new String[]{
    "roof_tiles","concrete","tar_paper","metal","glass","slate","copper","gravel",
    "grass","wood","eternit","stone","thatch","sheet","brick","shingles","plaster",
    "asphalt"
  });
  private static HashMap<String,String> ROOFMATERIAL_SYNONYMS = synonymMap(new String[][]{
    {"rooftiles","roof_tiles"},
    {"tiles","roof_tiles"},
    {"tile","roof_tiles"},
    {"shindles","shingles"}
  });
  
  private static HashSet<String> BUILDINGMATERIAL_VALUES = valueMap(new String[]{
    "plaster","concrete","brick","glass","metal","stone","wood","timber_framing",
    "sandstone","slate","tar_paper","copper"
  });
  private static HashMap<String,String> BUILDINGMATERIAL_SYNONYMS = synonymMap(new String[][]{
    {"plastered","plaster"}
  });
  private static HashSet<String> BUILDINGROOF_VALUES = valueMap(new String[]{
    "tile","flat","pitched","hipped","crosspitched","gabled","slate","ridged",
    "pyramidal","half-hipped","gambrel","crosspitched","mansard","round"
  });
  private static HashMap<String,String> BUILDINGROOF_SYNONYMS = synonymMap(new String[][]{
    {"gable","gabled"}
  });
  private static HashSet<String> SACSCALE_VALUES = valueMap(new String[]{
    "hiking","mountain_hiking","demanding_mountain_hiking","alpine_hiking",
    "demanding_alpine_hiking","difficult_alpine_hiking"
  });
  private static HashSet<String> FENCETYPE_VALUES = valueMap(new String[]{
    "barbed_wire","chain","chain_link","electric","railing","roundpole",
    "split_rail","concrete","bars","wood","wire","metal","pole"
  });

  /**
   * Used as a synonym map with no value set, so a recognised name becomes its '#RRGGBB' code.
   * Names with an inner space, such as 'dark grey', work because only the ends are trimmed.
   */
  private static HashMap<String,String> COLOURS = synonymMap(new String[][]{
    {"black","#000000"},
    {"gray","#808080"},
    {"grey","#808080"},
    {"darkgray","#A9A9A9"},
    {"darkgrey","#A9A9A9"},
    {"dark gray","#A9A9A9"},
    {"dark grey","#A9A9A9"},
    {"lightgray","#D3D3D3"},
    {"lightgrey","#D3D3D3"},
    {"light gray","#D3D3D3"},
    {"light grey","#D3D3D3"},
    {"brown","#A52A2A"},
    {"cyan","#00FFFF"},
    {"beige","#F5F5DC"},
    {"orange","#FFA500"},
    {"pink","#FFC0CB"},
    {"violet","#EE82EE"},
    {"maroon","#800000"},
    {"olive","#808000"},
    {"green","#008000"},
    {"darkgreen","#006400"},
    {"dark green","#006400"},
    {"lightgreen","#90EE90"},
    {"light green","#90EE90"},
    {"teal","#008080"},
    {"navy","#000080"},
    {"purple","#800080"},
    {"white","#FFFFFF"},
    {"silver","#C0C0C0"},
    {"red","#FF0000"},
    {"darkred","#8B0000"},
    {"dark red","#8B0000"},
    {"yellow","#FFFF00"},
    {"lightyellow","#FFFFE0"},
    {"light yellow","#FFFFE0"},
    {"lime","#00FF00"},
    {"aqua","#00FFFF"},
    {"blue","#0000FF"},
    {"lightblue","#ADD8E6"},
    {"light blue","#ADD8E6"},
    {"darkblue","#00008B"},
    {"dark blue","#00008B"},
    {"fuchsia","#FF00FF"}
  });

  static {
    // Must stay below every value set: static initialisers run in textual order, and AR2LIST would
    // receive null for a set declared later. Each list comes out sorted, e.g. BOOL gives 'no,
    // yes'.
    PROPERTY_TYPES[TYPE_STRING] = "STRING";    PROPERTY_DESCR[TYPE_STRING] = new String[]{"any text","*","abc, def, 123"};
    PROPERTY_TYPES[TYPE_BOOL] = "BOOL";        PROPERTY_DESCR[TYPE_BOOL] = new String[]{"booleans","L", AR2LIST(BOOLEAN_VALUES)};
    PROPERTY_TYPES[TYPE_INT] = "INT";          PROPERTY_DESCR[TYPE_INT] = new String[]{"integer numbers","*", "123, 99, -100"};
    PROPERTY_TYPES[TYPE_FLOAT] = "FLOAT";      PROPERTY_DESCR[TYPE_FLOAT] = new String[]{"float numbers","*", "123.99, 0.99, -100.1"};
    PROPERTY_TYPES[TYPE_SPEED] = "SPEED";      PROPERTY_DESCR[TYPE_SPEED] = new String[]{"speed in km/h, also 'none','signal'","*","50, 100"};
    PROPERTY_TYPES[TYPE_BOOL_LIMITED] = "BOOL_LIMITED";  PROPERTY_DESCR[TYPE_BOOL_LIMITED] = new String[]{"boolean and 'limited'","L",AR2LIST(BOOLEAN_VALUES) + ", limited"};
    PROPERTY_TYPES[TYPE_METERS] = "METERS";    PROPERTY_DESCR[TYPE_METERS] = new String[]{"distance, height, width in meters","*","10, 3"};
    PROPERTY_TYPES[TYPE_ACCESS] = "ACCESS";    PROPERTY_DESCR[TYPE_ACCESS] = new String[]{"who can go in, drive through etc.","L",AR2LIST(ACCESS_VALUES)};
    PROPERTY_TYPES[TYPE_GOODBAD] = "GOODBAD";  PROPERTY_DESCR[TYPE_GOODBAD] = new String[]{"who good is, e.g. a road","L",AR2LIST(GOODBAD_VALUES)};
    PROPERTY_TYPES[TYPE_SMOOTHNESS] = "SMOOTHNESS";    PROPERTY_DESCR[TYPE_SMOOTHNESS] = new String[]{"who smooth is, e.g. a road (good/bad+'impassable')","L",AR2LIST(GOODBAD_VALUES) + ", impassable"};
    PROPERTY_TYPES[TYPE_ROOFSHAPE] = "ROOFSHAPE";      PROPERTY_DESCR[TYPE_ROOFSHAPE] = new String[]{"shape of roofs","L",AR2LIST(ROOFSHAPE_VALUES)};
    PROPERTY_TYPES[TYPE_COLOUR] = "COLOUR";    PROPERTY_DESCR[TYPE_COLOUR] = new String[]{"colors in RGB","*","#ADD8E6, #800000, #A52A2A"};
    PROPERTY_TYPES[TYPE_INT_HALFS] = "INT_HALFS";      PROPERTY_DESCR[TYPE_INT_HALFS] = new String[]{"integer number and x.5","*", "123, 99.5, -100, 1.5"};
    PROPERTY_TYPES[TYPE_INCLINE] = "INCLINE";  PROPERTY_DESCR[TYPE_INCLINE] = new String[]{"how steep is a road","L",AR2LIST(INCLINE_VALUES)};
    PROPERTY_TYPES[TYPE_GRADE] = "GRADE";  PROPERTY_DESCR[TYPE_GRADE] = new String[]{"how good is a track ('grade1': best...'grade5': worst)","L",AR2LIST(GRADE_VALUES)};
    PROPERTY_TYPES[TYPE_TONS] = "TONS";        PROPERTY_DESCR[TYPE_TONS] = new String[]{"weight, maxweight etc in tons","*", "2, 10"};
    PROPERTY_TYPES[TYPE_ORIENTATION] = "ORIENTATION";  PROPERTY_DESCR[TYPE_ORIENTATION] = new String[]{"orientation of, e.g. a roof","L",AR2LIST(ORIENTATION_VALUES)};
    PROPERTY_TYPES[TYPE_FOOT] = "FOOT";        PROPERTY_DESCR[TYPE_FOOT] = new String[]{"ability of roads for walking","L",AR2LIST(FOOT_VALUES)};
    PROPERTY_TYPES[TYPE_BICYCLE] = "BICYCLE";  PROPERTY_DESCR[TYPE_BICYCLE] = new String[]{"ability of roads for cycling","L",AR2LIST(BICYCLE_VALUES)};
    PROPERTY_TYPES[TYPE_HORSE] = "HORSE"; PROPERTY_DESCR[TYPE_HORSE] = new String[]{"ability of roads for horses","L",AR2LIST(HORSE_VALUES)};
    PROPERTY_TYPES[TYPE_SURFACE] = "SURFACE";  PROPERTY_DESCR[TYPE_SURFACE] = new String[]{"surfaces of, e.g. a road","L",AR2LIST(SURFACE_VALUES)};
    PROPERTY_TYPES[TYPE_ROOFMATERIAL] = "ROOFMATERIAL";        PROPERTY_DESCR[TYPE_ROOFMATERIAL] = new String[]{"material of a roof","L",AR2LIST(ROOFMATERIAL_VALUES)};
    PROPERTY_TYPES[TYPE_BUILDINGMATERIAL] = "BUILDINGMATERIAL";        PROPERTY_DESCR[TYPE_BUILDINGMATERIAL] = new String[]{"material of a building","L",AR2LIST(BUILDINGMATERIAL_VALUES)};
    PROPERTY_TYPES[TYPE_BUILDINGROOF] = "BUILDINGROOF";        PROPERTY_DESCR[TYPE_BUILDINGROOF] = new String[]{"roof types of a building","L",AR2LIST(BUILDINGROOF_VALUES)};
    PROPERTY_TYPES[TYPE_SACSCALE] = "SACSCALE";        PROPERTY_DESCR[TYPE_SACSCALE] = new String[]{"type of hiking trail","L",AR2LIST(SACSCALE_VALUES)};
    PROPERTY_TYPES[TYPE_ONEWAY] = "ONEWAY"; PROPERTY_DESCR[TYPE_ONEWAY] = new String[]{"'yes': only drive in line ordering, '-1': 'only drive counter line ordering'","L",AR2LIST(BOOLEAN_VALUES) + ", -1"};
    PROPERTY_TYPES[TYPE_INT_YES_NO_UNKNOWN] = "INT_YES_NO_UNKNOWN";    PROPERTY_DESCR[TYPE_INT_YES_NO_UNKNOWN] = new String[]{"integer numbers and 'yes', 'no', 'unknown'","*", "123, 99, yes"};
    PROPERTY_TYPES[TYPE_FENCE_TYPE] = "FENCE_TYPE";        PROPERTY_DESCR[TYPE_FENCE_TYPE] = new String[]{"fence type","*", AR2LIST(FENCETYPE_VALUES)};
  }
  
  /**
   * Copies and sorts the values because HashSet iteration order is unspecified, so the description
   * text stays stable; an empty set gives an empty string.
   */
  private static String AR2LIST (HashSet<String> ar) {
    ArrayList<String> sa = new ArrayList<String>();
    for (String a : ar) sa.add(a);
    Collections.sort(sa);
    StringBuffer sb = new StringBuffer();
    for (int i=0; i<sa.size(); i++) {
      if (i > 0) sb.append(", ");
      sb.append(sa.get(i));
    }
    return sb.toString();
  }

  /**
   * Maps alternative property keys to canonical ones. It is applied to definition keys
   * (constructor, addProperty) and to incoming tag keys (getProperties), so a tag 'color' fills a
   * property defined as either 'color' or 'colour'.
   */
  private static HashMap<String,String> PROPERTY_SYNONYMS = new HashMap<String,String>();
  static {
    PROPERTY_SYNONYMS.put("roof:color","roof:colour");
    PROPERTY_SYNONYMS.put("fire_hydrant:color","fire_hydrant:colour");
    PROPERTY_SYNONYMS.put("color","colour");
    PROPERTY_SYNONYMS.put("sidewalk","footway");
    PROPERTY_SYNONYMS.put("building:roof:orientation","roof:orientation");
    PROPERTY_SYNONYMS.put("building:roof:shape","building:roof");
    PROPERTY_SYNONYMS.put("contact:phone","phone");
    PROPERTY_SYNONYMS.put("contact:email","email");
    PROPERTY_SYNONYMS.put("contact:fax","fax");
  }

  /**
   * 10,000,000 * 10 - 1 = 99,999,999, which is the last number in the block of top-level class 9
   * (90,000,000 + 10,000,000 - 1).
   */
  public static final int MAX_CLASS_NUMBER = digits[MAX_LEVEL] * 10 - 1;
  /**
   * Three show modes that fit in the low two bits; POI_SHOW_MASK (binary 11) extracts them from a
   * combined flag word.
   */
  public static final int
    POI_DONT_SHOW = 0,
    POI_ONLY_SHOW_NEAR = 1,
    POI_SHOW_NEAR_FAR = 2,
    POI_SHOW_MASK = 3;
  
  /**
   * Resolved by the constructor through LSIClassCentre; null only for top-level classes.
   */
  public LSIClass upperClass = null;
  /**
   * The token passed as myClassName; it names the class in every exception message here and is the
   * key that lowestCommonUpperClass compares.
   */
  public String classToken = null;
  public String className = null;
  public String simplifiedName = null;
  public String[] synonymNames;
  public String iconImage = null;
  public int dorendaFlags = 0;
  public OSMTagConditions osmTagConditions = null;
  public boolean ignoreOSMWarning = false; // entered by 'IGNORE' in osmTags 
  public String[] beats = null; // if isBetterThan defined -> one of classes half-ok
  public boolean[] beatstree = null; // wether this beat is isTree()
  public String[] beaten = null; // if isBetterThan defined -> one of classes half-ok
  public boolean[] beatentree = null; // wether this beat is isTree()
  /**
   * Set by 'LOSE=*;' and 'WIN=*;'; each of these may appear only once per class.
   */
  public boolean lose = false;
  public boolean win = false;
  public String[] differs = null; // if isBetterThan defined -> one of classes half-not ok
  public boolean[] differstree = null; // wether this diff is isTree()
  public boolean differsall = false;
  public ArrayList<String[]> consume = null; // other can be ignored if property matches. consume[i][0] == key, consume[i][1] == value
  public String[] dorbeats = null; // if isBetterThan defined -> one of classes half-ok (via domains)
  public boolean[] dorbeatstree = null;
  public String[] dorbeaten = null; // if isBetterThan defined -> one of classes half-ok (via domains)
  public boolean[] dorbeatentree = null;
  /**
   * Set by 'DORLOSE=*;' and 'DORWIN=*;', each at most once.
   */
  public boolean dorlose = false;
  public boolean dorwin = false;
  /**
   * Set from the geomTypes string, where '*' sets all four.
   */
  public boolean geomTypeP = false;
  public boolean geomTypeL = false;
  public boolean geomTypeA = false;
  public boolean geomTypeR = false;
  public boolean closeLineRing = false; // if geomtype'A' should be converted into a 'R'
  /**
   * Parallel arrays: properties[i] is a canonical key, propertyTypes[i] its TYPE_ constant, and
   * propertyKeyToIndex maps the key back to i; getProperties returns its values in this same
   * order.
   */
  public String[] properties = new String[0];
  public int[] propertyTypes = new int[0];
  private HashMap<String,Integer> propertyKeyToIndex = new HashMap<String,Integer>();
  /**
   * Looks the key up as given, without synonym mapping, so hasProperty("color") is false even when
   * the class has 'colour'.
   */
  public boolean hasProperty(String key) {
    return propertyKeyToIndex.get(key) != null;
  }
  /**
   * Maps the key to its canonical form and silently ignores a key that is already present.
   * Otherwise it appends the key by copying both arrays one slot larger, so existing indexes never
   * move. The type is not range-checked here; getProperties throws only when a tag for the key
   * appears.
   */
  public void addProperty(String key, int type) {
    key = synomizePropertyKey(key);
    if (hasProperty(key)) return;
    String[] np = new String[properties.length + 1];
    int[] npt = new int[properties.length + 1];
    for (int i=0; i<properties.length; i++) {
      np[i] = properties[i];
      npt[i] = propertyTypes[i];
    }
    np[properties.length] = key;
    npt[properties.length] = type;
    propertyKeyToIndex.put(key, properties.length);
    properties = np;
    propertyTypes = npt;
  }
  /**
   * Decimal class number, e.g. 34,200,000. lsiClassEndRange is the inclusive end of the block
   * covering all descendants, and level is the digit position 0..7 that this class varies.
   */
  public int lsiClass = -1; // 4 bytes !!
  public int lsiClassEndRange = -1;
  public int level = -1;
  /**
   * Children in construction order; a child's constructor appends itself and uses the previous
   * entry to number a child given number 0.
   */
  public ArrayList<LSIClass> subClasses = null;
  /**
   * 0, 10, 100 or 1000 above level 0; it stays -1 for level-0 classes.
   */
  private int maximumSubclasses = -1;
  /**
   * 10 subclasses reserve 1 digit, 100 reserve 2 and 1000 reserve 3.
   */
  private int subclassDeltaLayer = -1; // number of levels between this class and its subclasses

  /**
   * The length of PROPERTY_TYPES, i.e. 28, so valid type indexes are 0..27.
   */
  public static int countPropertyTypes () {
    return PROPERTY_TYPES.length;
  }
  /**
   * Returns the name, description, marker and example for type cnt; an index outside 0..27 throws
   * ArrayIndexOutOfBoundsException.
   */
  public static String[] getPropertyDescription (int cnt) {
    return new String[]{PROPERTY_TYPES[cnt],PROPERTY_DESCR[cnt][0],PROPERTY_DESCR[cnt][1],PROPERTY_DESCR[cnt][2]};
  }
  
  /**
   * Works in a fixed order: properties, then leading directives of osmTags, then OSMTagConditions
   * on the rest, then numbering, subclass limits, geometry types and closeLineRing. Bad input
   * throws IllegalArgumentException, but a failure from the level check onwards happens after this
   * object was already added to the parent's subClasses. upperClassname is empty for top-level
   * classes, and osmTags, geomTypes and closeLineRing must be non-null.
   */
  public LSIClass (String myClassName, String upperClassname, int number, int maxSubClasses, String longName, String otherName, String[] synonyms, String iconImage, int dorendaFlags, String osmTags, String[] properties, String geomTypes, String closeLineRing) {
    this.classToken = myClassName;
    this.className = longName;
    this.simplifiedName = otherName;
    this.synonymNames = synonyms;
    this.iconImage = iconImage;
    this.dorendaFlags = dorendaFlags;
    // Only the whole string 'IGNORE' is recognised; it means no tag conditions and sets
    // ignoreOSMWarning.
    if (osmTags.equals("IGNORE")) {
      osmTags="";
      ignoreOSMWarning = true;
    }
    // A null array is treated as no properties.
    if (properties == null) properties = new String[0];
    
    //parse properties and create according lists
    String[] nps = new String[properties.length];
    int[] npts = new int[properties.length];
    for (int pi=0; pi<properties.length; pi++) {
      String s = properties[pi];
      IO<String> r = LSIClass.parseProperty(s);
      if (r != null) {
        nps[pi] = LSIClass.synomizePropertyKey(r.obj);
        npts[pi] = r.i;
        if (propertyKeyToIndex.get(nps[pi]) != null) throw new IllegalArgumentException("Class " + myClassName + " has duplicate property " + nps[pi]);
        propertyKeyToIndex.put(nps[pi], pi);
      }
      // parseProperty returns null for a key that has ':' but no known type prefix, e.g. plain
      // 'roof:shape', because only keys without ':' default to STRING; such keys must be written
      // as 'STRING:roof:shape'.
      if (nps[pi] == null) throw new IllegalArgumentException("Class " + myClassName + " has illegal property " + s + " - unknown type");
      if (nps[pi].length() == 0) throw new IllegalArgumentException("Class " + myClassName + " has illegal property " + s + " - empty property name");
    }
    this.properties = nps;
    this.propertyTypes = npts;
    
    //look out for certain osmTag-Extensions
    boolean more = true;
    // Directives must form a prefix of osmTags, each ended by ';', in any order. The loop restarts
    // after every match and stops at the first text matching none, so a directive placed after
    // ordinary conditions goes to OSMTagConditions. The '=*;' forms are tested before the list
    // forms with the same keyword; otherwise 'WIN=*;' would become a WIN list containing '*'.
    while (more) {
      more = false;
      if (osmTags.startsWith("CONSUME=")) {
        more = true;
        // ignore after another class if property matches
        // CONSUME=highway==foo,csc==bar;...
        if (consume != null) throw new IllegalArgumentException("Class " + myClassName + " has two CONSUME");
        int i = osmTags.indexOf(";");
        if (i < 0) throw new IllegalArgumentException("Class " + myClassName + " has illegal CONSUME statement (no ';' found)");
        // 8 skips 'CONSUME='; the text up to the first ';' is the pair list, and the rest goes
        // through the loop again.
        String consumeString = osmTags.substring(8, i);
        osmTags = osmTags.substring(i+1);
        String[] ss = consumeString.split(",");
        if (ss.length == 0) throw new IllegalArgumentException("Class " + myClassName + " has illegal CONSUME statement ('" + consumeString + "')");
        consume = new ArrayList<String[]>();
        for (int ssi=0; ssi<ss.length; ssi++) {
          String s = ss[ssi];
          String[] keyValue = s.split("==");
          // Each entry needs exactly one '==': 'a==b' splits to [a, b], while 'a=b', 'a==' and
          // 'a==b==c' throw.
          if (keyValue.length != 2) throw new IllegalArgumentException("Class " + myClassName + " has illegal CONSUME statement (illegal assignement '" + s + "')");
          consume.add(keyValue);
        }
        continue;
      }
      if (osmTags.startsWith("LOSE=*;")) { // cannot be won
        more = true;
        if (lose) throw new IllegalArgumentException("Class " + myClassName + " has two LOSE");
        osmTags = osmTags.substring(7);
        lose = true;
        continue;
      }
      if (osmTags.startsWith("DORLOSE=*;")) { // cannot be won
        more = true;
        if (dorlose) throw new IllegalArgumentException("Class " + myClassName + " has two DORLOSE");
        osmTags = osmTags.substring(10);
        dorlose = true;
        continue;
      }
      if (osmTags.startsWith("WIN=*;")) { // won against every other direct SON
        more = true;
        if (win) throw new IllegalArgumentException("Class " + myClassName + " has two WIN=*");
        osmTags = osmTags.substring(6);
        win = true;
        continue;
      }
      if (osmTags.startsWith("DORWIN=*;")) { // won if DORLOSE != +class
        more = true;
        if (dorwin) throw new IllegalArgumentException("Class " + myClassName + " has two DORWIN=*");
        osmTags = osmTags.substring(9);
        dorwin = true;
        continue;
      }
      if (osmTags.startsWith("WIN=")) { // wins against some other
        more = true;
        if (beats != null) throw new IllegalArgumentException("Class " + myClassName + " has two WIN");
        int i = osmTags.indexOf(";");
        if (i < 0) throw new IllegalArgumentException("Class " + myClassName + " has illegal WIN statement (no ';' found)");
        // 4 skips 'WIN='. Duplicates are checked before the '+' is removed, so '+a' and 'a' count
        // as separate entries and are told apart by beatstree.
        String beatsString = osmTags.substring(4, i);
        osmTags = osmTags.substring(i+1);
        beats = beatsString.split(",");
        beatstree = new boolean[beats.length];
        int l = StringUtil.hasDuplicates(beats);
        if (l>=0) throw new IllegalArgumentException("Class " + myClassName + " has illegal duplicate " + beats[l] + " in WIN statement");
        // A leading '+' is removed and recorded in the parallel flag array: 'WIN=+b,c;' gives
        // beats [b, c] and beatstree [true, false].
        for (int b=0; b<beats.length; b++)
          if (beats[b].startsWith("+")) {
            beats[b] = beats[b].substring(1);
            beatstree[b] = true;
          } else beatstree[b] = false;
        // Runs after each of WIN, LOSE and DIFFERS, so whichever list of a pair is parsed second
        // triggers the overlap test, in either order.
        checkBeatsBeatenDiffers();
        continue;
      }
      if (osmTags.startsWith("DORWIN=")) { // not many cases, dont be clever here & store in dorbeats
        more = true;
        if (dorbeats != null) throw new IllegalArgumentException("Class " + myClassName + " has two DORWIN");
        int i = osmTags.indexOf(";");
        if (i < 0) throw new IllegalArgumentException("Class " + myClassName + " has illegal DORWIN statement (no ';' found)");
        String beatsString = osmTags.substring(7, i);
        osmTags = osmTags.substring(i+1);
        // Unlike WIN, LOSE and DIFFERS, the DOR lists are not passed to checkBeatsBeatenDiffers.
        dorbeats = beatsString.split(",");
        dorbeatstree = new boolean[dorbeats.length];
        int l = StringUtil.hasDuplicates(dorbeats);
        if (l>=0) throw new IllegalArgumentException("Class " + myClassName + " has illegal duplicate " + dorbeats[l] + " in DORWIN statement");
        for (int b=0; b<dorbeats.length; b++)
          if (dorbeats[b].startsWith("+")) {
            dorbeats[b] = dorbeats[b].substring(1);
            dorbeatstree[b] = true;
          } else dorbeatstree[b] = false;
        continue;
      }
      if (osmTags.startsWith("LOSE=")) { // lost against some other
        more = true;
        if (beaten != null) throw new IllegalArgumentException("Class " + myClassName + " has two LOSE");
        int i = osmTags.indexOf(";");
        if (i < 0) throw new IllegalArgumentException("Class " + myClassName + " has illegal LOSE statement (no ';' found)");
        String beatenString = osmTags.substring(5, i);
        osmTags = osmTags.substring(i+1);
        beaten = beatenString.split(",");
        beatentree = new boolean[beaten.length];
        int l = StringUtil.hasDuplicates(beaten);
        if (l>=0) throw new IllegalArgumentException("Class " + myClassName + " has illegal duplicate " + beaten[l] + " in LOSE statement");
        for (int b=0; b<beaten.length; b++)
          if (beaten[b].startsWith("+")) {
            beaten[b] = beaten[b].substring(1);
            beatentree[b] = true;
          } else beatentree[b] = false;
        checkBeatsBeatenDiffers();
        continue;
      }
      if (osmTags.startsWith("DORLOSE=")) { // lost against some other : +=tree
        more = true;
        if (dorbeaten != null) throw new IllegalArgumentException("Class " + myClassName + " has two DORLOSE");
        int i = osmTags.indexOf(";");
        if (i < 0) throw new IllegalArgumentException("Class " + myClassName + " has illegal DORLOSE statement (no ';' found)");
        String beatenString = osmTags.substring(8, i);
        osmTags = osmTags.substring(i+1);
        dorbeaten = beatenString.split(",");
        dorbeatentree = new boolean[dorbeaten.length];
        int l = StringUtil.hasDuplicates(dorbeaten);
        if (l>=0) throw new IllegalArgumentException("Class " + myClassName + " has illegal duplicate " + dorbeaten[l] + " in DORLOSE statement");
        for (int b=0; b<dorbeaten.length; b++)
          if (dorbeaten[b].startsWith("+")) {
            dorbeaten[b] = dorbeaten[b].substring(1);
            dorbeatentree[b] = true;
          } else dorbeatentree[b] = false;
        continue;
      }
      // 'DIFFERS=*;' and a DIFFERS list exclude each other, since both branches test differsall
      // and differs together.
      if (osmTags.startsWith("DIFFERS=*;")) {
        more = true;
        if (differsall || differs != null) throw new IllegalArgumentException("Class " + myClassName + " has two DIFFERS");
        differsall = true;
        osmTags = osmTags.substring(10);
        continue;
      }
      if (osmTags.startsWith("DIFFERS=")) { // normal exclusive
        more = true;
        if (differsall || differs != null) throw new IllegalArgumentException("Class " + myClassName + " has two DIFFERS");
        int i = osmTags.indexOf(";");
        if (i < 0) throw new IllegalArgumentException("Class " + myClassName + " has illegal WIN statement (no ';' found)");
        String whatString = osmTags.substring(8, i);
        osmTags = osmTags.substring(i+1);
        differs = whatString.split(",");
        differstree = new boolean[differs.length];
        int l = StringUtil.hasDuplicates(differs);
        if (l>=0) throw new IllegalArgumentException("Class " + myClassName + " has illegal duplicate " + differs[l] + " in DIFFERS statement");
        for (int b=0; b<differs.length; b++)
          if (differs[b].startsWith("+")) {
            differs[b] = differs[b].substring(1);
            differstree[b] = true;
          } else differstree[b] = false;
        checkBeatsBeatenDiffers();
        continue;
      }
    }
    // Receives only the text left after every leading directive was removed.
    this.osmTagConditions = new OSMTagConditions(osmTags);
    
    //check hierarchy
    if (upperClassname.equals("")) {
      this.upperClass = null;
      this.lsiClass = number* digits[MAX_LEVEL];
      level = MAX_LEVEL;
      if (number < 0 || number > 9) throw new IllegalArgumentException("Illegal classNr " + number + " for top-level-class " + myClassName + " (allowed: 0..9)");
    } else {
      // The parent must already be registered with LSIClassCentre, so definitions have to be
      // processed parent before child.
      this.upperClass = LSIClassCentre.lsiClassByToken(upperClassname);
      if (this.upperClass == null) throw new IllegalArgumentException("Cannot find upper class " + upperClassname + " for class " + myClassName);
      if (upperClass.maximumSubclasses == 0) throw new IllegalArgumentException("Upper class " + upperClassname + " for class " + myClassName + " does not accept any subclasses");
      if (upperClass.subClasses == null) upperClass.subClasses = new ArrayList<LSIClass>();
      upperClass.subClasses.add(this);
      // The child level is the parent's level minus the digits reserved for children. A level-7
      // parent with 100 subclasses (delta 2) has children at level 5, each owning digits[5] =
      // 100,000 numbers.
      level = upperClass.level - upperClass.subclassDeltaLayer;
      if (level < 0) throw new IllegalArgumentException("Level to low for domain " + myClassName);
      // An explicit number is an offset in child blocks: parent 30,000,000, child level 5 and
      // number 42 give 34,200,000; the number must be below maximumSubclasses.
      if (number > 0) {
        if (number < upperClass.maximumSubclasses) this.lsiClass = upperClass.lsiClass + number * digits[level];
        else throw new IllegalArgumentException("Illegal classNr offset " + number + " for domain " + myClassName + " (allowed: " + digits[level] + "..." + (9*digits[level]) + ")");
      } else {
        // Number 0 or below means the next block after the previous sibling, or after the parent's
        // own number for the first child. Automatic numbering therefore starts at offset 1 and
        // continues from whatever the last-added sibling used.
        int h = upperClass.lsiClass;
        if (upperClass.subClasses.size() > 1) h = upperClass.subClasses.get(upperClass.subClasses.size()-2).lsiClass;
        this.lsiClass = h + digits[level];
      }
      // Applies to both numbering paths. With 10 subclasses under a level-7 parent the limit is 10
      // × 1,000,000, so automatic numbering yields at most nine children (offsets 1..9), and a
      // tenth throws.
      if (this.lsiClass - upperClass.lsiClass >= digits[level] * upperClass.maximumSubclasses) throw new IllegalArgumentException("Maximum lsiClass of subclasses for " + upperClass.classToken + " exceeded (max. " + (upperClass.lsiClass + digits[level] * upperClass.maximumSubclasses -1) + ")");
    }
    // Inclusive end of this class's block, e.g. 34,200,000 + 100,000 - 1 = 34,299,999 for a
    // level-5 class.
    this.lsiClassEndRange = this.lsiClass + digits[level] -1;

    // A level-0 class owns a single number (digits[0] = 1), so the requested count is replaced by
    // 0; a child of it would get level -1 and be refused by the level check.
    if (level == 0) { //low-level
      maxSubClasses = 0;
      this.subclassDeltaLayer = 1;
      if (maxSubClasses > 0) throw new IllegalArgumentException("Illegal max. number of subclasses " + maxSubClasses + " for domain " + myClassName + " (must be 0 for low-levels)");
    } else { //higher level
      this.maximumSubclasses = maxSubClasses;
      // Each allowed count is 10 to the power of the digits reserved for children. 0 forbids
      // children, which a would-be child's constructor rejects through the parent check.
      switch (maxSubClasses) {
      case 0: break;
      case 10: this.subclassDeltaLayer = 1; break;
      case 100: this.subclassDeltaLayer = 2; break;
      case 1000: this.subclassDeltaLayer = 3; break;
      default: throw new IllegalArgumentException("Illegal max. number of subclasses " + maxSubClasses + " for domain " + myClassName + " (allowed: 0, 10, 100, 1000)");
      }
    }
    // Each character adds one geometry kind, and letters may combine, e.g. 'PL'. An empty string
    // sets none and is accepted.
    for (int gti=0; gti<geomTypes.length(); gti++) {
      switch (geomTypes.charAt(gti)) {
      case 'P': this.geomTypeP= true; break;
      case 'L': this.geomTypeL= true; break;
      case 'A': this.geomTypeA= true; break;
      case 'R': this.geomTypeR= true; break;
      case '*': this.geomTypeA= true; this.geomTypeL= true; this.geomTypeP= true; this.geomTypeR= true; break;
      default: throw new IllegalArgumentException("Illegal geomtype char '"+geomTypes.charAt(gti)+"' for domain " + myClassName+" (allowed: P, L, A, R, *)");
      }
    }
    // Only exactly 'R' or 'A' is accepted; anything else, including lower case, throws.
    if (closeLineRing.equals("R")) this.closeLineRing = true;
    else if (closeLineRing.equals("A")) this.closeLineRing = false;
    else throw new IllegalArgumentException("Illegal close line definition '"+closeLineRing+"' for domain "+myClassName+" (allowed: R, A)");
  }

  /**
   * Trims the definition, treats text without ':' as STRING, and otherwise needs a known type name
   * followed by ':'. ' INT: lanes ' gives type 2 and key 'lanes', 'name' gives type 0 and key
   * 'name', and 'roof:shape' gives null. The ':' in each token keeps 'BOOL:' from matching
   * 'BOOL_LIMITED:x'. The key is not synonym-mapped here.
   */
  public static IO<String> parseProperty (String propertyDef) {
    String s = propertyDef.trim();
    if (s.indexOf(":") < 0) s = "STRING:" + s;
    for (int i=0; i<PROPERTY_TYPES.length; i++) {
      String propTypeToken = PROPERTY_TYPES[i] + ":";
      if (s.startsWith(propTypeToken)) return new IO<String>(i, s.substring(propTypeToken.length()).trim());
    }
    return null;
  }
  
  /**
   * Starts from the parent and walks up, so a class is not its own son; parents are compared by
   * identity.
   */
  public boolean isSonOf (LSIClass ancestor) {
    LSIClass up = this.upperClass;
    while (up != null) {
      if (up == ancestor) return true;
      up = up.upperClass;
    }
    return false;
  }

  /**
   * A name may not be both in WIN and DIFFERS or both in LOSE and DIFFERS, whatever its '+' flag.
   * It may be in both WIN and LOSE only with different flags: 'WIN=+a;LOSE=a;' passes, while
   * 'WIN=a;LOSE=a;' throws. Each test runs only when both of its lists exist.
   */
  private void checkBeatsBeatenDiffers() throws IllegalArgumentException {
    if (differs != null && beats != null)
      for (int di=0; di<beats.length; di++) {
        String s = beats[di];
        if (StringUtil.indexOf(s, differs) >= 0) throw new IllegalArgumentException("Class "+classToken + " has '"+s+"' both in DIFFERS and WIN");
      }
    if (differs != null && beaten != null)
      for (int di=0; di<differs.length; di++) {
        String s = differs[di];
        if (StringUtil.indexOf(s, beaten) >= 0) throw new IllegalArgumentException("Class "+classToken + " has '"+s+"' both in LOSE and DIFFERS");
      }
    if (beats != null && beaten != null)
      for (int bi=0; bi<beats.length; bi++) {
        String s = beats[bi];
        boolean istree = beatstree[bi];
        int fi = StringUtil.indexOf(s, beaten);
        if (fi >= 0 && beatentree[fi] == istree) throw new IllegalArgumentException("Class "+classToken + " has '"+s+"' both in LOSE and WIN");
      }
  }

  /**
   * Same result without collecting any statistics.
   */
  public String[] getProperties (OSMTags osmTags) {
    return getProperties(osmTags, null, null, null);
  }
  
  /**
   * A single lookup with no chaining: 'building:roof:shape' becomes 'building:roof' and stops
   * there; keys without an entry are returned unchanged.
   */
  public static String synomizePropertyKey (String pk) {
    String s = PROPERTY_SYNONYMS.get(pk);
    if (s != null) return s;
    return pk;
  }

  /**
   * Returns one value per entry of properties, null where no tag matched or none had a valid
   * value. Several tags can land on one property through key synonyms; their differing values are
   * joined with ';' and counted in conflicts. The three maps may be null to skip the statistics.
   */
  public String[] getProperties (OSMTags osmTags, HashMap<String, IO<HashMap<String,Integer>>> wrongTyped, HashMap<String, HashMap<String,Integer>> propertyHisto, HashMap<String, Integer> combinations) {
    // r holds the results, ortag the 'key=value' texts that fed each slot, and conflicts the
    // number of extra distinct values each slot received.
    String[] r = new String[properties.length];
    String[] ortag = new String[properties.length];
    int[] conflicts = new int[properties.length];
    // Tags are handled in their stored order, so the first valid tag supplies the first value of a
    // merged result.
    for (int ti=0; ti<osmTags.numTags(); ti++) {
      String k = osmTags.key(ti);
      // The tag key is synonym-mapped before lookup, so tags 'color' and 'colour' both land on a
      // 'colour' property; the statistics record the raw key k.
      Integer index = propertyKeyToIndex.get(synomizePropertyKey(k));
      if (index != null) {
        int i = index.intValue();
        String key = properties[i];
        // v is normalised per type and set to null when the value is invalid for that type; vo
        // keeps the trimmed original for fallbacks and error statistics.
        String v = osmTags.valueOrg(ti).trim();
        String vo = v; // newly
        int propType = propertyTypes[i];
        switch (propType) {
        case TYPE_STRING: break; // value is value
          
        case TYPE_BOOL:
        case TYPE_BOOL_LIMITED:
        case TYPE_ONEWAY: //-1 handled as limited !
          // '-1' passes unchanged only for ONEWAY and 'limited' only for BOOL_LIMITED. Everything
          // else must be yes, no or a synonym, e.g. 'True' → 'yes'.
          if ((propType != TYPE_ONEWAY || !v.equals("-1"))
              && (propType != TYPE_BOOL_LIMITED || !v.equals("limited")))
            v = typeValue(v, BOOLEAN_VALUES, BOOLEAN_SYNONYMS);
          break;
          
        // Only checks that the value parses as a long and keeps the text as written: '+5' stays
        // '+5', and '3.0' is rejected.
        case TYPE_INT:
          try {
            Long.valueOf(v);
          } catch (Exception e) { v = null; }
          break;
          
        // Keeps the text as written whenever Float.valueOf accepts it, which includes forms such
        // as '1e3' and 'NaN'.
        case TYPE_FLOAT:
          try {
            Float.valueOf(v);
          } catch (Exception e) { v = null; }
          break;
          
        case TYPE_SPEED:
          if (v.equals("none") || v.equals("signals")) { // property-value is ok
          } else {
            {
              // German codes match case-insensitively: 'DE:urban' → 50, 'DE:zone:rural' → 100,
              // 'de:walk' → 10. Any other 'DE:x' continues with the lower-cased x, e.g.
              // 'DE:zone:30' → '30'.
              String vl = v.toLowerCase();
              if (vl.startsWith("de:")) {
                String rest = vl.substring(3);
                if (rest.startsWith("zone:")) rest = rest.substring(5);
                if (rest.equals("urban")) {
                  v = "50";
                } else if (rest.equals("rural")) {
                  v = "100";
                } else if (rest.equals("walk")) {
                  v = "10";
                } else v = rest;
              }
            }
            // Units are cut from the end, with 'km/h' tested first. 'mph' multiplies by 1.609344
            // and rounds: '30 mph' → 48.28 → '48'. Only whole numbers parse, so '50.5' and '50
            // KM/H' become null.
            float f = 1f;
            if (v.endsWith("km/h")) v = v.substring(0, v.length()-4);
            else if (v.endsWith("km")) v = v.substring(0, v.length()-2);
            else if (v.endsWith("kmh")) v = v.substring(0, v.length()-3);
            else if (v.endsWith("mph")) {
              f = 1.609344f;
              v = v.substring(0, v.length()-3);
            }
            v = v.trim();
            try {
              long l = Math.round(Long.valueOf(v).intValue() * f);
              v = "" + l;
            } catch (Exception e) { v = null; }
          }
          break;
          
        case TYPE_METERS:
          {
            // 'km' and 'cm' are tested before 'm', and 'meters' before 'm'; otherwise '3km' would
            // lose only the 'm'. Examples: '3km' → '3000.0', '2,5 m' → '2.5', '.5' → '0.5'.
            // Results are float strings, so scaled values can carry float rounding digits.
            float f = 1;
            if (v.endsWith("km")) {
              v = v.substring(0, v.length()-2);
              f = 1000;
            } else if (v.endsWith("cm")) {
              v = v.substring(0, v.length()-2);
              f = 0.01f;
            } else if (v.endsWith("meters")) v = v.substring(0, v.length()-6);
            else if (v.endsWith("m")) v = v.substring(0, v.length()-1);
            v = v.trim().replace(',', '.'); // some people have , instead of .
            if (v.startsWith(".")) v = "0" + v;
            try {
              v = ""+(Float.valueOf(v).floatValue() * f);
            } catch (Exception e) { v = null; }
          }
          break;
          
        case TYPE_ACCESS:
          v = typeValue(v, ACCESS_VALUES, ACCESS_SYNONYMS);
          break;
          
        case TYPE_GOODBAD:
          v = typeValue(v, GOODBAD_VALUES, GOODBAD_SYNONYMS);
          break;
          
        case TYPE_SMOOTHNESS:
          if (v.equals("impassable")) { //property-value is ok
          } else v = typeValue(v, GOODBAD_VALUES, GOODBAD_SYNONYMS);
          break;

        case TYPE_ROOFSHAPE:
          v = typeValue(v, ROOFSHAPE_VALUES, null);
          break;
          
        case TYPE_COLOUR:
          // Names become hex codes; any other text falls back to the original, which must be '#'
          // plus six hex digits. 'Light Blue' → '#ADD8E6', '#ff0000' is kept as written, and
          // '#f00' and 'red;blue' are rejected.
          v = typeValue(v, null, COLOURS);
          if (v == null) { // no colour name -> check the original value as hex code
            v = vo;
          }
          if (v.startsWith("#") && v.length()==7) {
            try{
              Long.parseLong(v.substring(1), 16);
            }catch(NumberFormatException e){
              v = null;
            }
          } else v = null;
          break;
          
        case TYPE_INT_HALFS:
          {
            // A trailing ',5' or '.5' is cut off and added back as '.5' once the whole part
            // parses: '2,5' → '2.5', '-3.5' → '-3.5', '7' → '7'. Other fractions such as '2.25'
            // fail.
            String f = "";
            if (v.endsWith(",5") || v.endsWith(".5")) {
              v = v.substring(0, v.length()-2);
              f = ".5";
            }
            try {
              long whole = Long.valueOf(v);
              // "-0.5" keeps its sign, which the whole part 0 has lost.
              v = (whole == 0 && v.startsWith("-") && f.length() > 0 ? "-" : "") + whole + f;
            } catch (Exception e) { v = null; }
          }
          break;
          
        case TYPE_INCLINE:
          // Named values are tried first; if any part fails, the whole original is read as a
          // number with an optional '%' or '°' and a comma allowed as the decimal point. Degrees
          // become percent via 100 × tan: '5°' → about 8.75%, '10%' → '10.0%', '-8' → '-8.0%'.
          v = typeValue(v, INCLINE_VALUES, null);
          if (v == null) {
            String vx = vo;
            boolean perc = true;
            if (vx.endsWith("%")) vx = vx.substring(0, vx.length()-1);
            else if (vx.endsWith("\u00B0")) {
              vx = vx.substring(0, vx.length()-1);
              perc = false;
            }
            vx = vx.trim().replace(',', '.');
            float f = 0f;
            try {
              f = Float.valueOf(vx);
              if (!perc) f = (float)(100.0 * Math.tan(f * Math.PI / 180.0));
              v = ""+f+"%";
            } catch (Exception e) { v = null; }
          }
          break;
          
        case TYPE_GRADE:
          v = typeValue(v, GRADE_VALUES, null);
          break;

        case TYPE_TONS:
          {
            // 'kg' is tested before 't' and scales by 0.001, so '3500kg' → about 3.5 as a float;
            // '7,5 t' → '7.5' and '.5' → '0.5'.
            float f = 1;
            if (v.endsWith("kg")) {
              v = v.substring(0, v.length()-2);
              f = 0.001f;
            } else if (v.endsWith("t")) v = v.substring(0, v.length()-1);
            v = v.trim().replace(',', '.'); // some people have , instead of .
            if (v.startsWith(".")) v = "0" + v;
            try {
              v = ""+(Float.valueOf(v).floatValue() * f);
            } catch (Exception e) { v = null; }
          }
          break;
          
        case TYPE_ORIENTATION:
          v = typeValue(v, ORIENTATION_VALUES, null);
          break;
          
        case TYPE_FOOT:
          v = typeValue(v, FOOT_VALUES, FOOT_SYNONYMS);
          break;
          
        case TYPE_BICYCLE:
          v = typeValue(v, BICYCLE_VALUES, BICYCLE_SYNONYMS);
          break;
          
        case TYPE_HORSE:
          v = typeValue(v, HORSE_VALUES, HORSE_SYNONYMS);
          break;
          
        case TYPE_SURFACE:
          v = typeValue(v, SURFACE_VALUES, SURFACE_SYNONYMS);
          break;
          
        case TYPE_ROOFMATERIAL:
          v = typeValue(v, ROOFMATERIAL_VALUES, ROOFMATERIAL_SYNONYMS);
          break;
          
        case TYPE_BUILDINGMATERIAL:
          v = typeValue(v, BUILDINGMATERIAL_VALUES, BUILDINGMATERIAL_SYNONYMS);
          break;
          
        case TYPE_BUILDINGROOF:
          v = typeValue(v, BUILDINGROOF_VALUES, BUILDINGROOF_SYNONYMS);
          break;
          
        case TYPE_SACSCALE:
          v = typeValue(v, SACSCALE_VALUES, null);
          break;
        case TYPE_INT_YES_NO_UNKNOWN:
          if (v.equals("unknown")) { //property-value is ok
          } else {
            // Yes/no words and synonyms are normalised; otherwise the original must parse as a
            // long and is kept as written, e.g. 'True' → 'yes' and '4' → '4'.
            v = typeValue(v, BOOLEAN_VALUES, BOOLEAN_SYNONYMS);
            if (v == null) {
              try {
                Long.valueOf(vo);
                v = vo;
              } catch (Exception e) { v = null; }
            }
          }
          break;
        case TYPE_FENCE_TYPE:
          v = typeValue(v, FENCETYPE_VALUES, null);
          break;
          
        // Reached only for a property registered with a type number outside 0..27, for example
        // through addProperty.
        default: throw new IllegalArgumentException("LSIClass " + classToken + " internal error: " + key + " has illegal type " + propertyTypes[i]);
        }
        if (v != null) { // property tag was understood -> consider ok
          osmTags.used[ti] = 3;
          // Records every contributing tag as 'key=value' from its original key and value, joined
          // by ' & '.
          if (ortag[i] == null) ortag[i] = ""; else ortag[i] = ortag[i] + " & ";
          ortag[i] = ortag[i] + osmTags.keys[ti] + "=" + osmTags.valuesOrg[ti];
          if (r[i] == null) r[i] = v;
          else if (!(";" + r[i] + ";").contains(";" + v + ";")) {
            conflicts[i]++;
            r[i] = r[i] + ";" + v;
          }
          enterPropertyHisto(propertyHisto, k);
        } else { // could not re-format binning...
          osmTags.used[ti] = 3; // count as good
          // Recorded under the raw key and original value; the slot is left as it was, so another
          // valid tag can still fill it.
          enterWrongType(wrongTyped, propType, k, vo);
        }
      }
    }
    // Counts only slots that received more than one distinct value, keyed by the contributing tags
    // and merged result, e.g. 'color=red & colour=blue -> colour=#FF0000;#0000FF'.
    if (combinations != null) {
      for (int i=0; i<ortag.length; i++) {
        if (conflicts[i] >= 1) { // not unique
          String s = ortag[i] + " -> " + properties[i] + "=" + r[i];
          Integer c = combinations.get(s);
          if (c == null) combinations.put(s, 1);
          else combinations.put(s, c.intValue() + 1);
        }
      }
    }
    return r;
  }
  
  /**
   * Trims and lower-cases the value, then returns it unchanged if it is in values, or else its
   * synonym target. Either map may be null.
   */
  private static String typeValueSingle (String v, HashSet<String> values, HashMap<String,String> synonyms) {
    String k = v.trim().toLowerCase();
    if (values != null && values.contains(k)) return k;
    if (synonyms != null) {
      String v0 = synonyms.get(k);
      if (v0 != null) return v0;
    }
    return null;
  }
  /**
   * Every part of a ';'-list must pass, or the result is null: 'Asphalt; earth' →
   * 'asphalt;ground', while 'asphalt;foo' → null. An empty value gives null because its single
   * empty part matches nothing. split drops an empty trailing part, so 'yes;' → 'yes'.
   */
  private static String typeValue (String v, HashSet<String> values, HashMap<String,String> synonyms) {
    StringBuffer res = new StringBuffer();
    String[] va = v.split(";");
    for (String vk : va) {
      String w = typeValueSingle(vk, values, synonyms);
      if (w == null) return null; // one value did not work -> fail
      if (res.length() > 0) res.append(";");
      res.append(w);
    }
    return res.toString();
  }
  
  /**
   * Counts successful tags per class token and raw tag key, so 'color' and 'colour' are counted
   * apart; does nothing when the map is null.
   */
  private void enterPropertyHisto (HashMap<String, HashMap<String,Integer>> propertyHisto, String k) {
    if (propertyHisto==null) return;
    HashMap<String, Integer> h = propertyHisto.get(classToken);
    if (h == null) {
      h = new HashMap<String, Integer>();
      propertyHisto.put(classToken, h);
    }
    Integer i = h.get(k);
    if (i == null) h.put(k, 1);
    else h.put(k, i+1);
  }
  
  /**
   * Groups failures by 'key (TYPE)', e.g. 'maxspeed (SPEED)'. The entry's int counter counts every
   * failure for that key and type, and its map counts them per "classToken/'value'". Does nothing
   * when the map is null.
   */
  private void enterWrongType (HashMap<String, IO<HashMap<String,Integer>>> wrongTyped, int propType, String k, String vo) {
    if (wrongTyped==null) return;
    String classNameKey = classToken+"/'"+vo+"'";
    String key = k+" ("+PROPERTY_TYPES[propType]+")";
    IO<HashMap<String,Integer>> h = wrongTyped.get(key);
    if (h == null) {
      h = new IO<HashMap<String,Integer>>(0,new HashMap<String,Integer>());
      wrongTyped.put(key, h);
    }
    h.i ++;
    Integer cn = h.obj.get(classNameKey);
    if (cn == null) h.obj.put(classNameKey, 1);
    else h.obj.put(classNameKey, cn+1);
  }
  
  /**
   * Collects the tokens of c1 and all its ancestors, then walks up from c2 and returns the first
   * class whose token is in that set. c1 or c2 itself can be the answer, e.g. c2 when it is an
   * ancestor of c1. Classes in different top-level trees give null.
   */
  public static LSIClass lowestCommonUpperClass (LSIClass c1, LSIClass c2) {
    HashSet<String> s1 = new HashSet<String>();
    LSIClass uc = c1;
    while (uc != null) {
      s1.add(uc.classToken);
      uc = uc.upperClass;
    }
    uc = c2;
    while (uc != null) {
      if (s1.contains(uc.classToken)) return uc;
      uc = uc.upperClass;
    }
    return null;
    
  }

  /**
   * Marks with 4 every tag whose key and entry in values exactly equal a CONSUME pair, overwriting
   * any earlier mark. consume must be set, so this only works for classes that had a CONSUME
   * directive; otherwise consume.size() throws NullPointerException.
   */
  public void consumeTags (OSMTags osmTags) {
    for (int i=0; i<osmTags.cntEntries; i++) {
      for (int c=0; c<consume.size(); c++) {
        String[] kv = consume.get(c);
        if (osmTags.keys[i].equals(kv[0]) && osmTags.values[i].equals(kv[1])) {
          osmTags.used[i] = 4;
        }
      }
    }
  }
}
