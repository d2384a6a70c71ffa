/*
 * Checks that LRUCache drops its least recently used entries once full and keeps hit statistics,
 * and that a PersistentLRUCache written with persist is read back by a new instance opened on the
 * same file.
 */
package fu.obj;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LRUCacheTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void leastRecentlyUsedEntriesGo() {
    // Capacity 20, so the twenty puts fill it exactly.
    LRUCache<String, Integer> cache = new LRUCache<String, Integer>(20);
    for (int i = 0; i < 20; i++)
      cache.put("k" + i, i);
    assertEquals(0, (int)cache.get("k0"));
    assertTrue(cache.wasHit());
    // the full cache drops the three oldest: k1, k2, k3 (k0 was just used)
    cache.put("new", 99);
    // Each get counts as a hit or a miss, and wasHit reports the last one.
    assertNull(cache.get("k1"));
    assertFalse(cache.wasHit());
    assertNull(cache.get("k3"));
    assertEquals(4, (int)cache.get("k4"));
    assertEquals(0, (int)cache.get("k0"));
    assertEquals(99, (int)cache.get("new"));
    // Six gets in all: k0, k4, k0 and new hit, k1 and k3 miss, so the ratio is 4 / 6.
    assertEquals(4f / 6f, cache.hitRatio(), 1e-6);
  }

  @Test
  public void persistentCacheIsReloaded() throws Exception {
    String file = new File(tmp.getRoot(), "cache.bin").getPath();
    PersistentLRUCache<String, Integer> cache = new PersistentLRUCache<String, Integer>(file, 10);
    // A cache whose file does not exist yet starts empty.
    assertNull(cache.get("a"));
    cache.put("a", 1);
    cache.put("b", 2);
    // The entries reach the file only through persist. The second instance below reads them from
    // it.
    cache.persist();
    PersistentLRUCache<String, Integer> reloaded = new PersistentLRUCache<String, Integer>(file, 10);
    assertEquals(1, (int)reloaded.get("a"));
    assertEquals(2, (int)reloaded.get("b"));
    // Keys never put stay absent after reloading.
    assertNull(reloaded.get("c"));
  }
}
