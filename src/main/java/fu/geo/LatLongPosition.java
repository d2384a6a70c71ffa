/*
 * Immutable latitude/longitude pair with a copy constructor and an approximate equality test.
 */
package fu.geo;

public class LatLongPosition {
	
	private double latitude;
	private double longitude;

	public LatLongPosition(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	public LatLongPosition(LatLongPosition o) {
		this.latitude = o.latitude;
		this.longitude = o.longitude;
	}
	
	public double getLatitude() {
		return this.latitude;
	}
	
	public double getLongitude() {
		return this.longitude;		
	}
	
	/**
	 * Both coordinates must differ by less than 1e-7; a null argument throws.
	 */
	public boolean equalsWithEpsilon(LatLongPosition o2) {
		return 
			Math.abs(this.latitude - o2.latitude)<1e-7 && Math.abs(this.longitude-o2.longitude)<1e-7;
	}
}
