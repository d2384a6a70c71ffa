package fu.esi;

import fu.util.IntervalSearchableList;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/*****************************************************************************************************************
 * This class implements the In-Memory-Index ESI for a set of int values 
 * specified by their MBRs.
 * 
 * After objects are registered, the ESI has to be closed before it can be queried.
 * 
 * This data structure can be used to store spatial objects like lines or areas 
 * that can span over a widely spread geographic area.
 *****************************************************************************************************************/
public class IMI_ESI_Int
{
	/**
	 * Each entry is an int[5] {min_lat, max_lat, min_lon, max_lon, entry}, with coordinates in
	 * degrees times 10^7. The same array is shared by objects1 and objects2.
	 */
	private IntervalSearchableList<int[]>[] objects1 = null;
	private IntervalSearchableList<int[]>[] objects2 = null;
	/**
	 * The index starts closed, so an empty index can be queried without calling close.
	 */
	private boolean closed=true;
	//above this number of candidates from index1, index2 is tried as well
	private final static int MAX_INDEX1_RESULT = 10000;

	/*********************************************************************************************
	 * \ensures {this is an empty, closed ESI}
	 *********************************************************************************************/
	@SuppressWarnings("unchecked")
	public IMI_ESI_Int()
	{
		objects1 = new IntervalSearchableList[ESI.maxLayer+1];
		objects2 = new IntervalSearchableList[ESI.maxLayer+1];
		for (int i = 0; i<objects1.length; ++i) {objects1[i] = new IntervalSearchableList<int[]>(); objects2[i] = new IntervalSearchableList<int[]>();}
	}	
		
	/*********************************************************************************************
	 * \ensures  {this contains the entries read from the stream and is closed}
	 *********************************************************************************************/
	@SuppressWarnings("unchecked")
	public IMI_ESI_Int(DataInputStream in) throws IOException 
	{
		objects1 = new IntervalSearchableList[ESI.maxLayer+1];
		objects2 = new IntervalSearchableList[ESI.maxLayer+1];
		for (int i = 0; i<objects1.length; ++i) {objects1[i] = new IntervalSearchableList<int[]>(); objects2[i] = new IntervalSearchableList<int[]>();}
		// Stream layout: int count, then five ints per entry: the four bounds times 10^7, then the
		// value. register rebuilds both indexes, and close sorts them.
		final int count = in.readInt();
		for (int i=0;i<count;++i)
		{
			final int min_lat = in.readInt();
			final int max_lat = in.readInt();
			final int min_lon = in.readInt();
			final int max_lon = in.readInt();
			final int d = in.readInt();
			this.register(d,min_lat / 10000000.0, max_lat / 10000000.0, min_lon / 10000000.0, max_lon / 10000000.0);
		}
		this.close();
	}
	
	/*********************************************************************************************
	 * \requires {interface is closed}
	 * \ensures {interface is closed in stream}
	 *********************************************************************************************/
	public void writeToStream(DataOutputStream out) throws IOException 
	{
		if (closed==false) throw new RuntimeException("IMI_ESI_Int has to be closed first before a writeIndexToStream");
		int count=0;
		// Each entry is in both objects1 and objects2. Counting and writing only objects1 gives
		// each entry once.
		for (int i=0;i<=ESI.maxLayer;++i) count+= objects1[i].size();
		out.writeInt(count);
		for (int i=0;i<=ESI.maxLayer;++i)
		{
			IntervalSearchableList<int[]> vals = objects1[i]; //Attention index1 is written to the file
			for (int j=0;j<vals.size();++j)
			{
				int[] entry = vals.getObjectByIndex(j);
				// The stored integers are written as they are, with no second rounding.
				out.writeInt(entry[0]);
				out.writeInt(entry[1]);
				out.writeInt(entry[2]);
				out.writeInt(entry[3]);
				out.writeInt(entry[4]);
			}
		}
	}
	
	/*********************************************************************************************
	 * \requires {min_lat <= max_lat, min_lon <= max_lon, min_lat in [-90..90], min_lon in [-180..180]}
	 * \ensures  {[min_lat,min_lon,max_lat,max_lon] is a part of ESI, ESI is not closed}
	 *********************************************************************************************/
	public void register( int entry, double min_lat, double max_lat, double min_lon, double max_lon)
	{
		if (min_lat>max_lat) throw new IllegalArgumentException("IMI_ESI_Int.register: min_lat>max_lat ("+min_lat+">"+max_lat+")");
		if (min_lon>max_lon) throw new IllegalArgumentException("IMI_ESI_Int.register: min_lon>max_lon ("+min_lon+">"+max_lon+")");
		// Values are rounded to 10^-7 degree, e.g. 13.40495 becomes 134049500. 180 degrees gives
		// 1,800,000,000, below the int maximum of 2,147,483,647; this is why the range
		// precondition exists.
		int min_lat_i = (int) Math.round(min_lat * 10000000);
		int max_lat_i = (int) Math.round(max_lat * 10000000);
		int min_lon_i = (int) Math.round(min_lon * 10000000);
		int max_lon_i = (int) Math.round(max_lon * 10000000);
		// Any registration reopens the index, and get throws until close is called.
		closed = false;
		int[] my_entry = new int[]{min_lat_i,max_lat_i,min_lon_i,max_lon_i,entry};
		// Tiles are computed from the unrounded doubles. The rounded ints are used only for the
		// final box test in get.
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
		// Sorting prepares the lists for getIndexes in get.
		for (int i = 0; i<objects1.length; ++i) 
		{
			objects1[i].sort();
			objects2[i].sort();
		}
		closed = true;
	}

	/**
	 * For each layer, stores the position range of entries whose tile is an ancestor or descendant
	 * of ind, or null where there is none. Returns the sum of the range lengths.
	 */
	private int collectIntervals(IntervalSearchableList<int[]>[] o, long ind, long[][] related, int[][] indexes, boolean contained)
	{
		int count=0;
		for (int i = 0; i<=ESI.maxLayer; ++i)
		{
			long[] related_array = related[i];
			long other_min = -1;
			long other_max = -1;
			// An object whose tile is a strict ancestor crosses the query tile's edge, so it
			// cannot be inside the query box.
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
	 * \ensures  {\result = \sum  | o[idx].min_lat >= min_lat && o[idx].max_lat <= max_lat && o[idx].min_lon >= min_lon && o[idx].max_lon <= max_lon)
	 *          \or    \result = \sum  | o[idx].max_lat >= min_lat && o[idx].min_lat <= max_lat && o[idx].max_lon >= min_lon && o[idx].min_lon <= max_lon)}
	 *********************************************************************************************/
	@SuppressWarnings("unchecked")
	public ArrayList<Integer> get(double min_lat, double max_lat, double min_lon, double max_lon, boolean contained)
	{
		if (min_lat>max_lat) throw new IllegalArgumentException("IMI_ESI_Int.get: min_lat>max_lat ("+min_lat+">"+max_lat+")");
		if (min_lon>max_lon) throw new IllegalArgumentException("IMI_ESI_Int.get: min_lon>max_lon ("+min_lon+">"+max_lon+")");
		if (closed == false) throw new RuntimeException("IMI_ESI_Int has to be closed first before a get");
		long index1 = ESI.computeIndex1(min_lat,max_lat,min_lon,max_lon);
		long[][] related1 = ESI.getRelated(index1);
		int[][] indexes = new int[ESI.maxLayer+1][];
		int[][] indexes_idx2 = null;
		IntervalSearchableList<int[]>[] objects_i = null;
		int count = collectIntervals(objects1,index1,related1,indexes,contained);
		// index2 is tried only above 10000 index1 candidates. On a tie, index1 is kept.
		if (count > MAX_INDEX1_RESULT)
		{
			//Try to minimize the overhead and use index2 if less objects are found
			
			long index2 = ESI.computeIndex2(min_lat,max_lat,min_lon,max_lon);
			long[][] related2 = ESI.getRelated(index2);
			indexes_idx2 = new int[ESI.maxLayer+1][];
			int count2 = collectIntervals(objects2,index2,related2,indexes_idx2,contained);
			if (count2 < count) {indexes = indexes_idx2; objects_i = objects2;}
			              else {indexes_idx2 = null; objects_i = objects1;}
		}
		else objects_i = objects1;
		  
		ArrayList<Integer> ret = new ArrayList<Integer>();
        // Query bounds are rounded the same way as the stored ones, so both sides compare in the
        // same units.
        final int min_lat_i = (int) Math.round(min_lat * 10000000);
        final int max_lat_i = (int) Math.round(max_lat * 10000000);
        final int min_lon_i = (int) Math.round(min_lon * 10000000);
        final int max_lon_i = (int) Math.round(max_lon * 10000000);
        for (int i = 0; i<=ESI.maxLayer; ++i)
		{
			int[] the_indexes = indexes[i];
			if (the_indexes != null)
			{
				IntervalSearchableList<int[]> objects_il = objects_i[i];
				for (int j = the_indexes[0]; j<=the_indexes[1]; ++j) 
				{
					int[] obj = objects_il.getObjectByIndex(j);
					// Bounds are inclusive: touching boxes intersect, and an entry lying on the
					// query edge counts as contained.
					if (contained)
					{
						if (obj[0] >= min_lat_i && obj[1] <= max_lat_i && obj[2] >= min_lon_i && obj[3] <= max_lon_i) ret.add(obj[4]);
					}
					else
					{
						if (obj[0] <= max_lat_i && obj[1] >= min_lat_i && obj[2] <= max_lon_i && obj[3] >= min_lon_i) ret.add(obj[4]);
					}
				}
			}
		}
		return ret;
	}
}
