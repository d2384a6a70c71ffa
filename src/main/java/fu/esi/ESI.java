package fu.esi;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

/**
 * This class implements ESI, a spatial indexing scheme for map tiles.
 * ESI uses Z-order to encode map tile indexes, which allows lookups in
 * interval based structures. The ESI scheme requires a division of the
 * spherical domain into a cartesian 2D domain. For this two projections
 * have been implemented and can be used: border1 and border2, which are
 * shifted against each other.
 */

public class ESI 
{
	/**
	 * Borders are {xmin, ymin, xmax, ymax} in degrees. Each one spans 420 by 210 degrees and
	 * covers the whole globe. border2 is border1 moved 60 east and 30 north. These shifts are a
	 * seventh of the width and height, so the grid lines of the two schemes never coincide on any
	 * layer.
	 */
	final private static double[] border1  = {-240, -120, 180,  90};
	final private static double[] border2  = {-180,  -90, 240, 120};
	final private static int xmin = -180;
	final private static int xmax =  180;
	final private static int ymin =  -90;
	final private static int ymax =   90;
	final private static double offset = 1/6.0;
	/**
	 * Leaf tiles lie on layer 62: 31 bits for x, 31 bits for y, plus the leading layer bit 2^62.
	 * Every index therefore stays a positive long.
	 */
	final public static int maxLayer = 62;

	
	/*********************************************************************************************
	 * \requires {min_lat <= max_lat, min_lon <= max_lon}
	 * \ensures {\result->index, ESIentry \} is a part of the ESI}
	 *********************************************************************************************/
	static public long computeIndex1( double min_lat, double max_lat, double min_lon, double max_lon ) {return computeIndex(border1,min_lat,max_lat,min_lon,max_lon);}
	/*********************************************************************************************
	 * \requires {min_lat <= max_lat, min_lon <= max_lon}
	 * \ensures {\result->index, ESIentry \} is a part of the ESI}
	 *********************************************************************************************/
	static public long computeIndex2( double min_lat, double max_lat, double min_lon, double max_lon ) {return computeIndex(border2,min_lat,max_lat,min_lon,max_lon);}
	/*********************************************************************************************
	 * \requires {min_lat <= max_lat, min_lon <= max_lon}
	 * \ensures {\result is a part of the ESI}
	 *********************************************************************************************/
	static public ESIentry getIndexEntry( double min_lat, double max_lat, double min_lon, double max_lon ) 
	{
		ESIentry ret     = new ESIentry();
		ret.max_lat      = max_lat;
		ret.min_lat      = min_lat;
		ret.max_lon      = max_lon;
		ret.min_lon      = min_lon;
		ret.index1       = computeIndex(border1,min_lat,max_lat,min_lon,max_lon);
		ret.index2       = computeIndex(border2,min_lat,max_lat,min_lon,max_lon);
		return ret;
	}
	/*********************************************************************************************
	 * \ensures {\result is the ESI entry for the envelope of g}
	 *********************************************************************************************/
	static public ESIentry getIndexEntry(Geometry g)
	{
		// The Envelope's X is longitude and its Y is latitude.
		Envelope mbr = g.getEnvelopeInternal();
		return getIndexEntry(mbr.getMinY(),mbr.getMaxY(),mbr.getMinX(),mbr.getMaxX());
	}
	/*********************************************************************************************
	 * \requires {index >= 1}
	 *********************************************************************************************/
	static public int layerOf(long index) {return 63 - Long.numberOfLeadingZeros(index);}
	/*********************************************************************************************
	 * \requires {index >= 1}
	 * \ensures { \result[i] != null}
	 * \ensures { \result[i] = [ancestor] for layers up to the layer of index,
	 *            \result[i] = [x,y] as range of descendants for deeper layers}
	 *********************************************************************************************/
	static public long[][] getRelated(long index)
	{
		// There is one row per layer 0..maxLayer. Rows up to the index's own layer hold its single
		// ancestor, and deeper rows hold the inclusive range of its descendants. Example for 5
		// (layer 2): layer 0 [1], layer 1 [2], layer 2 [5], layer 3 [10,11], layer 4 [20,23].
		long[][] ret = new long[maxLayer+1][];
		int my_layer = layerOf(index);
		for (int i=0;i<=maxLayer;i++)
		{
			// Ancestors are the index shifted right. For deeper layers, index*f+f-1 stays below
			// 2^(i+1), which is at most 2^63, so nothing overflows up to layer 62.
			if (i <= my_layer) ret[i] = new long[]{index >> (my_layer-i)};
			             else  {long f = pow2(i-my_layer); ret[i] = new long[]{index*f,index*f+f-1};}
		}
		return ret;
	}
	/*********************************************************************************************
	 * \requires {min_lat <= max_lat, min_lon <= max_lon, border = xmin,ymin,xmax,ymax}
	 * \ensures  {\result is a part of the ESI, containing [min_lat,min_lon,max_lat,max_lon]}
	 *********************************************************************************************/
	static private long computeIndex( double[] border, double min_lat, double max_lat, double min_lon, double max_lon )
	{
		long index;
		// Both corners are placed in leaf tiles of layer 62. Their longest common bit prefix is
		// the smallest tile that holds the whole box.
		long index_min = getFittingTile(border,min_lat,min_lon,maxLayer);
		long index_max = getFittingTile(border,max_lat,max_lon,maxLayer);
		if (index_min == index_max) {index = index_min;}
		else
		{
			// Both leaves have the same bit length, so this alignment normally changes nothing. It
			// makes sure the loop below compares tiles of one layer.
			int lengthDifference = Long.toBinaryString(index_min).length() - Long.toBinaryString(index_max).length();
			if (lengthDifference > 0) index_min = index_min >> lengthDifference;
			else if (lengthDifference < 0) index_max = index_max >> Math.abs(lengthDifference);
			// Each step drops one layer until the tiles match, e.g. 1010 and 1011 give 101. Both
			// start with the leading 1, so at worst it ends at the root 1.
			while ((index_min ^ index_max) != 0)
			{
				index_min = index_min >> 1;
				index_max = index_max >> 1;
			}
			index = index_min;
		}
		return index;
	}
	/*********************************************************************************************
	 * \requires {border = xmin,ymin,xmax,ymax}
	 * \ensures  {\result is the tile of the given layer containing [lat,lon]}
	 *********************************************************************************************/
	static private long getFittingTile(double[] border, double lat, double lon, int layer)
	{
		// Layer L has 2^floor(L/2) columns and 2^floor((L+1)/2) rows. At layer 62 that is 2^31
		// each, with cells of 420/2^31 by 210/2^31 degrees.
		double xdiff = border[2] - border[0];
		double ydiff = border[3] - border[1];
		double xdelta = xdiff / pow2((long)Math.floor(0.5*layer));
		double ydelta = ydiff / pow2((long)Math.floor(0.5*(layer+1)));
		// lat and lon must lie inside border, so that x and y stay within the column and row
		// counts.
		long x = (long)Math.floor((lon-border[0])/xdelta);
		long y = (long)Math.floor((lat-border[1])/ydelta);
		// A position on the upper border (lat 90 or lon 180 for border1) lies in the last row or
		// column.
		x = Math.min(x, pow2((long)Math.floor(0.5*layer)) - 1);
		y = Math.min(y, pow2((long)Math.floor(0.5*(layer+1))) - 1);
		long index = 0;
		// Bits are interleaved from the least significant end. Bit i takes the next x bit when
		// layer-i is even and the next y bit otherwise, so the bit just below the leading bit
		// splits latitude.
		for (int i=0;i<layer;++i)
		{
			if  (((layer-i)%2)==0) index += pow2(i) * (x&1); 
			              else     index += pow2(i) * (y&1);
			              
			if   (((layer-i)%2)==0) x = x>>1;
			               else     y = y>>1;
		}
		index += pow2(layer); //leading bit marks the layer
		return index;
	}
	/*********************************************************************************************
	 * \requires {exponent >= 0}
	 *********************************************************************************************/
	static private long pow2(long exponent){return 1L << (int)exponent;}
}
