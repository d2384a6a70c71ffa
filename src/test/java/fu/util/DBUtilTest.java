/*
 * Tests the database helper end to end on an in-memory H2 database. It parses two connection
 * settings, opens the default one, fills a small table and checks the WHERE fragments built from
 * lists, arrays and intervals by counting the rows they match. It also checks text shortening, and
 * that opening the second setting fails when nothing answers on its port. Settings are parsed
 * before dbName and getConnection read them.
 */
package fu.util;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class DBUtilTest {
  @Test
  public void connectsAndBuildsListConditions() throws Exception {
    // Without an index this fills the default setting, which dbName() and getConnection() read
    // below.
    DBUtil.parseDBparams("h2:mem:first");
    int closed;
    // Port 0 lets the system pick a free port; closing the socket at once leaves a port where
    // nothing listens.
    try (ServerSocket s = new ServerSocket(0)) {
      closed = s.getLocalPort();
    }
    // Stored as setting 1, apart from the default; the fields are split at slashes.
    DBUtil.parseDBparams("localhost/" + closed + "/alice/s3cret/maps/2024", 1);
    assertEquals("first", DBUtil.dbName());
    // The name keeps everything after the fourth slash, slashes included.
    assertEquals("maps/2024", DBUtil.dbName(1));
    Connection conn = DBUtil.getConnection();
    conn.createStatement().execute("CREATE TABLE t (id INT, name VARCHAR(20))");
    PreparedStatement insert = conn.prepareStatement("INSERT INTO t VALUES (?, ?)");
    // Ids 1, 2, 3 and 7; the second name holds an apostrophe, which the string fragments must
    // escape for the query to run and match.
    Object[][] rows = {{1, "a"}, {2, "O'Hara"}, {3, "c"}, {7, "d"}};
    for (Object[] row : rows) {
      insert.setObject(1, row[0]);
      insert.setObject(2, row[1]);
      insert.execute();
    }
    ArrayList<Integer> ids = new ArrayList<Integer>(Arrays.asList(1, 3));
    assertEquals(2, count(conn, DBUtil.sqlFromList("id", ids)));
    assertEquals(2, count(conn, DBUtil.sqlFromStringArray("name", new String[] {"O'Hara", "d"})));
    // Only c exists, so x adds nothing: 1 row.
    assertEquals(1, count(conn, DBUtil.sqlFromStringList("name", new ArrayList<String>(Arrays.asList("c", "x")))));
    ArrayList<int[]> intervals = new ArrayList<int[]>();
    intervals.add(new int[] {2, 3});
    intervals.add(new int[] {6, 9});
    // Both ends count: [2,3] takes ids 2 and 3, [6,9] takes 7, giving 3.
    assertEquals(3, count(conn, DBUtil.sqlFromIntervals("id", intervals)));
    try {
      // An empty list is rejected, not turned into a condition.
      DBUtil.sqlFromList("id", new ArrayList<Integer>());
      fail();
    } catch (IllegalArgumentException expected) {
    }
    // Cut to 9 characters including the three dots: 6 kept plus 3.
    assertEquals("A long...", DBUtil.limitVarchar("A long text here", 9, false));
    // Text within the limit comes back unchanged.
    assertEquals("short", DBUtil.limitVarchar("short", 9, true));
    // the PostgreSQL set is parsed but nothing listens there
    try {
      DBUtil.getConnection(1);
      fail();
    } catch (java.sql.SQLException expected) {
    }
  }

  private static int count(Connection conn, String where) throws Exception {
    // The fragment is pasted after WHERE as it is, so each one must be a complete condition.
    ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM t WHERE " + where);
    rs.next();
    return rs.getInt(1);
  }
}
