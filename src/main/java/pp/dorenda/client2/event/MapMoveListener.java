package pp.dorenda.client2.event;

/**
 * Listener for change of map's state.
 * 
 * 
 */
public interface MapMoveListener {

    /**
     * Called when map state is changed.
     */
    public void mapMoved(MapMoveEvent event);

}
