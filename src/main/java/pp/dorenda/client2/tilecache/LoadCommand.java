/*
 * Holds the five indexes of one tile to load. BackgroundLoader queues these and drops any whose
 * zoom, angle or type index differs from the newest command.
 */
package pp.dorenda.client2.tilecache;

public class LoadCommand {
    public int indexX=0;
    public int indexY=0;
    public int zoomIndex=0;
    public int angleIndex=0;
    public int typeIndex=0;
    
    protected LoadCommand(
            int indexX,
            int indexY,
            int zoomIndex,
            int angleIndex,
            int typeIndex) {
        this.indexX=indexX;
        this.indexY=indexY;
        this.zoomIndex=zoomIndex;
        this.angleIndex=angleIndex;
        this.typeIndex=typeIndex;
    }
}
