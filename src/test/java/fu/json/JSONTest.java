/*
 * Tests a streaming JSON reader and writer. readAll takes the top-level key/value objects from
 * ReadJSON until it returns null. The tests check which Java type each kind of value becomes, that
 * text from WriteJSON, with and without outer braces, reads back to the same values, and that
 * malformed text raises JSONException.
 */
package fu.json;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;

public class JSONTest {
  /**
   * Collects every object that nextObject yields, with null marking the end of the text, so "{}"
   * gives an empty list.
   */
  private static ArrayList<JSONObject> readAll(String text) throws JSONException {
    ReadJSON r = new ReadJSON(text);
    ArrayList<JSONObject> all = new ArrayList<JSONObject>();
    JSONObject o;
    while ((o = r.nextObject()) != null)
      all.add(o);
    return all;
  }

  @Test
  public void readsEveryValueKind() throws JSONException {
    // The text holds twelve top-level keys, so twelve objects come back. A nested object arrives
    // as a JSONObject[], and an array arrives as a typed String, long, double or boolean array.
    ArrayList<JSONObject> all = readAll("{ \"s\" : \"a \\\"q\\\" \\\\ b\", \"l\": -12, \"d\": 2.5e1, \"t\": true, \"f\":false,"
        + " \"o\": {\"x\": 1, \"y\": {\"z\": \"deep\"}}, \"sa\": [\"u\", \"v\"], \"la\": [1, 2], \"da\": [1, 2.5],"
        + " \"ba\": [true, false], \"ea\": [ ], \"eo\": { } }");
    assertEquals(12, all.size());
    assertEquals("s", all.get(0).getKey());
    // The escapes \" and \\ are decoded to a plain quote and backslash.
    assertEquals("a \"q\" \\ b", all.get(0).value);
    assertEquals(-12L, all.get(1).getLongValue());
    // An integer value can also be read as a double: -12 gives -12.0.
    assertEquals(-12.0, all.get(1).getDoubleValue(), 0);
    // The exponent form 2.5e1 is read as 25.0.
    assertEquals(25.0, all.get(2).getDoubleValue(), 0);
    assertEquals(Boolean.TRUE, all.get(3).value);
    assertEquals(Boolean.FALSE, all.get(4).value);
    JSONObject[] nested = (JSONObject[])all.get(5).value;
    assertEquals(2, nested.length);
    assertEquals(1L, nested[0].getLongValue());
    assertEquals("deep", ((JSONObject[])nested[1].value)[0].value);
    assertArrayEquals(new String[] {"u", "v"}, (String[])all.get(6).value);
    assertArrayEquals(new long[] {1, 2}, (long[])all.get(7).value);
    // An array mixing 1 and 2.5 becomes a double[], not a long[].
    assertArrayEquals(new double[] {1, 2.5}, (double[])all.get(8).value, 0);
    assertArrayEquals(new boolean[] {true, false}, (boolean[])all.get(9).value);
    // The empty array [ ] is expected as an empty long[].
    assertArrayEquals(new long[0], (long[])all.get(10).value);
    assertEquals(0, ((JSONObject[])all.get(11).value).length);
    assertTrue(readAll("{}").isEmpty());
  }

  @Test
  public void writtenTextIsReadBack() throws JSONException {
    // Each pass runs the same writes through both constructors. Only the pass with outer false
    // uses the no-argument one.
    for (boolean outer : new boolean[] {true, false}) {
      WriteJSON w = outer ? new WriteJSON(true, true, true) : new WriteJSON();
      w.writeString("name", "x\"y\n\tz");
      w.startObject("pos");
      w.writeDouble("lat", 49.5);
      w.writeLong("zoom", 3);
      w.closeObject();
      w.writeBoolean("ok", true);
      w.writeLongArray("ids", new long[] {7, 8});
      w.writeDoubleArray("ds", new double[] {0.5});
      w.writeStringArray("ss", new String[] {"a"});
      w.writeBooleanArray("bs", new boolean[] {false});
      // without outer braces the reader ends at the end of the text
      ArrayList<JSONObject> all = readAll(w.getResult());
      // The default writer's output must contain no character below a space, so the newline and
      // tab inside the string value have to come out escaped.
      if (!outer)
        assertFalse(w.getResult(), w.getResult().chars().anyMatch(c -> c < ' '));
      // Seven top-level keys are written; pos counts as one, with its two members nested inside.
      assertEquals(7, all.size());
      assertEquals("x\"y\n\tz", all.get(0).value);
      JSONObject[] pos = (JSONObject[])all.get(1).value;
      assertEquals(49.5, pos[0].getDoubleValue(), 0);
      assertEquals(3L, pos[1].getLongValue());
      assertEquals(Boolean.TRUE, all.get(2).value);
      assertArrayEquals(new long[] {7, 8}, (long[])all.get(3).value);
      assertArrayEquals(new double[] {0.5}, (double[])all.get(4).value, 0);
      assertArrayEquals(new boolean[] {false}, (boolean[])all.get(6).value);
    }
  }

  @Test
  public void badTextIsRefused() {
    // The reader must refuse a null value, the \n escape, an array mixing a number and a string, a
    // missing colon, an unterminated string and text that ends after a key.
    for (String bad : new String[] {"{\"a\": null}", "{\"a\": \"\\n\"}", "{\"a\": [1, \"x\"]}", "{\"a\" 1}", "{\"a\": \"open", "{\"a\""})
      try {
        readAll(bad);
        fail(bad);
      } catch (JSONException expected) {
      }
    try {
      // JSON has no literal for NaN, so the writer rejects it with IllegalArgumentException.
      new WriteJSON().writeDouble("x", Double.NaN);
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }
}
