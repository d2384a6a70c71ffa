/*
 * Computes concave hulls of 2D points with the welmera ConcaveHull on JTS geometries, either for
 * the whole point set or for each cluster found by Clustering. concaveHullJTS builds the JTS input
 * and returns the hull geometry. concaveHull turns a polygon hull into a list of {x, y} arrays.
 * The multi variants cluster first, then return one ring per cluster or the union of the hull
 * geometries.
 */
package fu.util;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.util.ArrayList;

import welmera.geometry.algorithm.ConcaveHull;

/**
 * Concave hulls with welmera/geometry/algorithm implementation
 */


public class ConcaveHullGenerator {
	static private GeometryFactory gf = new GeometryFactory();

	public static Geometry concaveHullJTS(ArrayList<double[]> inputCoords, double param) {
		Point[] pointsArray = new Point[inputCoords.size()];
		for (int i = 0; i < inputCoords.size(); i++) {
			double[] currPoint = inputCoords.get(i);
			Coordinate coord = new Coordinate();
			coord.x = currPoint[0];
			coord.y = currPoint[1];
			pointsArray[i] = gf.createPoint(coord);
		}
		// All points go into one collection, which is the input handed to ConcaveHull together
		// with param.
		GeometryCollection geomCollection = new GeometryCollection(pointsArray, gf);
		ConcaveHull concaveHull = new ConcaveHull(geomCollection, param);
		return concaveHull.getConcaveHull();
	}

	public static ArrayList<double[]> concaveHull(ArrayList<double[]> inputCoords, double param) {
		ArrayList<double[]> outputCoords = new ArrayList<double[]>();

		Geometry cH = concaveHullJTS(inputCoords, param);
		// Only a Polygon result is handled; any other geometry raises a RuntimeException naming
		// its class.
		if (!(cH instanceof Polygon)) {
			throw (new RuntimeException("ConcaveHull.getConcaveHull returns geometry " + cH.getClass().getName()
					+ " but only Polygon can be processed"));
		}

		Polygon cHPoly = (Polygon) cH;
		LineString ring = cHPoly.getExteriorRing();
		// Copies the exterior ring's coordinates in order; any holes are ignored.
		for (int i = 0; i < ring.getNumPoints(); i++) {
			Coordinate pt = ring.getCoordinateN(i);
			double[] coord = { pt.x, pt.y };
			outputCoords.add(coord);
		}
		return outputCoords;
	}

	public static ArrayList<ArrayList<double[]>> concaveMultiHull(ArrayList<double[]> inputCoords, double param) {
		// param serves both as the clustering threshold and as the hull parameter; cluster also
		// empties inputCoords.
		ArrayList<ArrayList<double[]>> groups = Clustering.cluster(inputCoords, null, param);
		ArrayList<ArrayList<double[]>> results = new ArrayList<ArrayList<double[]>>(groups.size());

		for (int i = 0; i < groups.size(); i++)
			results.add(concaveHull(groups.get(i), param));

		return results;
	}

	public static Geometry concaveMultiHullJTS(ArrayList<double[]> inputCoords, double param) {
		ArrayList<ArrayList<double[]>> groups = Clustering.cluster(inputCoords, null, param);

		// With empty input, cluster returns no groups, so get(0) throws IndexOutOfBoundsException.
		Geometry results = concaveHullJTS(groups.get(0), param);
		for (int i = 1; i < groups.size(); i++) {
			results = results.union(concaveHullJTS(groups.get(i), param));
		}

		return results;
	}

}
