package pp.dorenda.client2.tilecache;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import pp.dorenda.client2.core.Tile;

/**
 * Unbounded map of tiles by hash key; TileCache enforces the size limit.
 */
public class InMemoryCache {
    private ConcurrentHashMap<String, Tile> cache=null;
    
    /**
     * Create a new cache object
     */
    public InMemoryCache() {
        cache=new ConcurrentHashMap<String, Tile>();
    }
    
    /**
     * Get a tile from the cache with the given hashcode
     * 
     * @param hashCode The hashcode
     * @return The tile object, or <i>null</i> if there is no tile with the given hashcode
     */
    public Tile getTile(String hashCode) {
        return cache.get(hashCode);
    }
    
    /**
     * Store a tile in the cache
     * @param hashCode The hashcode
     * @param tile The tile to store in the cache
     */
    public void putTile(String hashCode, Tile tile) {
        cache.put(hashCode, tile);
    }
    
    /**
     * Remove a tile from the cache specified by the given hashcode
     * @param hashCode The hashcode to specify the tile
     */
    public void removeTile(String hashCode) {
        cache.remove(hashCode);
    }
    
    /**
     * Returns an iterator with the hashes of the all tiles of the cache 
     * @return An iterator with all hashes
     */
    public Iterator<String> getHashCodes() {
        return cache.keySet().iterator();
    }
    
    /**
     * Get the current number of entries
     * @return the current number of entries
     */
    public int numberOfEntries() {
        return cache.size();
    }
    
    /**
     * Get the entries of the cache
     * @return The cache entries
     */
    public Set<Map.Entry<String, Tile>> getEntries() {
        // Live view of the map, used by TileCache to pick the least recently viewed tile.
        return cache.entrySet();
    }
}
