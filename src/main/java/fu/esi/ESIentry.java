package fu.esi;

/*****************************************************************************************************************
 * This class is used for accumulating border information and two index values 
 * (index1 and index2) before inserting the information into an ESI
 *****************************************************************************************************************/
public class ESIentry 
{
	/**
	 * index1 and index2 are the tiles of the box under border1 and border2.
	 */
	public long index1;
	public long index2;
	public double max_lat;
	public double min_lat;
	public double max_lon;
	public double min_lon;
}
