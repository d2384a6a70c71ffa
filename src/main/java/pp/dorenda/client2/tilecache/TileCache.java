package pp.dorenda.client2.tilecache;

import fu.obj.LO;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import pp.dorenda.client2.core.Configuration;
import pp.dorenda.client2.core.MapUpdatedListener;
import pp.dorenda.client2.core.Tile;

/**
 * Static two-level tile cache; getTile always returns a tile, using placeholders while the real
 * one loads.
 */
public class TileCache {
    
    private static final int MAX_TILES=20;
    private static final float TILE_FACTOR=3;
    private static final long MAX_AGE_TO_RELOAD=30000; // in milliseconds
    private static final long MAX_LOADING_TIME=10000; // in milliseconds
    private static final long THREAD_CYCLE_TIME=12000; // in milliseconds
    private static final long PENDING_TIMEOUT=120000; // in milliseconds
    private static final Color BACKGROUND_COLOR=new Color(255, 255, 160);
    private static int effective_max_tiles=MAX_TILES;
    
    private static int max_disk_tiles=-1;
    
    private static InMemoryCache memoryCache=new InMemoryCache();
    private static DiskCache diskCache=null;
    private static ArrayList<MapUpdatedListener> mapMapUpdatedListener=new ArrayList<MapUpdatedListener>();
    private static BufferedImage backgroundBitmap=null; 
    
    
    private static long lastCycleTime=0;
    
    /**
     * Define the cache size 
     * 
     * @param sizeX Map size in x
     * @param sizeY Map size in y
     * @param tileSizeX Size of a tile in x
     * @param tileSizeY Size of a tile in y
     */
    public static void defineCacheSize(int sizeX, int sizeY, int tileSizeX, int tileSizeY) {
        // Compute the effective number of tiles
        int e_tiles=(
            ((int)Math.ceil(1.0*sizeX/tileSizeX)+1)*
            ((int)Math.ceil(1.0*sizeY/tileSizeY)+1));
        // A view needing more than MAX_TILES gets exactly that many; smaller views get three times
        // their need, capped at MAX_TILES.
        if (e_tiles>MAX_TILES) {
            effective_max_tiles=e_tiles;
        }
        else {
            effective_max_tiles=(int)(TILE_FACTOR*e_tiles);
            if (effective_max_tiles>MAX_TILES) effective_max_tiles=MAX_TILES; 
        }
    }
    
    
    
    /**
     * Define the disk cache
     * 
     * @param cacheDir The cache directory
     * @param max_disk_tiles The maximum number of tiles hold in the disk cache
     * @throws IOException IO-Error reading the cache directory 
     */
    public static void defineDiskCache(String cacheDir, int max_disk_tiles) throws IOException {
        // create the disk cache
        diskCache=new DiskCache(cacheDir);
        
        TileCache.max_disk_tiles=max_disk_tiles;
    }
    
    /**
     * Add a MapUpdatedListener
     * 
     * @param mapUpdateLietener The listener to add
     */
    public static void addMapUpdatedListener(MapUpdatedListener mapUpdateLietener) {
        TileCache.mapMapUpdatedListener.add(mapUpdateLietener);
    }
    
    /**
     * Inform all UpdateListeners
     */
    protected static void informUpdateListeners() {
        for (MapUpdatedListener l : mapMapUpdatedListener) {
            l.mapUpdated();
        }
    }
    
    /**
     * Get a tile from the cache or load it the an asynchron way
     * @param indexX The x index of the tile
     * @param indexY The y index of the tile
     * @param zoomIndex The zoom index
     * @param angleIndex The angle index
     * @param typeIndex The typeIndex of the tile
     * @return The tile
     */
    public synchronized static Tile getTile(
            int indexX, 
            int indexY, 
            int zoomIndex,
            int angleIndex,
            int typeIndex) {
        // Loading states seen here: 0 pending, 1 loaded; state 3 is never re-requested. Types: 0
        // exact, 1 substitute image, 2 plain background.
        long now=System.currentTimeMillis();
        
        // lookup the tile in the cache
        String hashcode=hashcode(indexX, indexY, zoomIndex, angleIndex, typeIndex);
        Tile tile=memoryCache.getTile(hashcode);
        if (tile==null) {
            // Start a background loading process
            requestTileInBackground(indexX, indexY, zoomIndex, angleIndex, typeIndex);
            // A missing tile is stored at once as a pending placeholder so repeated calls do not
            // queue the same request again.
            tile=getAlternativeTile(null, indexX, indexY, zoomIndex, angleIndex, typeIndex);
            tile.setLoadingState(0);
            tile.setLastStartLoadingMillis(now);
            memoryCache.putTile(hashcode, tile);
        }
        else if (tile.getType()!=0 && 
                tile.getLoadingState()!=3 &&
                now-tile.getLastViewedMillis()<MAX_AGE_TO_RELOAD &&
                now-tile.getLastStartLoadingMillis()>MAX_LOADING_TIME) {
            // Create a background load command
            requestTileInBackground(indexX, indexY, zoomIndex, angleIndex, typeIndex);
        }
        else if (tile.getType()==2) {
            // A background-only tile is rebuilt each time in case neighbouring tiles have arrived
            // since.
            tile=getAlternativeTile(tile, indexX, indexY, zoomIndex, angleIndex, typeIndex);
        }
        tile.setLastViewedMillis(System.currentTimeMillis());
        return tile;
    }

    /**
     * Try to build an alternative tile from other map types or neighbouring zoom levels
     * 
     * @param oldTile The tile to update, or <i>null</i> to create a new one
     */
    protected static Tile getAlternativeTile(
            Tile oldTile, 
            int indexX, 
            int indexY, 
            int zoomIndex, 
            int angleIndex, 
            int typeIndex) {
        Tile tile=oldTile;

        // Try standard alternate map type
        if (Configuration.getTypes().length>1) {
            for (int type=0; type<Configuration.getTypes().length; type++) {
                if (type!=typeIndex) {
                    String hashCode=hashcode(indexX, indexY, zoomIndex, angleIndex, type);
                    Tile alternate=memoryCache.getTile(hashCode);
                    if (alternate!=null) {
                        if (tile==null) {
                            tile=new Tile(indexX, indexY, zoomIndex, angleIndex, typeIndex, alternate.getImage());
                        }
                        else{
                            tile.setImage(alternate.getImage());
                        }
                        tile.setType(1);
                        return tile;
                    }
                }
            }
        }
        
        int tileX=Configuration.getTileSizePixelX();
        int tileY=Configuration.getTileSizePixelY();
        
        // take the center point of the tile as base point
        int target[]=Configuration.getProjection(zoomIndex, angleIndex).pixel2geo(
                indexX*tileX+tileX/2, 
                indexY*tileY+tileY/2);
        
        // Next, tries the zoom level below and then above; z=-1 is checked first.
        for (int z=-1; z<=1; z+=2) {
            float zooms[][]=Configuration.getZooms();
            if (zoomIndex+z>=0 && zoomIndex+z<zooms.length) {
                // search other zoom level
                float zoomX=zooms[zoomIndex][0]/zooms[zoomIndex+z][0];
                float zoomY=zooms[zoomIndex][1]/zooms[zoomIndex+z][1];
                
                int origin[]=Configuration.indexRange(
                        target[0], 
                        target[1], 
                        tileX/zoomX, 
                        tileY/zoomY, 
                        zoomIndex+z, 
                        angleIndex);

                int xIndex=origin[0];
                int yIndex=origin[1];
                int sx0=origin[2];
                int sx1=origin[3];
                int sy0=origin[4];
                int sy1=origin[5];
                int x0=origin[6];
                int y0=origin[7];
                
                boolean found=false;
                // Only builds the composite if at least one exact tile exists in the range; the
                // break only leaves the inner loop, the outer loop stops on found.
                for (int x=sx0; x<=sx1 && !found; x++) {
                    for (int y=sy0; y<=sy1; y++) {
                        String hashCode=hashcode(xIndex+x, yIndex+y, zoomIndex+z, angleIndex, typeIndex);
                        Tile alternate=memoryCache.getTile(hashCode);
                        if (alternate!=null && alternate.getType()==0) {
                            found=true;
                            break;
                        }
                    }
                }
                
                if (found) {
                    // create a tile
                    BufferedImage image=new BufferedImage(tileX, tileY, BufferedImage.TYPE_USHORT_565_RGB);
                    Graphics2D g=image.createGraphics();
                    
                    // load tile
                    for (int x=sx0; x<=sx1; x++) {
                        for (int y=sy0; y<=sy1; y++) {
                                String hashCode=hashcode(xIndex+x, yIndex+y, zoomIndex+z, angleIndex, typeIndex);
                                Tile alternate=memoryCache.getTile(hashCode);
                                BufferedImage img=null;
                                if (alternate!=null) {
                                    img=alternate.getImage();
                                }
                                else{
                                    // replace missing tile with background image
                                    img=getBackgroundImage();
                                }
                                
                                // add the tile bitmap to the map
                                g.drawImage(img, 
                                    Math.round((x0+tileX*x)*zoomX), 
                                    Math.round((y0+tileY*y)*zoomY), 
                                    Math.round((x0+tileX*(x+1))*zoomX), 
                                    Math.round((y0+tileY*(y+1))*zoomY),
                                    0,
                                    0, 
                                    tileX, 
                                    tileY, 
                                    null);
                        } // for y
                    } // for x
                    
                    if (tile==null) {
                        tile=new Tile(indexX, indexY, zoomIndex, angleIndex, typeIndex, image);
                    }
                    else {
                        tile.setImage(image);
                    }
                    
                    tile.setType(1);
                    return tile;
                } // if found
                
            }  // if in range
        }  // for -1, +1
        
        // use the background bitmap
        BufferedImage image=getBackgroundImage();
        
        // create the tile
        if (tile==null) {
            tile=new Tile(
                indexX, 
                indexY, 
                zoomIndex, 
                angleIndex, 
                typeIndex, 
                image);
        }
        else {
            tile.setImage(image);
        }
        tile.setType(2);
        
        return tile;
    }
    
    /**
     * Create the background bitmap used in missing tiles
     */
    private static BufferedImage getBackgroundImage() {
        // Created once and shared by every placeholder tile, so it must not be drawn on.
        if (TileCache.backgroundBitmap==null) {
            int tileX=Configuration.getTileSizePixelX();
            int tileY=Configuration.getTileSizePixelY();
            BufferedImage img=new BufferedImage(tileX, tileY, BufferedImage.TYPE_USHORT_565_RGB);
            Graphics2D g=img.createGraphics();
            g.setColor(BACKGROUND_COLOR);
            g.fillRect(0, 0, tileX, tileY);
            TileCache.backgroundBitmap=img;
        }
        
        return TileCache.backgroundBitmap;
    }
    
    
    /**
     * Create a hashcode value for the memory cache
     * 
     * @param indexX Index in x direction
     * @param indexY Index in y direction
     * @param zoomIndex Index of the zoom level
     * @param angleIndex Index of the angle
     * @param typeIndex Index of the map type
     * @return The generated hash code
     */
    private static String hashcode(
            int indexX, 
            int indexY,
            int zoomIndex,
            int angleIndex,
            int typeIndex) {
        
        // E.g. tile (3,4) zoom 2 angle 0 type 1 gives "3#4#2#0#1"; the separator keeps e.g. 1,23
        // and 12,3 apart.
        String r=""+indexX+"#"+indexY+"#"+zoomIndex+"#"+angleIndex+"#"+typeIndex;
        return r;
    }
    
    /**
     * Do a load request for a map tile
     * 
     * @param indexX Index in x direction
     * @param indexY Index in y direction
     * @param zoomIndex Index of the zoom level
     * @param angleIndex Index of the angle
     * @param typeIndex Index of the map type
     */
    private static void requestTileInBackground(
            int indexX, 
            int indexY,
            int zoomIndex,
            int angleIndex,
            int typeIndex) {

        BackgroundLoader.addLoadCommand(indexX, indexY, zoomIndex, angleIndex, typeIndex);
    }

    /**
     * Remove a pending load request. This is only done if the tile loading has
     * been started but not finished.
     * This method will be called by the BackgroundLoader, if a pending request has
     * been dropped from its queue
     * 
     * @param indexX Index in x direction
     * @param indexY Index in y direction
     * @param zoomIndex Index of the zoom level
     * @param angleIndex Index of the angle
     * @param typeIndex Index of the map type
     */
    protected static void removePending(
            int indexX, 
            int indexY,
            int zoomIndex,
            int angleIndex,
            int typeIndex) {
        
        String hashCode=hashcode(indexX, indexY, zoomIndex, angleIndex, typeIndex);
        Tile tile=memoryCache.getTile(hashCode);
        // Only pending placeholders are dropped; loaded or substitute tiles stay.
        if (tile!=null && tile.getLoadingState()==0) {
            // remove only if the tile has a pending load request
            memoryCache.removeTile(hashCode);
        }
    }

    /**
     * Remove all tile cache entries which are in loading state for a longer time
     */
    private static void removeOldPending() {
        long now=System.currentTimeMillis();
        Iterator<String> it=memoryCache.getHashCodes();
        while (it.hasNext()){
            String hashCode=it.next();
            Tile tile=memoryCache.getTile(hashCode);
            // Pending entries older than 2 minutes are dropped so their next getTile queues a
            // fresh request.
            if (tile.getLoadingState()==0 
                && now-tile.getLastStartLoadingMillis()>PENDING_TIMEOUT) {
                // remove only if the tile has a pending load request for a long time
                memoryCache.removeTile(hashCode);
            }
        }
    }
    
    
    
    /**
     * Add a tile to the cache
     * 
     * @param t The new tile to add to the cache
     */
    protected static synchronized void addTile(Tile t) {
        String hashCode=hashcode(t.getIndexX(), t.getIndexY(), t.getZoomIndex(), t.getAngleIndex(), t.getTypeIndex());
        
        // Do not increase cache size
        memoryCache.putTile(hashCode, t);
        while (memoryCache.numberOfEntries()>effective_max_tiles) {
            String hashCode2=null;
            Tile t2=null;
            long oldest=Long.MAX_VALUE;
            
            // Calculate least recently used item
            for (Map.Entry<String, Tile> e2 : memoryCache.getEntries()) {
                String h=e2.getKey();
                Tile v=e2.getValue();
                long now=v.getLastViewedMillis();
                // Strict less-than keeps the first of equally old entries.
                if (now<oldest) {
                    oldest=now;
                    hashCode2=h;
                    t2=v;
                }
            }
            
            // Delete the selected tile
            memoryCache.removeTile(hashCode2);
        }
        
        // Store the new tile on disk
        if (diskCache!=null && t.getLoadingState()==1) {
            diskCache.putTile(hashCode, t);
            // Evicts by oldest disk access time until within max_disk_tiles.
            while (diskCache.numberOfEntries()>max_disk_tiles) {
                String hashCode2=null;
                long oldest=Long.MAX_VALUE;
                
                // Calculate least recently used item
                for (Map.Entry<String, LO<File>> e2 : diskCache.getEntries()) {
                    String h=e2.getKey();
                    LO<File> v=e2.getValue();
                    long now=v.l;
                    if (now<oldest) {
                        oldest=now;
                        hashCode2=h;
                    }
                }
                
                // Delete the selected tile
                diskCache.removeTile(hashCode2);
            }
        }
    }

    /**
     * Conditionally start the thread to reload the required tiles
     */
    protected static void conditionallyStartReloadThread() {
        // Starts a new reload thread only if none has marked a cycle for 24 s, that is two cycle
        // times.
        if (System.currentTimeMillis()-lastCycleTime>2*THREAD_CYCLE_TIME) {
            lastCycleTime=System.currentTimeMillis();
            // Start the thread to reload visible but not exact tiles
            new Thread(new Runnable() {
                @Override
                public void run() {
                    TileCache.run();
                }
            }).start();
        }
    }
    
    /**
     * This method runs in an own thread. Is tries to reload the required tiles 
     * in cyclic time intervals
     */
    public static void run() {
        for (;;) {
            try {
                Thread.sleep(THREAD_CYCLE_TIME);
            }
            catch (Exception x) {
            }
            // Updated every cycle, which keeps conditionallyStartReloadThread from starting
            // another thread while this one runs.
            lastCycleTime=System.currentTimeMillis();
            // Locks the same monitor as getTile and addTile so the cache does not change during
            // the scan.
            synchronized (TileCache.class) {
                // Remove tile cache entries which are in loading state for a long time
                removeOldPending();
                for (Map.Entry<String, Tile> e : memoryCache.getEntries()) {
                    Tile t=e.getValue();
                    if (t.getType()!=0 && 
                        t.getLoadingState()!=3 && 
                        lastCycleTime-t.getLastViewedMillis()<MAX_AGE_TO_RELOAD &&
                        lastCycleTime-t.getLastStartLoadingMillis()>MAX_LOADING_TIME) {
                        requestTileInBackground(
                            t.getIndexX(), 
                            t.getIndexY(), 
                            t.getZoomIndex(), 
                            t.getAngleIndex(), 
                            t.getTypeIndex());
                    }
                }
            }
        }
    }

    /**
     * Get a tile from the disk cache
     * @param indexX The tiles x-index
     * @param indexY The tiles y-index
     * @param zoomIndex The tiles zoom-index
     * @param angleIndex The tiles angle-index
     * @param typeIndex The tiles type-index
     * @return The restored tile object, or <i>null</i> if there is no cache file with the given hashcode
     */
    public static Tile getTileFromDiskCache(
            int indexX, 
            int indexY, 
            int zoomIndex,
            int angleIndex,
            int typeIndex) {
        // With no disk cache defined every lookup is a miss.
        if (diskCache==null) return null;
        String hashCode=hashcode(indexX, indexY, zoomIndex, angleIndex, typeIndex);
        return diskCache.getTile(hashCode, indexX, indexY, zoomIndex, angleIndex, typeIndex);
    }
}
