package fu.obj;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * HOWTO create a least recently used cache in 50 lines of code.
 *
 * <p/>
 * LRU-Cache, basic idea - java.util.Hashtable holds IO objects that have an
 * integer property i that represents the logical time stamp the object was last
 * accessed. The cache is of fixed maximal size.
 *
 * <p/>
 * <b>get(key):</b> searches for a key in the Hashtable and touches it (updates
 * the integer time and returns the value) - <b>put(key,value):</b> tests if the
 * size of the Hashtabe is maximum and removes roughly a tenth of the entries,
 * those with the smallest integer values in the Hashtable (oldest time). be
 * greedy for optimization!
 *
 *
 */
public class LRUCache<T_KEY, T_VALUE> {

    /**
     * Each value is wrapped with the logical time of its last put or get; lower means older.
     */
    private Hashtable<T_KEY, IO<T_VALUE>> cache = new Hashtable<T_KEY, IO<T_VALUE>>();
    private int maxSize = -1;
    private int smallestSize = -1;
    private int logicalWatch = 0;
    private boolean hit = false;

    private long cntGet = 0;
    private long cntHit = 0;

    public LRUCache(int maxSize) {
        this.maxSize = maxSize;
        // Eviction batch size: maxSize 100 gives 11 oldest entries dropped per full put, maxSize 5
        // gives 1.
        smallestSize = maxSize / 10 + 1;
    }

    public synchronized void put(T_KEY key, T_VALUE value) {
        // Eviction runs before insertion, so a put of an existing key on a full cache still
        // evicts.
        if (cache.size() >= maxSize) //if the Cache is full
        {
            synchronized (this) {
                //get the remove set
                SmallestN<IO<T_KEY>> smallest = new SmallestN<IO<T_KEY>>(smallestSize);
                Enumeration<T_KEY> enumeration = cache.keys();
                while (enumeration.hasMoreElements()) {
                    T_KEY cachedKey = enumeration.nextElement();
                    IO<T_VALUE> io = cache.get(cachedKey);
                    smallest.add(new IO<T_KEY>(io.i, cachedKey));
                }
                ArrayList<IO<T_KEY>> ios = smallest.getSmallestN();
                for (IO<T_KEY> io : ios) {
                    cache.remove(io.obj);
                }
            }
        }
        // Every put takes a fresh timestamp, so reinserting a key marks it most recent.
        cache.put(key, new IO<T_VALUE>(logicalWatch++, value));
    }

    public synchronized T_VALUE get(T_KEY key) {
        cntGet++;
        IO<T_VALUE> io = cache.get(key);
        if (io == null) {
            hit = false;
            return null;
        } else {
            // A hit refreshes the timestamp; logicalWatch is an int and only ever increases.
            io.i = logicalWatch++;
            hit = true;
            cntHit++;
            return io.obj;
        }
    }

    protected Enumeration<T_KEY> cachedKeys() {
        return cache.keys();
    }

    /**
     * Reflects only the most recent get call on this cache.
     */
    public boolean wasHit() {
        return hit;
    }

    public float hitRatio() {
        // Before any get, cntGet is 0 and this yields NaN.
        return (1.0f * cntHit) / cntGet;
    }
}
