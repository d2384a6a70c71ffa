package pp.dorenda.client2.event;

/**
 * Event signalling that the map is dragged by the user or the dragging has
 * stopped. The event contains the final screen position as well as the
 * corresponding GPS position and the pressed key or mouse buttons. The event as
 * well as MapClickEvent intentionally contains int type lat/lon values.
 * 
 */
public class MapDragEvent {

    /**
     * Bit flags combined in keys; test them with keys & FLAG. For example, right button with shift
     * held gives 1|4 = 5.
     */
    public static final int MOUSE_BUTTON_RIGHT = 1;
    public static final int MOUSE_BUTTON_CENTER = 2;
    public static final int KEYBOARD_SHIFT = 4;
    public static final int KEYBOARD_CTRL = 8;
    public static final int KEYBOARD_ALT = 16;

    /**
     * The only constructor overwrites this, so callers never see -1.
     */
    private int keys = -1;
    private int latitudeE6;
    private int longitudeE6;
    private float pixelX;
    private float pixelY;

    public MapDragEvent(int keys, int latitudeE6, int longitudeE6, float pixelX,
            float pixelY) {
        // Holds any OR of the flags above. The constructor does not check it.
        this.keys = keys;
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
        this.pixelX = pixelX;
        this.pixelY = pixelY;
    }

    public int getKeys() {
        return keys;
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
}
