package fu.esi;

import fu.obj.DDDDO;
import fu.util.IntervalSearchableList;

import java.util.ArrayList;

/*****************************************************************************************************************
 * This class implements the In-Memory-Index ESI for a set of objects T 
 * specified by their MBRs.
 * 
 * After objects are registered, the ESI has to be closed before it can be queried.
 * 
 * This data structure can be used to store spatial objects like lines or areas 
 * that can span over a widely spread geographic area.
 *****************************************************************************************************************/
public class IMI_ESI<T>
{
	/**
	 * There is one list per layer. objects1 is keyed by tile index under border1 and objects2
	 * under border2. Every entry is added to both as the same object.
	 */
	protected IntervalSearchableList<DDDDO<T>>[] objects1 = null;
	private   IntervalSearchableList<DDDDO<T>>[] objects2 = null;
	/**
	 * The index starts closed, so an empty index can be queried without calling close.
	 */
	protected boolean closed=true;
	//above this number of candidates from index1, index2 is tried as well
	private final static int MAX_INDEX1_RESULT = 10000;

	/*********************************************************************************************
	 * \ensures {this is an empty, closed ESI}
	 *********************************************************************************************/
	@SuppressWarnings("unchecked")
	public IMI_ESI()
	{
		objects1 = new IntervalSearchableList[ESI.maxLayer+1];
		objects2 = new IntervalSearchableList[ESI.maxLayer+1];
		for (int i = 0; i<objects1.length; ++i) {objects1[i] = new IntervalSearchableList<DDDDO<T>>(); objects2[i] = new IntervalSearchableList<DDDDO<T>>();}
	}
	
	/*********************************************************************************************
	 * \requires {min_lat <= max_lat, min_lon <= max_lon}
	 * \ensures  {[min_lat,min_lon,max_lat,max_lon] is a part of ESI, ESI is not closed}
	 *********************************************************************************************/
	public void register( T entry, double min_lat, double max_lat, double min_lon, double max_lon)
	{
		if (min_lat>max_lat) throw new IllegalArgumentException("IMI_ESI.register: min_lat>max_lat ("+min_lat+">"+max_lat+")");
		if (min_lon>max_lon) throw new IllegalArgumentException("IMI_ESI.register: min_lon>max_lon ("+min_lon+">"+max_lon+")");
		// Any registration reopens the index, and get throws until close is called again.
		closed = false;
		// d1..d4 hold min_lat, max_lat, min_lon, max_lon, and get filters on this order.
		DDDDO<T> my_entry = new DDDDO<T>(min_lat,max_lat,min_lon,max_lon,entry);
		long index = ESI.computeIndex1(min_lat,max_lat,min_lon,max_lon);
		int layer = ESI.layerOf(index);
		objects1[layer].add(index,my_entry);
		index = ESI.computeIndex2(min_lat,max_lat,min_lon,max_lon);
		layer = ESI.layerOf(index);
		objects2[layer].add(index,my_entry);
	}
	/*********************************************************************************************
	 * \requires {ESI is not closed}
	 * \ensures  {ESI is closed}
	 *********************************************************************************************/
	public void close() 
	{
		for (int i = 0; i<objects1.length; ++i) 
		{
			// getIndexes is only called on lists that have been closed and sorted.
			objects1[i].sort();
			objects2[i].sort();
		}
		closed = true;
	}

	/**
	 * For each layer i, fills indexes[i] with the position range in o[i] of entries whose tile is
	 * an ancestor or descendant of ind. Layers with no match stay null. Returns the total number
	 * of candidates.
	 */
	private int collectIntervals(IntervalSearchableList<DDDDO<T>>[] o, long ind, long[][] related, int[][] indexes, boolean contained)
	{
		int count=0;
		for (int i = 0; i<=ESI.maxLayer; ++i)
		{
			long[] related_array = related[i];
			long other_min = -1;
			long other_max = -1;
			// An object in a strict ancestor tile crosses the query tile's edge, so it cannot lie
			// inside the query box.
			if (!contained || (related_array.length == 2) || (related_array[0] == ind)) //ancestor tiles are skipped for contained queries
			{
				if (related_array.length == 2) {other_min = related_array[0]; other_max = related_array[1];}
				else other_min = other_max = related_array[0];
				indexes[i] = o[i].getIndexes(other_min,other_max);
				if (indexes[i] != null) count += indexes[i][1] - indexes[i][0] + 1;
			}
		}
		return count;
	}
	/*********************************************************************************************
	 * \requires {ESI is closed, min_lat <= max_lat, min_lon <= max_lon}
	 * \ensures  {\result = \sum o[i] | o[i].min_lat >= min_lat && o[i].max_lat <= max_lat && o[i].min_lon >= min_lon && o[i].max_lon <= max_lon)
	 *          \or    \result = \sum o[i] | o[i].max_lat >= min_lat && o[i].min_lat <= max_lat && o[i].max_lon >= min_lon && o[i].min_lon <= max_lon)}
	 *********************************************************************************************/
	@SuppressWarnings("unchecked")
	public ArrayList<T> get(double min_lat, double max_lat, double min_lon, double max_lon, boolean contained)
	{
		if (min_lat>max_lat) throw new IllegalArgumentException("IMI_ESI.get: min_lat>max_lat ("+min_lat+">"+max_lat+")");
		if (min_lon>max_lon) throw new IllegalArgumentException("IMI_ESI.get: min_lon>max_lon ("+min_lon+">"+max_lon+")");
		if (closed == false) throw new RuntimeException("IMI_ESI has to be closed first before a get");
		long index1 = ESI.computeIndex1(min_lat,max_lat,min_lon,max_lon);
		long[][] related1 = ESI.getRelated(index1);
		int[][] indexes = new int[ESI.maxLayer+1][];
		int[][] indexes_idx2 = null;
		IntervalSearchableList<DDDDO<T>>[] objects_i = null;
		int count = collectIntervals(objects1,index1,related1,indexes,contained);
		// index2 is tried only when index1 yields more than 10000 candidates.
		if (count > MAX_INDEX1_RESULT)
		{
			//Try to minimize the overhead and use index2 if less objects are found
			
			long index2 = ESI.computeIndex2(min_lat,max_lat,min_lon,max_lon);
			long[][] related2 = ESI.getRelated(index2);
			indexes_idx2 = new int[ESI.maxLayer+1][];
			int count2 = collectIntervals(objects2,index2,related2,indexes_idx2,contained);
			// On a tie, index1 is kept.
			if (count2 < count) {indexes = indexes_idx2; objects_i = objects2;}
			              else {indexes_idx2 = null; objects_i = objects1;}
		}
		else objects_i = objects1;
		  
		ArrayList<T> ret = new ArrayList<T>();
        for (int i = 0; i<=ESI.maxLayer; ++i)
		{
			int[] the_indexes = indexes[i];
			if (the_indexes != null)
			{
				IntervalSearchableList<DDDDO<T>> objects_il = objects_i[i];
				for (int j = the_indexes[0]; j<=the_indexes[1]; ++j) 
				{
					DDDDO<T> obj = objects_il.getObjectByIndex(j);
					// Tile membership only makes an object a candidate; the exact box test
					// decides. Bounds are inclusive, so touching boxes intersect.
					if (contained)
					{
						if (obj.d1 >= min_lat && obj.d2 <= max_lat && obj.d3 >= min_lon && obj.d4 <= max_lon) ret.add(obj.obj);
					}
					else
					{
						if (obj.d1 <= max_lat && obj.d2 >= min_lat && obj.d3 <= max_lon && obj.d4 >= min_lon) ret.add(obj.obj);
					}
				}
			}
		}
		return ret;
	}
}
