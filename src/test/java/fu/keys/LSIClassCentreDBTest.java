/*
 * Loads a small class tree into an in-memory H2 database and checks what LSIClassCentreDB builds
 * from it. Each row gives a class id, the end of its id range, its level, token, names and one
 * synonym. The table comes from a classpath script run on connect. Rows are inserted through
 * DBUtil first, and only then is initFromDB called with the same parameters, so it sees them. The
 * assertions cover upper and sub classes, ranges, levels, tokens, synonyms and name formatting.
 */
package fu.keys;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.Test;

import fu.util.DBUtil;

public class LSIClassCentreDBTest {
  /**
   * Columns follow the INSERT order: id, id_to, level, token, description, simplified, synonym1.
   * hotel_spa's 31100000 lies inside hotel's 31000000..31999999, which lies inside tourism's
   * 30000000..39999999. The level drops by one at each depth: 7, 6, 5.
   */
  private static final Object[][] ROWS = {
    {30000000, 39999999, 7, "tourism", "Tourismus", "Tourismus", null},
    {31000000, 31999999, 6, "hotel", "Hotel (Beherbergung)", "Hotel", "Gasthof"},
    {31100000, 31199999, 5, "hotel_spa", "Wellnesshotel", "Wellnesshotel", null},
    {32000000, 32999999, 6, "guest_house", "Pension", "Pension", null},
    {40000000, 49999999, 7, "landuse", "Landnutzung", "Landnutzung", null},
  };

  @Test
  public void treeIsReadFromTheTable() throws Exception {
    // the rows go in through a connection of their own, which keeps the in-memory database open
    String params = "h2:mem:lsi;INIT=RUNSCRIPT FROM 'classpath:fu/keys/lsiclasses.sql'";
    // Sets the parameters that getConnection then uses to open the database.
    DBUtil.parseDBparams(params);
    Connection conn = DBUtil.getConnection();
    PreparedStatement insert = conn.prepareStatement(
        "INSERT INTO lsiclasses (id, id_to, level, token, description, simplified, synonym1) VALUES (?, ?, ?, ?, ?, ?, ?)");
    // inserted out of order: the reader sorts by id
    for (int i = ROWS.length - 1; i >= 0; i--) {
      // Seven placeholders, one per column. A null synonym1 is bound as SQL NULL.
      for (int c = 0; c < 7; c++)
        insert.setObject(c + 1, ROWS[i][c]);
      insert.execute();
    }
    // Called only after all five rows are in, so the tree it builds is complete.
    LSIClassCentreDB.initFromDB(params);

    assertEquals(5, LSIClassCentreDB.allClasses().size());
    // tourism and landuse lie in no other row's range, so their upper class is 0.
    assertEquals(0, LSIClassCentreDB.upperClass("tourism"));
    assertEquals(30000000, LSIClassCentreDB.upperClass("hotel"));
    assertEquals(31000000, LSIClassCentreDB.upperClass(31100000));
    assertEquals(30000000, LSIClassCentreDB.upperClass("guest_house"));
    assertEquals(0, LSIClassCentreDB.upperClass("landuse"));
    // Only direct children are listed: hotel_spa sits under hotel, so it is not returned for
    // tourism.
    assertArrayEquals(new int[] {31000000, 32000000}, LSIClassCentreDB.subClasses(30000000));
    assertArrayEquals(new int[] {}, LSIClassCentreDB.subClasses(40000000));
    // The range is the pair id, id_to of the row.
    assertArrayEquals(new int[] {31000000, 31999999}, LSIClassCentreDB.lsiClassRange("hotel"));
    assertEquals(5, LSIClassCentreDB.lsiClassLevel("hotel_spa"));
    assertEquals("guest_house", LSIClassCentreDB.classToken(32000000));
    assertArrayEquals(new String[] {"Gasthof"}, LSIClassCentreDB.classSynonyms(31000000));
    // A row whose synonym1 is null gives an empty synonym array.
    assertArrayEquals(new String[] {}, LSIClassCentreDB.classSynonyms(32000000));
    // format1 quotes the name, and format2 appends the simplified class name in parentheses. With
    // an unknown id and no name, format2 gives "???".
    assertEquals("'Gasthof Post'", LSIClassCentreDB.format1(31000000, "Gasthof Post"));
    assertEquals("Linde (Pension)", LSIClassCentreDB.format2(32000000, "Linde"));
    assertEquals("???", LSIClassCentreDB.format2(99, null));
    // For an id that matches no row, %clazz becomes "#" followed by the id.
    assertEquals("#99 Linde", LSIClassCentreDB.format(99, "Linde", null, null, null, null, "%clazz %rname"));
    try {
      // An unknown token raises IllegalArgumentException rather than returning a marker value.
      LSIClassCentreDB.lsiClass("no_such_class");
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }
}
