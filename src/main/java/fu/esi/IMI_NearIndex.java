/*
 * Answers nearest-point queries over a point set: register collects points, close passes them
 * through VoronoiMBR and builds an IMI_ESI keyed by the rectangles then held in each record, and
 * getNearestTo fetches the entries whose rectangles cover the query point and picks the closest by
 * great-circle distance. The calls must run in that order; register throws after close and
 * getNearestTo throws before it. No result at or beyond maxMeters is returned.
 */
package fu.esi;

import com.vividsolutions.jts.geom.Polygon;

import fu.geo.Spherical;
import fu.obj.D6OO;
import fu.obj.DDDO;
import fu.obj.DDO;
import fu.util.VoronoiMBR;

import java.util.ArrayList;

/*****************************************************************************************************************
 * This class implements a nearest neighbor query index for a point set stored in an IMI ESI. After all objects
 * are registered close needs to be called. A next neighbor search for a given point can now be requested with 
 * getNearestTo.
 *****************************************************************************************************************/
public class IMI_NearIndex<T> 
{
	protected boolean closed = false;
	/**
	 * Stays true until a point is registered, letting getNearestTo return null without a lookup.
	 */
	protected boolean empty = true;
	/**
	 * Upper bound on answer distance in meters; also handed to computeVoronoiMBRs.
	 */
	protected double maxMeters = -1;
	
	/**
	 * Pending points whose d1 and d2 hold lat and lon; released in close.
	 */
	private ArrayList<D6OO<T,Polygon>> registered = new ArrayList<D6OO<T,Polygon>>();
	protected IMI_ESI<DDO<T>> imi_esi = null;

	/*********************************************************************************************
	 * \requires { maxMeters > 0 }
	 * \ensures  { not closed }
	 *********************************************************************************************/	
	public IMI_NearIndex(double maxMeters) {this.maxMeters = maxMeters;}
	/*********************************************************************************************
	 * \requires { not yet closed,  lat in [-90..90], lon in [-180..180]}
	 *********************************************************************************************/
	public void register(T o, double lat, double lon) 
	{
		if (closed) throw new RuntimeException("NearIndex cannot register again after closing");
		empty = false;
		// The four zero bound slots and the null polygon are filled later; close reads the bounds
		// back from d3 to d6.
		registered.add(new D6OO<T,Polygon>(lat,lon,0,0,0,0,o,null));
	}
	/*********************************************************************************************
	 * \requires { not closed}
	 * \ensures  { closed}
	 *********************************************************************************************/
	public void close()
	{
		if (closed) throw new RuntimeException("NearIndex cannot be closed twice");
		VoronoiMBR<T> vmbr = new VoronoiMBR<T>();
		vmbr.computeVoronoiMBRs(registered, maxMeters,false);
		imi_esi = new IMI_ESI<DDO<T>>();
		for (int i=0;i<registered.size();++i)
		{
			D6OO<T,Polygon> o = registered.get(i);
			// The payload keeps the exact point, while the box d3 to d6 (min_lat, max_lat,
			// min_lon, max_lon) decides which queries find it.
			imi_esi.register(new DDO<T>(o.d1,o.d2,o.obj1),o.d3,o.d4,o.d5,o.d6);		
		}
		imi_esi.close();
		registered = null;
		closed = true;
	}
	/*********************************************************************************************
	 * \requires { closed }
	 *********************************************************************************************/
	public DDDO<T> getNearestTo(double lat, double lon)
	{
		if (!closed) throw new RuntimeException("NearIndex has to be closed first before a getNearestTo");
		if (empty) return null;
		// A zero-size box at the query point in non-contained mode yields the entries whose
		// rectangle includes the point.
		ArrayList<DDO<T>> neighbors = imi_esi.get(lat, lat, lon, lon,false);
		if (neighbors.size() == 0) return null;
		// Starting at maxMeters means a candidate counts only when strictly closer; if none is,
		// shortestObj stays null and null is returned.
		double shortestDistanceM = maxMeters;
		double shortestLat = -1;
		double shortestLon = -1;
		T shortestObj = null;
		for (DDO<T> o : neighbors)
		{
			double distance = Spherical.greatCircleMeters(o.d1, o.d2, lat, lon);
			if (distance < shortestDistanceM)
			{
				shortestDistanceM = distance;
				shortestLat = o.d1;
				shortestLon = o.d2;
				shortestObj = o.obj;
			}
		}
		if (shortestObj == null) return null;
		return new DDDO<T>(shortestDistanceM,shortestLat,shortestLon,shortestObj);
	}
}
