/*
 * Sets bounds on each cell from a JTS Delaunay triangulation of all sites. Each site carries its
 * list index through the triangulation, so every triangle can add, to each of its three corners,
 * the pair of the other two. A second pass uses Spherical to compute the circumcentre of each such
 * triangle around a site and takes their convex hull. When the hull contains the site, its
 * envelope, capped at maxMeters in each direction, gives the bounds; otherwise the maxMeters
 * limits alone are used. The south, north, west and east values go into d3 to d6, and with
 * doClipPolygon the hull, clipped when capped, goes into obj2.
 */
package fu.util;

import com.vividsolutions.jts.algorithm.ConvexHull;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.TopologyException;
import com.vividsolutions.jts.triangulate.DelaunayTriangulationBuilder;

import fu.geo.Spherical;
import fu.obj.D6OO;

import java.util.ArrayList;

/**
 * For each site, builds the polygon of circumcentres of its Delaunay triangles and uses its
 * bounding box, limited to maxMeters around the site, as the cell's bounds.
 */
public class VoronoiMBR<T>
{
    /**
     * One shared factory serves the triangulation, the hulls and the test points.
     */
    private static final GeometryFactory geomFact = new GeometryFactory();
    
    /**
     * Overwrites d3 to d6 for every cell; obj2 changes only when doClipPolygon is set and a hull
     * containing the site is found.
     */
    public void computeVoronoiMBRs(ArrayList<D6OO<T,Polygon>> cells, double maxMeters, boolean doClipPolygon)
    {
        DelaunayTriangulationBuilder d = new DelaunayTriangulationBuilder();
        @SuppressWarnings("unchecked")
        ArrayList<int[]>[] neighbourTriangleDots = new ArrayList[cells.size()];
        ArrayList<Coordinate> sites = new ArrayList<Coordinate>();
        for (int dot = 0; dot < cells.size(); dot++)
        {
            neighbourTriangleDots[dot] = new ArrayList<int[]>();
            D6OO<T,Polygon> cell = cells.get(dot);
            // The site index is stored in the z value of the coordinate
            sites.add(new Coordinate(cell.d2, cell.d1, Double.longBitsToDouble(dot)));
        }
        d.setSites(sites);
        Geometry delaunay = d.getTriangles(geomFact);
        // The GeometryCollection of the Delaunay has type GEOMETRYCOLLECTION (all triangles polygons)
        if (!(delaunay instanceof GeometryCollection))
            throw new RuntimeException(
                    "Error performing Delaunay: result is " + delaunay.getClass().getName() + " and not GeometryCollection");
        GeometryCollection delaunayGeom = (GeometryCollection) delaunay;
        for (int triangle = 0; triangle < delaunayGeom.getNumGeometries(); triangle++)
        {
            Geometry triangleGeom = delaunayGeom.getGeometryN(triangle);
            if (!(triangleGeom instanceof Polygon))
                throw new RuntimeException(
                        "Error performing Delaunay: result triangle " + triangle + " is " + triangleGeom.getClass().getName() + " and not Polygon");
            // A closed ring repeats its first point, so a triangle has four points and only the
            // first three are distinct.
            LineString triangleGeomLS = ((Polygon) triangleGeom).getExteriorRing();
            int l = triangleGeomLS.getNumPoints();
            if (l != 4)
                throw new RuntimeException("Error performing Delaunay: triangle " + triangle + " has " + l + " points and not 4");
            Coordinate p0 = triangleGeomLS.getCoordinateN(0);
            Coordinate p1 = triangleGeomLS.getCoordinateN(1);
            Coordinate p2 = triangleGeomLS.getCoordinateN(2);
            // The raw bits give back the long stored for the site, and the int cast yields its
            // index: index 7 goes in as longBitsToDouble(7) and comes back as 7.
            int dot0 = (int) Double.doubleToRawLongBits(p0.z);
            int dot1 = (int) Double.doubleToRawLongBits(p1.z);
            int dot2 = (int) Double.doubleToRawLongBits(p2.z);
            // Each corner records the other two, so a site on k triangles ends up with k pairs.
            neighbourTriangleDots[dot0].add(new int[] { dot1, dot2 });
            neighbourTriangleDots[dot1].add(new int[] { dot0, dot2 });
            neighbourTriangleDots[dot2].add(new int[] { dot0, dot1 });
        }
        for (int dot = 0; dot < cells.size(); dot++)
        {
            D6OO<T,Polygon> cell = cells.get(dot);
            double cellLongitude = cell.d2;
            double cellLatitude = cell.d1;
            ArrayList<int[]> neighbourTriangle = neighbourTriangleDots[dot];
            // One circumcentre per triangle around the site, in the same (longitude, latitude)
            // order as the sites.
            Coordinate[] points = new Coordinate[neighbourTriangle.size()];
            // Set when any circumcentre fails; that entry of points stays null, and the hull is
            // skipped.
            boolean fault = false;
            for (int point = 0; point < neighbourTriangle.size(); point++)
            {
                int[] neighbour = neighbourTriangle.get(point);
                D6OO<T,Polygon> neighbour1P = cells.get(neighbour[0]);
                double neighbour1PLongitude = neighbour1P.d2;
                double neighbour1PLatitude = neighbour1P.d1;
                D6OO<T,Polygon> neighbour2P = cells.get(neighbour[1]);
                double neighbour2PLongitude = neighbour2P.d2;
                double neighbour2PLatitude = neighbour2P.d1;
                try
                {
                    double[] circleCenter = Spherical.circleCenterFromThreePoints(cellLatitude, cellLongitude, neighbour1PLatitude,
                            neighbour1PLongitude, neighbour2PLatitude, neighbour2PLongitude);
                    points[point] = new Coordinate(circleCenter[1], circleCenter[0]);
                }
                catch (IllegalArgumentException e)
                {
                    // Rounding error; two or more points in line
                    fault = true;
                }
            }
            // Default bounds: maxMeters north, south, east and west of the site.
            double north = Spherical.latitudeNorthOf(cellLatitude, cellLongitude, maxMeters);
            double south = Spherical.latitudeNorthOf(cellLatitude, cellLongitude, -maxMeters);
            double east = Spherical.longitudeEastOf(cellLatitude, cellLongitude, maxMeters);
            double west = Spherical.longitudeEastOf(cellLatitude, cellLongitude, -maxMeters);
            // The bounds start from the defaults, which remain when no usable hull exists.
            double northB = north;
            double southB = south;
            double eastB = east;
            double westB = west;
            // The hull is only used if every circle center could be computed
            if (!fault && points.length > 2)
            {
                // At least three circumcentres are required before a hull is tried, and a hull
                // that is not a Polygon leaves the defaults in place.
                ConvexHull convexHull = new ConvexHull(points, geomFact);
                Geometry ch = convexHull.getConvexHull();
                if (ch instanceof Polygon)
                {
                    Polygon hull = (Polygon) ch;
                    // The hull is only used when it contains the site, built as (lon, lat) like
                    // the sites.
                    if (hull.contains(geomFact.createPoint(new Coordinate(cellLongitude, cellLatitude))))
                    {
                        // With doClipPolygon the hull becomes the cell polygon even when none of
                        // its bounds need capping.
                        if (doClipPolygon) cell.obj2 = hull;
                        Envelope envelope = hull.getEnvelopeInternal();
                        northB = envelope.getMaxY();
                        southB = envelope.getMinY();
                        eastB = envelope.getMaxX();
                        westB = envelope.getMinX();
                        // Limit the bounds to the maxMeters distance around the site:
                        boolean complexGeometry = false;
                        // Each side reaching past the maxMeters limit is capped and marks the
                        // polygon for clipping; a hull reaching 0.3 degrees north of a site whose
                        // north limit lies 0.1 degrees away is cut back to 0.1.
                        if (northB > north)
                        {
                            northB = north;
                            complexGeometry = true;
                        }
                        if (southB < south)
                        {
                            southB = south;
                            complexGeometry = true;
                        }
                        if (eastB > east)
                        {
                            eastB = east;
                            complexGeometry = true;
                        }
                        if (westB < west)
                        {
                            westB = west;
                            complexGeometry = true;
                        }
                        if (doClipPolygon && complexGeometry)
                        {
                            try
                            {
                                // Clipping to the capped bounds keeps the polygon inside the box
                                // written to d3 to d6; any result other than a Polygon leaves the
                                // hull unchanged.
                                Polygon square = GeomUtil.createRect(westB, southB, eastB, northB);
                                Geometry clipped = cell.obj2.intersection(square);
                                if (clipped instanceof Polygon)
                                    cell.obj2 = (Polygon) clipped;
                            }
                            catch (TopologyException e)
                            {
                                // Keep the unclipped polygon
                            }
                        }
                    }
                }
            }
            // Written for every cell, either from the capped hull envelope or from the maxMeters
            // defaults.
            cell.d3 = southB;
            cell.d4 = northB;
            cell.d5 = westB;
            cell.d6 = eastB;
        }
    }
}
