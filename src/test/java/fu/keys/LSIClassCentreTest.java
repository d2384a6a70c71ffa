/*
 * Tests the class definitions built into LSIClassCentre. They must be free of warnings and nested
 * by id range. Tag strings are matched for the geometry kinds 'P', 'L', 'A' and 'R'. Conditions
 * that require, exclude or allow absence of a tag are checked, and WIN, LOSE and DIFFERS rules and
 * dorendaBattle decide between several hits. Typed properties are read, and names are formatted.
 * tokens turns a hit list into one sorted string, so the assertions do not depend on the order of
 * the hits.
 */
package fu.keys;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class LSIClassCentreTest {
  /**
   * Sorting makes the string independent of hit order. An empty list gives "".
   */
  private static String tokens(ArrayList<LSIClass> classes) {
    ArrayList<String> t = new ArrayList<String>();
    for (LSIClass c : classes)
      t.add(c.classToken);
    java.util.Collections.sort(t);
    return String.join(",", t);
  }

  /**
   * Maps a token to its numeric class id, the form the format methods take.
   */
  private static int id(String token) {
    return LSIClassCentre.lsiClassByToken(token).lsiClass;
  }

  @Test
  public void definitionsAreConsistentAndNumbered() {
    // CHECK_ALL runs every check, and an empty result means no definition problems.
    assertTrue(LSIClassCentre.dumpLSIClassWarnings(LSIClassCentre.CHECK_ALL).isEmpty());
    LSIClass kiosk = LSIClassCentre.lsiClassByToken("shop_kiosk");
    assertSame(LSIClassCentre.lsiClassByToken("shop"), kiosk.upperClass);
    // A subclass's id lies above its upper class's id, and its end range does not exceed the upper
    // class's end, so subclass ranges nest.
    assertTrue(kiosk.lsiClass > kiosk.upperClass.lsiClass && kiosk.lsiClassEndRange <= kiosk.upperClass.lsiClassEndRange);
    assertSame(kiosk, LSIClassCentre.lsiClassByID(kiosk.lsiClass));
    // With false as second argument, an unknown token gives null.
    assertNull(LSIClassCentre.lsiClassByToken("no_such_class", false));
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    java.io.PrintStream old = System.out;
    // dumpClassTree prints to System.out, so the output is captured here. The finally block
    // restores the stream even if the dump throws.
    System.setOut(new java.io.PrintStream(out));
    try {
      LSIClassCentre.dumpClassTree();
    } finally {
      System.setOut(old);
    }
    // The header line reports the number of defined classes, 17.
    assertTrue(out.toString().startsWith("17 LSI classes"));
    assertTrue(out.toString().contains("+----[ shop_kiosk ]"));
  }

  @Test
  public void pointsAndAreasAreClassified() {
    // "Kiosk" with a capital K still matches shop_kiosk, as "kiosk" does further down.
    assertEquals("shop_kiosk", LSIClassCentre.bestClassFor("shop=Kiosk", 'P').classToken);
    // No subclass matches florist, so the hit is the shop class itself.
    assertEquals("shop", LSIClassCentre.bestClassFor("shop=florist", 'A').classToken);
    // natural=wood and landuse=forest both lead to forest, which also accepts the geometry kind
    // 'R'.
    assertEquals("forest", LSIClassCentre.bestClassFor("natural=wood", 'A').classToken);
    assertEquals("forest", LSIClassCentre.bestClassFor("landuse=forest", 'R').classToken);
    // forest is no point and no line class
    assertNull(LSIClassCentre.bestClassFor("landuse=forest", 'P'));
    // The extra maxspeed tag does not stop highway=primary from matching road_main.
    assertEquals("road_main", LSIClassCentre.bestClassFor("highway=primary,maxspeed=50", 'L').classToken);
    // two hits under one upper class are replaced by the upper class
    assertEquals("landuse", tokens(LSIClassCentre.allClassesFor("natural=wood,landuse=meadow", 'A')));
    // A geometry character other than the four accepted ones raises IllegalArgumentException.
    try {
      LSIClassCentre.bestClassFor("landuse=forest", 'X');
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void negativeAndOptionalConditions() {
    // tracktype~=grade1: absent or another value
    assertEquals("road_track", tokens(LSIClassCentre.allClassesFor("highway=track", 'L')));
    assertEquals("road_track", tokens(LSIClassCentre.allClassesFor("highway=track,tracktype=grade3", 'L')));
    assertEquals("", tokens(LSIClassCentre.allClassesFor("highway=track,tracktype=grade1", 'L')));
    // service!=parking_aisle: present with another value
    assertEquals("road_residential", tokens(LSIClassCentre.allClassesFor("highway=service,service=driveway", 'L')));
    assertEquals("", tokens(LSIClassCentre.allClassesFor("highway=service,service=parking_aisle", 'L')));
    // With no service tag at all, the != condition fails, since it needs the key present.
    assertEquals("", tokens(LSIClassCentre.allClassesFor("highway=service", 'L')));
    // parking^=surface: absent or that value
    assertEquals("parking", tokens(LSIClassCentre.allClassesFor("amenity=parking", 'A')));
    assertEquals("parking", tokens(LSIClassCentre.allClassesFor("amenity=parking,parking=surface", 'A')));
    // A parking value other than surface excludes the class.
    assertEquals("", tokens(LSIClassCentre.allClassesFor("amenity=parking,parking=underground", 'A')));
  }

  @Test
  public void winLoseAndDiffersDecideBetweenHits() {
    ArrayList<String> explanations = new ArrayList<String>();
    HashMap<String, ArrayList<String>> wins = new HashMap<String, ArrayList<String>>();
    HashMap<String, ArrayList<String>> loses = new HashMap<String, ArrayList<String>>();
    // WIN=+shop beats the shop class and its whole subtree
    assertEquals("fuel", tokens(LSIClassCentre.allClassesFor("amenity=fuel,shop=kiosk", 'P', explanations, loses, wins)));
    // The wins map is keyed by the winner and lists the classes it beat, here kiosk first and then
    // its upper class shop.
    assertEquals(Arrays.asList("shop_kiosk", "shop"), wins.get("fuel"));
    // LOSE=hotel
    assertEquals("hotel", tokens(LSIClassCentre.allClassesFor("tourism=hotel,amenity=parking", 'A', explanations, loses, wins)));
    // The loses map is keyed by the losing class and lists the classes it lost to.
    assertEquals(Arrays.asList("hotel"), loses.get("parking"));
    // DIFFERS=+shop keeps both hits and they are not ambiguous
    ArrayList<LSIClass> both = LSIClassCentre.allClassesFor("building=yes,shop=bakery", 'A');
    assertEquals("building,shop_bakery", tokens(both));
    assertFalse(LSIClassCentre.areAmbiguousHits(both));
    // bestNclassesFor with 2 returns both hits. bestClassFor throws instead, because two hits
    // remain.
    assertEquals(2, LSIClassCentre.bestNclassesFor(2, "building=yes,shop=bakery", 'A').size());
    try {
      LSIClassCentre.bestClassFor("building=yes,shop=bakery", 'A');
      fail();
    } catch (RuntimeException expected) {
    }
    // without a DIFFERS between them, two hits are ambiguous
    ArrayList<LSIClass> two = LSIClassCentre.allClassesFor("tourism=hotel,landuse=meadow", 'A');
    assertEquals("hotel,meadow", tokens(two));
    assertTrue(LSIClassCentre.areAmbiguousHits(two));
  }

  @Test
  public void dorendaBattleUsesDorWinAndDorLose() {
    ArrayList<LSIClass> hits = LSIClassCentre.allClassesFor("building=yes,shop=bakery", 'A');
    // The list is changed in place, and building drops out, leaving shop_bakery.
    LSIClassCentre.dorendaBattle(hits);
    assertEquals("shop_bakery", tokens(hits));
    // For a point, only shop_kiosk comes back, without any call to dorendaBattle.
    hits = LSIClassCentre.allClassesFor("building=yes,shop=kiosk", 'P');
    assertEquals("shop_kiosk", tokens(hits));
    hits = new ArrayList<LSIClass>(Arrays.asList(LSIClassCentre.lsiClassByToken("shop_kiosk"),
        LSIClassCentre.lsiClassByToken("shop_bakery"), LSIClassCentre.lsiClassByToken("hotel")));
    // Of these three hits, only shop_bakery survives the battle.
    LSIClassCentre.dorendaBattle(hits);
    assertEquals("shop_bakery", tokens(hits));
  }

  @Test
  public void typedPropertiesAreRead() {
    LSIClass road = LSIClassCentre.lsiClassByToken("road_main");
    assertArrayEquals(new String[] {"maxspeed", "lit", "name"}, road.properties);
    // Values are converted: 30 mph becomes 48 km/h (30 × 1.609 ≈ 48.3, cut to 48), lit=True
    // becomes "yes", and the name is copied.
    assertArrayEquals(new String[] {"48", "yes", "B 3"}, road.getProperties(new OSMTags("highway=primary,maxspeed=30 mph,lit=True,name=B 3")));
    // DE:rural becomes 100. An unrecognised lit value and a missing name both give null.
    assertArrayEquals(new String[] {"100", null, null}, road.getProperties(new OSMTags("maxspeed=DE:rural,lit=maybe")));
    // the general property reaches every class
    assertArrayEquals(new String[] {"Adlon"}, LSIClassCentre.lsiClassByToken("hotel").getProperties(new OSMTags("tourism=hotel,name=Adlon")));
  }

  @Test
  public void namesAreFormatted() {
    int hotel = id("hotel"), kiosk = id("shop_kiosk");
    // For hotel, format1 gives only the quoted name, with no class word.
    assertEquals("'Hotel Adlon'", LSIClassCentre.format1(hotel, "Hotel Adlon"));
    assertEquals("Gasthof zur Post", LSIClassCentre.format(hotel, "Gasthof zur Post", null, null, null, "%rname", "%csimp %rname"));
    // For kiosk, format1 puts the simplified class name before the quoted name, and format2 puts
    // it after in parentheses.
    assertEquals("Kiosk 'Meier'", LSIClassCentre.format1(kiosk, "Meier"));
    assertEquals("Meier (Kiosk)", LSIClassCentre.format2(kiosk, "Meier"));
    // Without a name, format2 falls back to the simplified class name.
    assertEquals("Hotel", LSIClassCentre.format2(hotel, null));
    // Class 0 gives just the quoted name, and an unknown id with no name gives "???".
    assertEquals("'Meier'", LSIClassCentre.format2(0, "Meier"));
    assertEquals("???", LSIClassCentre.format1(-1, null));
    // %lsinr and %lsito expand to the start and end of the class range, %token to the token and
    // %clazz to the class name.
    assertEquals(kiosk + ".." + LSIClassCentre.lsiClassByID(kiosk).lsiClassEndRange + " shop_kiosk Kiosk",
        LSIClassCentre.format(kiosk, null, null, null, null, null, "%lsinr..%lsito %token %clazz"));
  }
}
