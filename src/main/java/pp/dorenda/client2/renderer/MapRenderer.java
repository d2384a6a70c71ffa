package pp.dorenda.client2.renderer;

import java.awt.Graphics2D;
import java.awt.Image;

import pp.dorenda.client2.core.Configuration;
import pp.dorenda.client2.tilecache.TileCache;

/**
 * An instance of this class is responsible to paint map tiles to a given
 * size of view port.
 * 
 * 
 */

public class MapRenderer {

    /**
     * Both are set by the only constructor and never change, so one renderer serves one view size.
     */
    private int viewSizePixelX = -1;
    private int viewSizePixelY = -1;

    /**
     * Construct an instance which must later be used to draw tiles in the
     * given size.
     */
    public MapRenderer(int viewSizePixelX, int viewSizePixelY) {
        this.viewSizePixelX = viewSizePixelX;
        this.viewSizePixelY = viewSizePixelY;
    }

    /**
     * Paint tiles to the previously given view port. The tiles are painted
     * according to the given parameters. The parameters centerX, centerY, zoom
     * and angle must exactly match the corresponding parameters of the
     * underlying projection.
     */
    public void draw(Graphics2D g, int centerX, int centerY,
            int zoomIndex, float angle, int type) {

        int tileSizePixelX = Configuration.getTileSizePixelX();
        int tileSizePixelY = Configuration.getTileSizePixelY();
        // Tiles are fetched per angle index, not per raw angle. The angle must therefore be the
        // one the projection uses, or the tiles will not line up with overlays.
        int angleIdx = Configuration.angle2angleIndex(angle);
        int[] indexes = Configuration.indexRange(centerX, centerY,
                viewSizePixelX, viewSizePixelY, zoomIndex, angleIdx);
        int idx0 = indexes[0]; /* tile index in x dir of upper left tile */
        int idy0 = indexes[1]; /* same for y dir */
        int dix0 = indexes[2]; /* index being 0 at window left */
        int dix1 = indexes[3]; /* index being 0 at window left - without overhang */
        int diy0 = indexes[4]; /* index being 0 at window bottom */
        int diy1 = indexes[5]; /* index being 0 at window bottom - without overhang */
        int baseX = indexes[6]; /* pixel index of first tile in x dir (<0) */
        int baseY = indexes[7]; /* pixel index of first tile in y dir (<0)*/

        // Both bounds are inclusive. Tile (dx, dy) is drawn at base + d*tileSize; for example,
        // with baseX -100, a tile size of 256 and dx 2, its left edge is at x = 412.
        for (int dx = dix0; dx <= dix1; dx++) {
            for (int dy = diy0; dy <= diy1; dy++) {

                // One cache lookup per visible tile on every draw. The result is dereferenced
                // without a check.
                Image image = TileCache.getTile(idx0+dx, idy0+dy,
                        zoomIndex, angleIdx, type).getImage();
                // With a null observer, no notification arrives for an image that is still
                // loading, so only what is already loaded gets drawn.
                g.drawImage(image, baseX+dx*tileSizePixelX, baseY+dy*tileSizePixelY, null);

            }
        } 
    }
    
}
