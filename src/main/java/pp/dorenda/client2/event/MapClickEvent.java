/*
 * Carries one click on the map as plain data: the geographic position as whole numbers, the pixel
 * position inside the map and the Swing mouse event behind it. All values are set once in the
 * constructor and only read through the getters; MapClickListener implementations receive it.
 */
package pp.dorenda.client2.event;

import java.awt.event.MouseEvent;

/**
 * Event reporting click of map. The event as well as MapDragEvent intentionally
 * contains int type lat/lon values.
 * 
 */
public class MapClickEvent {

    /**
     * Degrees times one million as an int, the scale MapOverlay uses when it rounds 1E6*latitude;
     * 48.5 degrees is stored as 48500000.
     */
    private int latitudeE6;
    private int longitudeE6;
    private float pixelX;
    private float pixelY;
    /**
     * The raw mouse event is kept so receivers can read buttons or modifiers; LineCollector passes
     * it on to its overlay.
     */
    private MouseEvent event;

    public MapClickEvent(int latitudeE6, int longitudeE6, float pixelX, float pixelY,
            MouseEvent event) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
        this.pixelX = pixelX;
        this.pixelY = pixelY;
        this.event = event;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }

    public float getPixelX() {
        return pixelX;
    }

    public float getPixelY() {
        return pixelY;
    }

    public MouseEvent getMouseEvent() {
        return event;
    }

}
