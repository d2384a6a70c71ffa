package pp.dorenda.client2.core;

/**
 * Receives notice that the map has been updated.
 */
public interface MapUpdatedListener
{

    /** Called when the map has been updated.
     */
    public void mapUpdated();
}
