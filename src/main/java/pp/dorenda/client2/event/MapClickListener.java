package pp.dorenda.client2.event;

/**
 * Listener to map clicks.
 * 
 */
public interface MapClickListener {

    /**
     * Called on a click event.
     */
    public void mapClicked(MapClickEvent event);
}
