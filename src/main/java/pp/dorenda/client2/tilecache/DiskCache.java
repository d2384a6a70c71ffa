package pp.dorenda.client2.tilecache;

import fu.obj.LO;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import pp.dorenda.client2.core.Tile;

/**
 * Disk cache of PNG tile files named <hash>.dca, each paired with a last-access time used for LRU
 * eviction.
 */
public class DiskCache  {
    private static final String FILE_SUFFIX=".dca";

    private ConcurrentHashMap<String, LO<File>> cacheFiles=null;
    private String cacheDir=null;
    
    /**
     * Create a new cache object
     */
    public DiskCache(String cacheDir) throws IOException {
        // Store the directory parameter
        this.cacheDir=cacheDir;
        
        // Create the in memory cache object
        cacheFiles=new ConcurrentHashMap<String, LO<File>>();

        // check for the cache directory
        File dir=new File(cacheDir);
        if (!dir.exists()) throw new IOException("Cache directory '"+cacheDir+"' does not exist");
        if (!dir.isDirectory()) throw new IOException("Cache directory '"+cacheDir+"' is not a directory");
        
        // read the files of the cache directory
        File entries[]=dir.listFiles();
        // Store the file information with the current time
        long now=System.currentTimeMillis();
        for (File e: entries) {
            String name=e.getName();
            if (!e.isDirectory() && name.endsWith(FILE_SUFFIX)) {
                // The file name without the suffix is the cache key.
                String hash=name.substring(0, name.length()-FILE_SUFFIX.length());
                cacheFiles.put(hash, new LO<File>(now, e));
            }
        }
    }
    
    /**
     * Get a file from the cache with the given hashcode. The tiles indexes are needed to create the object 
     * @param hashCode The hashcode
     * @param indexX The tiles x-index
     * @param indexY The tiles y-index
     * @param zoomIndex The tiles zoom-index
     * @param angleIndex The tiles angle-index
     * @param typeIndex The tiles type-index
     * @return The restored tile object, or <i>null</i> if there is no cache file with the given hashcode
     */
    public synchronized  Tile getTile(
            String hashCode,
            int indexX, 
            int indexY, 
            int zoomIndex, 
            int angleIndex,
            int typeIndex) {
        // Check, if the file is in disk cache
        LO<File> file=cacheFiles.get(hashCode);
        if (file==null) return null;
        
        // update time stamp
        file.l=System.currentTimeMillis();
        
        // Load the image file
        // The stream is closed also when the read fails.
        try (FileInputStream fis=new FileInputStream(file.obj)) {
            // read the image
            BufferedImage img=ImageIO.read(fis);
            
            // close the stream
            fis.close();
            
            // create the tile object
            Tile r=new Tile(indexX, indexY, zoomIndex, angleIndex, typeIndex, img);
            
            // return it
            return r;
        }
        catch (Exception ex) {
            // Any read failure is treated the same as a cache miss.
            return null;
        }
    }
    
    /**
     * Store a file in the cache
     * @param hashCode The hashcode
     * @param tile The tile to store in the cache
     */
    public void putTile(String hashCode, Tile tile) {
        // don't store an already existing tile
        if (cacheFiles.get(hashCode)!=null) return;
        
        File file=new File(cacheDir+File.separator+hashCode+FILE_SUFFIX);
        try {
            // The file is registered only after the write succeeds; a failed write leaves no
            // entry.
            ImageIO.write(tile.getImage(), "PNG", file);
            
            // Add the existing file to the cache files  
            cacheFiles.put(hashCode, new LO<File>(System.currentTimeMillis(), file));
        }
        catch (Exception ex) {
        }
    }
    
    /**
     * Remove a file from the cache specified by the given hashcode
     * @param hashCode The hashcode to specify the cache file
     */
    public void removeTile(String hashCode) {
        // Check, if the file is in disk cache
        LO<File> file=cacheFiles.get(hashCode);
        if (file==null) return;
        
        // remove from memory cache
        cacheFiles.remove(hashCode);
        
        // delete the file
        if (!file.obj.delete()) {
        }
    }
    
    /**
     * Returns an iterator with the hashes of the all files of the cache 
     * @return An iterator with all hashes
     */
    public Iterator<String> getHashCodes() {
        // The view is live; removals while iterating do not throw, as with any ConcurrentHashMap.
        return cacheFiles.keySet().iterator();
    }
    
    /**
     * Get the current number of entries
     * @return the current number of entries
     */
    public int numberOfEntries() {
        return cacheFiles.size();
    }
    
    /**
     * Get the entries of the cache
     * @return The cache entries
     */
    public Set<Map.Entry<String, LO<File>>> getEntries() {
        return cacheFiles.entrySet();
    }
}
