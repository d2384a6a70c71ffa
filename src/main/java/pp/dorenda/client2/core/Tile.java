/*
 * Holds one map tile, keyed by grid position, zoom, angle and type index, together with its image,
 * whether it is good, bad or background, its loading state, and the times it was last viewed and
 * last started loading. The two constructors create either a good tile with an image or a bad tile
 * with failure text. All other state is set later by callers through the setters.
 */
package pp.dorenda.client2.core;

import java.awt.image.BufferedImage;

/**
 * A map tile identified by its grid index, zoom, angle and type index,
 * holding its image (if any) and its loading state.
 */
public class Tile
{
    /**
     * Values for the type field; the constructors only set good or bad, and background can be set
     * only through setType.
     */
    public static final int TYPE_GOOD_TILE = 0, TYPE_BAD_TILE = 1, TYPE_BACKGROUND = 2;
    /**
     * Values for loadingstate; -1 means no state has been set yet.
     */
    public static final int LOADING_PENDING = 0, LOADING_SUCCESSFULL = 1, LOADING_TEMPFAILED = 2, LOADING_FINALLYFAILED = 3;
    private int type = -1;
    private long lastViewedMillis = 0;
    private long lastStartLoadingMillis = 0;
    private int loadingstate = -1;
    private String failinfo = "";
    /**
     * The value -1 is never kept by either constructor, since both copy in all five indexes.
     */
    private int indexX = -1, indexY = -1, zoomIndex = -1, angleIndex = -1, typeIndex = -1;
    private BufferedImage image = null;
    
    /**
     * Creates a new good Tile, which has an image
     */
    public Tile(int indexX, int indexY, int zoomIndex, int angleIndex, int typeIndex, BufferedImage image)
    {
       this.indexX = indexX;
       this.indexY = indexY;
       this.zoomIndex = zoomIndex;
       this.angleIndex = angleIndex;
       this.typeIndex = typeIndex;
       this.image = image;
       // The loading state stays at -1 here; a caller must set it if it needs one.
       this.type = TYPE_GOOD_TILE;
    }
    
    /**
     * Creates a new instance of Tile. Bad Tiles have a loadingstate
     * of either TEMPFAILED or FINALLYFAILED
     */
    public Tile(int indexX, int indexY, int zoomIndex, int angleIndex, int typeIndex, String failinfo, boolean finallyfailed)
    {
       this.indexX = indexX;
       this.indexY = indexY;
       this.zoomIndex = zoomIndex;
       this.angleIndex = angleIndex;
       this.typeIndex = typeIndex;
       image = null;
       this.type = TYPE_BAD_TILE;
       this.failinfo = failinfo;
       // A temporary failure and a final failure differ only in this state; the type is bad in
       // both cases.
       if (finallyfailed) this.loadingstate = LOADING_FINALLYFAILED;
       else this.loadingstate = LOADING_TEMPFAILED;
    }

   public int getIndexX() {return indexX;}   
   public int getIndexY() {return indexY;}
   public int getZoomIndex() {return zoomIndex;}
   public int getAngleIndex() {return angleIndex;}
   public int getTypeIndex() {return typeIndex;}
   public BufferedImage getImage() {return image;}
   public void setImage(BufferedImage image) {this.image = image;}
   /**
    * This looks only at the image, so it can be false for a tile whose type is good if its image
    * was null.
    */
   public boolean hasImage() {return image != null;}
   public int getType() {return type;}
   public void setType(int type) {this.type = type;}
   public int getLoadingState() {return loadingstate;}
   public void setLoadingState(int newloadingstate) {loadingstate= newloadingstate;}
   public long getLastViewedMillis() {return lastViewedMillis;}
   public void setLastViewedMillis(long viewedWhen) {lastViewedMillis = viewedWhen;}
   public long getLastStartLoadingMillis() {return lastStartLoadingMillis;}
   public void setLastStartLoadingMillis(long startLoadingWhen) {lastStartLoadingMillis = startLoadingWhen;}
   public String getFailInfo() {return failinfo;}
   public void setFailInfo(String failinfo) {this.failinfo = failinfo;}
}
