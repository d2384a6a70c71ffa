/*
 * Carries a snapshot of the map state after a change: a type code, the new center in whole
 * microdegrees, the zoom index and the rotation angle. The constructor sets every value once and
 * the getters only read them.
 */
package pp.dorenda.client2.event;

/**
 * Event signalling a change of the map's state. This event is additionally
 * sent when a drag has stopped.
 *  
 */
public class MapMoveEvent {

    /**
     * Each type constant is a separate bit, so a combined value can be tested by masking; 0x05 has
     * both CHANGED_CENTER and CHANGED_ZOOM set.
     */
    public static final int CHANGED_CENTER = 0x01;
    public static final int DRAG_STOP = 0x02;
    public static final int CHANGED_ZOOM = 0x04;
    public static final int CHANGED_ANGLE = 0x08;

    private int type = -1;
    private int centerLatitudeE6;
    private int centerLongitudeE6;
    private int zoomIndex;
    /**
     * Kept as a float; LineCollector rounds it to an int before showing it in its text field.
     */
    private float angle;

    public MapMoveEvent(int type, int centerLatitudeE6, int centerLongitudeE6,
            int zoomIndex, float angle) {
        this.type = type;
        this.centerLatitudeE6 = centerLatitudeE6;
        this.centerLongitudeE6 = centerLongitudeE6;
        this.zoomIndex = zoomIndex;
        this.angle = angle;
    }

    public int getType() {
        return type;
    }

    public int getCenterLatitudeE6() {
        return centerLatitudeE6;
    }

    public int getCenterLongitudeE6() {
        return centerLongitudeE6;
    }

    public int getZoomIndex() {
        return zoomIndex;
    }

    public float getAngle() {
        return angle;
    }
}
