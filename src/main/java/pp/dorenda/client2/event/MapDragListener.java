package pp.dorenda.client2.event;

/**
 * Listener for dragging the map with the mouse.
 * 
 * 
 */
public interface MapDragListener {

    /**
     * The user started to drag the map.
     */
    public void mapDragStarted(MapDragEvent event);

    /**
     * The user is dragging the map.
     */
    public void mapDragging(MapDragEvent event);

    /**
     * The user stopped to drag the map.
     */
    public void mapDragStopped(MapDragEvent event);

}
