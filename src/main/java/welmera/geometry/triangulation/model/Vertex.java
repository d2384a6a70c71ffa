/*
 * Holds a numbered point with an optional coordinate and a flag marking it as a border vertex; the
 * fields are set through the constructors or the setters.
 */
package welmera.geometry.triangulation.model;

import com.vividsolutions.jts.geom.Coordinate;

public class Vertex {
	private int id;
	private Coordinate coordinate;
	
	/**
	 * Is the vertex a border vertex
	 */
	private boolean border;
	
	/**
	 * Fields not passed to a constructor keep the Java defaults: id 0, coordinate null, border
	 * false.
	 */
	public Vertex() {
		
	}
	
	public Vertex(int id) {
		this.id = id;
	}
	
	public Vertex(int id, Coordinate coordinate) {
		this.id = id;
		this.setCoordinate(coordinate);
	}

	public Vertex(int id, boolean border) {
		this.id = id;
		this.border = border;
	}

	public Vertex(int id, Coordinate coordinate, boolean border) {
		this.id = id;
		this.border = border;
		this.setCoordinate(coordinate);
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Coordinate getCoordinate() {
		return coordinate;
	}

	/**
	 * Stores the given reference, so later changes to that Coordinate object show through
	 * getCoordinate.
	 */
	public void setCoordinate(Coordinate coordinate) {
		this.coordinate = coordinate;
	}

	public boolean isBorder() {
		return border;
	}

	public void setBorder(boolean border) {
		this.border = border;
	}
}
