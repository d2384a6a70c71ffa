package welmera.geometry.algorithm;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateList;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.triangulate.DelaunayTriangulationBuilder;
import com.vividsolutions.jts.triangulate.quadedge.QuadEdge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import welmera.geometry.triangulation.DoubleComparator;
import welmera.geometry.triangulation.model.Vertex;

/**
 * Concave hull of a point set by edge length: starting from the Delaunay triangulation, border
 * edges longer than the threshold are taken away with their triangle, longest first, as long as
 * the remaining triangles stay one polygon without holes.
 */
public class ConcaveHull {
	private GeometryFactory geomFactory;
	private GeometryCollection geometries;
	private double threshold;

	public ConcaveHull(GeometryCollection geometries, double threshold) {
		this.geometries = geometries;
		this.threshold = threshold;
		this.geomFactory = geometries.getFactory();
	}

	/**
	 * @return a Point for one distinct point, a LineString for two or for points on one line,
	 *         otherwise a Polygon
	 */
	public Geometry getConcaveHull() {
		// Duplicates count once, so the size checks see distinct points only.
		CoordinateList sites = DelaunayTriangulationBuilder.extractUniqueCoordinates(this.geometries);
		if (sites.size() == 1) {
			return this.geomFactory.createPoint(sites.getCoordinate(0));
		}
		if (sites.size() == 2) {
			return this.geomFactory.createLineString(sites.toCoordinateArray());
		}
		DelaunayTriangulationBuilder builder = new DelaunayTriangulationBuilder();
		builder.setSites(this.geometries);
		// false leaves out triangles touching the subdivision's frame, so only triangles over the
		// input points remain.
		List<QuadEdge[]> triangles = builder.getSubdivision().getTriangleEdges(false);
		if (triangles.isEmpty()) {
			// all points on one line
			return this.geometries.convexHull();
		}

		// vertices and the triangles on each side of every edge
		Map<Coordinate, Vertex> vertices = new HashMap<Coordinate, Vertex>();
		// Corner i is the origin of edge i, so edge i runs from corner i to corner (i+1)%3.
		Vertex[][] corners = new Vertex[triangles.size()][3];
		// Each edge maps to the one or two triangles sharing it; a single entry marks a border
		// edge.
		Map<Long, List<Integer>> edgeTriangles = new HashMap<Long, List<Integer>>();
		for (int t = 0; t < triangles.size(); t++) {
			for (int i = 0; i < 3; i++) {
				Coordinate c = triangles.get(t)[i].orig().getCoordinate();
				Vertex v = vertices.get(c);
				if (v == null) {
					// Ids count up from 0, so they stay non-negative and edgeKey's OR never
					// sign-extends into the upper half.
					v = new Vertex(vertices.size(), c);
					vertices.put(c, v);
				}
				corners[t][i] = v;
			}
			for (int i = 0; i < 3; i++) {
				Long key = edgeKey(corners[t][i], corners[t][(i + 1) % 3]);
				if (!edgeTriangles.containsKey(key)) {
					edgeTriangles.put(key, new ArrayList<Integer>(2));
				}
				edgeTriangles.get(key).add(t);
			}
		}

		// border edges, each with its triangle and its index in the triangle
		Map<QuadEdge, Double> lengths = new HashMap<QuadEdge, Double>();
		Map<QuadEdge, int[]> places = new HashMap<QuadEdge, int[]>();
		List<QuadEdge> border = new ArrayList<QuadEdge>();
		for (int t = 0; t < triangles.size(); t++) {
			for (int i = 0; i < 3; i++) {
				if (edgeTriangles.get(edgeKey(corners[t][i], corners[t][(i + 1) % 3])).size() == 1) {
					corners[t][i].setBorder(true);
					corners[t][(i + 1) % 3].setBorder(true);
					addBorderEdge(triangles.get(t)[i], t, i, lengths, places, border);
				}
			}
		}

		// The loop reads only index 0, so the comparator must put the longest edge first.
		DoubleComparator longestFirst = new DoubleComparator(lengths);
		boolean[] removed = new boolean[triangles.size()];
		Collections.sort(border, longestFirst);
		// Stops at the first edge not longer than the threshold; an edge exactly at the threshold
		// stays.
		while (!border.isEmpty() && lengths.get(border.get(0)) > this.threshold) {
			int[] place = places.get(border.remove(0));
			int t = place[0];
			// (i+2)%3 is the one corner not on edge i.
			Vertex opposite = corners[t][(place[1] + 2) % 3];
			// a border vertex opposite would pinch the polygon or cut it in two
			if (opposite.isBorder()) {
				// The edge is already off the list, so it is never tried again, even after its
				// neighbours change.
				continue;
			}
			removed[t] = true;
			opposite.setBorder(true);
			// the two other edges now border the neighbouring triangles
			for (int k = 1; k < 3; k++) {
				int i = (place[1] + k) % 3;
				// Only neighbours across the two remaining edges gain a new border edge; an edge
				// already on the border has no neighbour here.
				for (int n : edgeTriangles.get(edgeKey(corners[t][i], corners[t][(i + 1) % 3]))) {
					if (n != t) {
						// Looked up again because the shared edge has another index in the
						// neighbour.
						int j = indexOfEdge(corners[n], corners[t][i], corners[t][(i + 1) % 3]);
						addBorderEdge(triangles.get(n)[j], n, j, lengths, places, border);
					}
				}
			}
			// New border edges were appended, so the list is sorted again before the next pick.
			Collections.sort(border, longestFirst);
		}

		List<Polygon> kept = new ArrayList<Polygon>();
		for (int t = 0; t < triangles.size(); t++) {
			if (!removed[t]) {
				// A LinearRing must be closed, hence the first corner repeated.
				Coordinate[] ring = { corners[t][0].getCoordinate(), corners[t][1].getCoordinate(),
						corners[t][2].getCoordinate(), corners[t][0].getCoordinate() };
				kept.add(this.geomFactory.createPolygon(this.geomFactory.createLinearRing(ring), null));
			}
		}
		// Union merges the kept triangles into one geometry.
		return this.geomFactory.buildGeometry(kept).union();
	}

	private static Long edgeKey(Vertex a, Vertex b) {
		// Ids 3 and 7 give (3<<32)|7 in either order, so both directions of an edge share one key.
		return ((long) Math.min(a.getId(), b.getId()) << 32) | Math.max(a.getId(), b.getId());
	}

	private static int indexOfEdge(Vertex[] triangle, Vertex a, Vertex b) {
		for (int j = 0; j < 3; j++) {
			if (edgeKey(triangle[j], triangle[(j + 1) % 3]).equals(edgeKey(a, b))) {
				return j;
			}
		}
		throw new IllegalStateException("edge not in triangle");
	}

	private static void addBorderEdge(QuadEdge edge, int triangle, int index, Map<QuadEdge, Double> lengths,
			Map<QuadEdge, int[]> places, List<QuadEdge> border) {
		// The length is stored once, so sorting reads a fixed value per edge.
		lengths.put(edge, edge.getLength());
		places.put(edge, new int[] { triangle, index });
		border.add(edge);
	}
}
