package fu.geo;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateFilter;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.operation.buffer.BufferOp;
import com.vividsolutions.jts.operation.distance.DistanceOp;

/**
 * Spherical geometry operations applied to JTS geometries.<br/>
 * The coordinates of the JTS geometries are assumed to be (lon,lat).<br/>
 * This class uses the coordinate converter class/methods 
 * fu.geo.LatLongPosition and fu.geo.GKPosition.
 * 
 * @see fu.geo.LatLongPosition
 * @see fu.geo.GKPosition 
 */
public class SphericalJTS {

	/**
	 * One shared factory for all static helpers; JTS coordinates here are x=lon, y=lat.
	 */
	private static GeometryFactory geomfact=new GeometryFactory();
	
	/**
	 * Computes the nearest points between 2 JTS geometries.
	 * @param geom1 The first geometry.
	 * @param geom2 The second geometry.
	 * @return The wgs-coordinates of the 2 nearest points in one vector. Index 0 and 1 are the wgs-coordinates of the 1st geometry (lat,lon) and index 2 and 3 the wgs-coordinates of the 2nd geometry (lat,lon). 
	 */
	public static double[] nearestPoints(Geometry geom1,Geometry geom2) {	
		Coordinate[] coords=new DistanceOp(geom1,geom2).nearestPoints();
		// DistanceOp returns points in (x,y)=(lon,lat) order, swapped here into lat,lon per
		// geometry.
		return new double[]{coords[0].y,coords[0].x,coords[1].y,coords[1].x};
	}
	
	/**
	 * Computes the nearest point between a lat/lon-point and an JTS-geometry.
	 * @param lat The latitude of the lat/lon-point.
	 * @param lon The longitude of the lat/lon-point.
	 * @param geom The geometry.
	 * @return The coordinates of the nearest point on the geometry (lat,lon).
	 */
	public static double[] nearestPoint(double lat,double lon,Geometry geom) {
		// The geometry is passed first so nearestPoints()[0] lies on it rather than on the query
		// point.
		Coordinate[] coords=new DistanceOp(geom,geomfact.createPoint(new Coordinate(lon,lat))).nearestPoints();
		return new double[]{coords[0].y,coords[0].x};
	}
	
	/**
	 * Computes the distance in meters between two JTS geometries.
	 * @param geom1 The first geometry.
	 * @param geom2 The second geometry.
	 * @return The distance in meter between geom1 and geom2.
	 */
	public static double metersBetween(Geometry geom1,Geometry geom2) {
		Coordinate[] coords=new DistanceOp(geom1,geom2).nearestPoints();
		// The nearest points are found in planar lon/lat space, so only their separation is
		// measured on the sphere; that pair need not be the true spherical nearest pair.
		return Spherical.greatCircleMeters(coords[0].y,coords[0].x,coords[1].y,coords[1].x);
	}
	
	/**
	 * Computes the distance in meters between a lat/lon-point and an JTS geometry.
	 * @param lat1 The latitude of the lat/lon-point.
	 * @param lon1 The longitude of the lat/lon-point.
	 * @param geom2 The JTS geometry.
	 * @return The distance in meter between latlon1 and geom2.
	 */
	public static double metersBetween(double lat1,double lon1,Geometry geom2) {
		return metersBetween(geomfact.createPoint(new Coordinate(lon1,lat1)),geom2);
	}
	
	/**
	 * Constructs a buffer around a JTS geometry.
	 * @param geom The geometry where to construct a buffer around.
	 * @param distance The distance of the buffer in meters. Note: "Meters" here are assumed to be euclidian meters and NOT meters along a great circle!
	 * @param quadrantSegments The buffer gets computed analog to {@linkplain BufferOp#getResultGeometry(double)}. See {@linkplain BufferOp#setQuadrantSegments(int)}.
	 * @return The buffer geometry.
	 */	
	public static Geometry createBuffer(Geometry geom,double distance,int quadrantSegments) {
		// Working on a copy keeps the caller's geometry from being overwritten by the in-place
		// projection below.
		final Geometry geom2=geomfact.createGeometry(geom);
		
		Point pt=geom2.getCentroid();		
		// All coordinates are projected with the centroid's meridian so the whole geometry shares
		// one planar system; dividing the easting by 1E6 reads off its leading zone digit.
		final int meridian=(int)(GKPosition.from(new LatLongPosition(pt.getY(),pt.getX())).getEasting()/1E6); // Gauss-Krueger zone of the centroid
		geom2.apply(new CoordinateFilter() {
			public void filter(Coordinate coord) {
				GKPosition pos=GKPosition.from(new LatLongPosition(coord.y,coord.x),meridian);
				coord.x=pos.getEasting();
				coord.y=pos.getNorthing();
			}			
		});
		
		BufferOp op=new BufferOp(geom2);
		// Round caps keep buffers of lines and points consistent with a true distance offset.
		op.setEndCapStyle(BufferOp.CAP_ROUND);
		op.setQuadrantSegments(quadrantSegments);	
		// The distance is applied in projected Gauss-Krueger meters, which is why the note above
		// calls them euclidian meters.
		Geometry resultGeometry=op.getResultGeometry(distance);
				
		resultGeometry.apply(new CoordinateFilter() {
			public void filter(Coordinate coord) {
				LatLongPosition pos=GKPosition.toLatLong(new GKPosition(coord.x,coord.y));
				coord.x=pos.getLongitude();
				coord.y=pos.getLatitude();
			}			
		});
		
		// Rebuilding via the factory hands back a fresh geometry after the in-place coordinate
		// changes.
		return geomfact.createGeometry(resultGeometry);
	}
	
	public static Geometry createRect(double minLat,double minLon,double maxLat,double maxLon) {
		Coordinate[] coords=new Coordinate[5];
		coords[0]=new Coordinate(minLon,minLat);
		// The ring closes by reusing the first coordinate, which JTS requires for a LinearRing.
		coords[1]=new Coordinate(minLon,maxLat);
		coords[2]=new Coordinate(maxLon,maxLat);
		coords[3]=new Coordinate(maxLon,minLat);
		coords[4]=coords[0];
		
	    return geomfact.createPolygon(geomfact.createLinearRing(coords),new LinearRing[0] );			
	}
	
	/**
	 * Creates an approximating lat/lon-polygon of a lat/lon-circle with radius circleRadius.
	 * <br><b>Note:</b> The circle is modeled in lat/lon-coordinates and not as euclidian circle on a euclidian plane! This means
	 * that e.g. {@linkplain Spherical#greatCircleMeters(double, double, double, double)}(circleCenterLat,circleCenterLon,minLat,circleCenterLon)==circleRadius.
	 */
	public static Geometry createCircle(double circleCenterLat,double circleCenterLon,double circleRadius) {
		return createCircle(circleCenterLat,circleCenterLon,circleRadius,60);
	}
			
	/**
	 * Creates an approximating lat/lon-polygon of a lat/lon-circle with radius circleRadius.
	 * <br><b>Note:</b> The circle is modeled in lat/lon-coordinates and not as euclidian circle on a euclidian plane! This means
	 * that e.g. {@linkplain Spherical#greatCircleMeters(double, double, double, double)}(circleCenterLat,circleCenterLon,minLat,circleCenterLon)==circleRadius.
	 */
	public static Geometry createCircle(double circleCenterLat,double circleCenterLon,double circleRadius,int n) {
		// Fewer than ten vertices would approximate the circle too poorly.
		if (n<10) throw new IllegalArgumentException("Number of approximating polygon points too low");
		
		GeometryFactory fact=new GeometryFactory();
		double eastLen=Spherical.longitudeEastOf(circleCenterLat,circleCenterLon,circleRadius);
		double northLen=Spherical.latitudeNorthOf(circleCenterLat,circleCenterLon,circleRadius);
		// Separate lon and lat radii make an ellipse in degrees that spans circleRadius meters
		// east and north of the center.
		double radiusLon=Math.abs(eastLen-circleCenterLon);
		double radiusLat=Math.abs(northLen-circleCenterLat);
				
		Coordinate[] coords=new Coordinate[n+1];
		
		for (int i=0; i<coords.length-1; i++) {			
			// Example with n=60: t steps by 6 degrees, starting at due east and running
			// counter-clockwise.
			double t=2.0*i/(coords.length-1)*Math.PI;			
			double pt_y=Math.sin(t);
			double pt_x=Math.cos(t);
			
			pt_x*=radiusLon;
			pt_y*=radiusLat;
			
			coords[i]=new Coordinate(circleCenterLon+pt_x,circleCenterLat+pt_y);
		}				
		// The last coordinate repeats the first to close the ring.
		coords[coords.length-1]=coords[0];

		return fact.createPolygon(fact.createLinearRing(coords),new LinearRing[0]);
	}
	
	/** 
	 * Computes the spherical area size of a polygon geometry.
	 * @param geom The geometry the area size should be computed.
	 * @param failNonArea If true, an exception is thrown if the geometry is not or does not contain an areal geometry instance (Polygon or GeometryCollection) else the area size is set to 0.
	 */
	public static double areaSize(Geometry geom,boolean failNonArea) {
		if (geom instanceof Point) {
			if (failNonArea) throw new RuntimeException("areaSize should compute a Point's area but failNonArea==true");
			else return 0.0;
		} else if (geom instanceof LineString) {
			if (failNonArea) throw new RuntimeException("areaSize should compute a LineString's area but failNonArea==true");
			else return 0.0;
		} else {
			// Holes are subtracted from the outer ring's area; MultiPolygons are handled by the
			// collection branch.
			if (geom instanceof Polygon) {
				double sum=areaSizeLinearRing(((Polygon)geom).getExteriorRing());
				
				for (int i=0;i<((Polygon)geom).getNumInteriorRing();i++) 
					sum=sum-areaSizeLinearRing(((Polygon)geom).getInteriorRingN(i));
				
				return sum;
			} else if (geom instanceof GeometryCollection) {
				double sum=0;
				for(int i=0;i<geom.getNumGeometries();i++) {
					Geometry g=geom.getGeometryN(i);
					sum+=areaSize(g,failNonArea);
				}
				return sum;
			} else {
				if (failNonArea) throw new RuntimeException("areaSize cannot compute area size of geometry class "+geom.getClass().getName());
				else return 0.0;
			}
		}
	}
	
	// Berechnet die spherische Flaeche des Rings (LineString muss geschlossener Linienzug sein: "Simple-function")
	private static double areaSizeLinearRing(LineString ls) {
		int n=ls.getNumPoints();
		
		double[] latPointsDeg=new double[n];
		double[] lonPointsDeg=new double[n];

		for (int k=0;k<n;k++) {
			Coordinate c=ls.getCoordinateN(k);
			latPointsDeg[k]=c.y;//(y=latitude)
			lonPointsDeg[k]=c.x;//(x=longitude)
		}
		
		// Spherical area works on degrees, with y taken as latitude and x as longitude.
		return Spherical.sphericPolygonArea(latPointsDeg,lonPointsDeg);						
	}
    
	/** 
	 * Computes the spherical length of a linestring geometries.
	 * @param geom The linestring geometries, where the length should be computed.
	 * @param failNonLine If true, an exception is thrown if the geometry is not or does not contain a linear geometry instance (LineString or GeometryCollection) else the length is set to 0.
	 */
	public static double lineLength(Geometry geom,boolean failNonLine) {
		// Sums great-circle segment lengths in meters; a line with zero or one point has length 0.
		if (geom instanceof LineString) {
			int npts=((LineString)geom).getNumPoints();
			
			double latp=Double.NaN;
			double lonp=Double.NaN;
			
			double length=0;
						
			for (int i=0;i<npts;i++) {				
				Coordinate c=((LineString)geom).getCoordinateN(i);
			
				double lat=c.y; // latitude		
				double lon=c.x; // longitude		
				
				// The first point has no predecessor, so the NaN seeds are never used in a
				// distance.
				if (i>0)				
					length+=Spherical.greatCircleMeters(latp,lonp,lat,lon);
				
				latp=lat;
				lonp=lon;
			}
			
			return length;
		} else if (geom instanceof GeometryCollection) {
			double sum=0;
			for(int i=0;i<geom.getNumGeometries();i++) {
				Geometry g=geom.getGeometryN(i);
				sum+=lineLength(g,failNonLine);
			}
			return sum;
		} else {
			if (failNonLine) throw new RuntimeException("lineLength cannot compute area size of geometry class "+geom.getClass().getName());
			else return 0.0;
		}
	}
    			
}
