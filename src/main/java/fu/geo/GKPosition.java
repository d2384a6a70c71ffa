package fu.geo;

import org.iu.gps.COORD;
import org.iu.gps.XY;

/** Represents a geographical position in the Bessel Gau&szlig;-Kr&uuml;ger Projection with GK_DATUM = 103. */
public class GKPosition {
  /**
   * Datum code passed to COORD for both projection directions.
   */
  private final static int GK_DATUM=103;
  private double easting,northing;
  
  public GKPosition() {
    easting=0.0;
    northing=0.0;
  }

  public GKPosition(GKPosition pos) {
    easting=pos.easting;
    northing=pos.northing;
  }
    
  public GKPosition(double easting_x, double northing_y) {
    easting=easting_x;
    northing=northing_y;
  }
  
  /** @param d Longitude in decimal degree. */
  private static int getMerid(double d) {
    // Nearest multiple of 3 degrees, as a zone number. For 13.4, 13.4/3+0.5=4.97 truncates to 4,
    // which is central meridian 12°.
    return (int)(d/3.0+0.5);
  }	      

  /** @param d Northing (Bessel-Gau&szlig;-Krueger). */  
  public void setNorthing(double d) {
    northing=d;  
  }

  public double getNorthing() {
    return northing;
  }

  /** @param d Easting (Bessel-Gau&szlig;-Krueger). */  
  public void setEasting(double d) {
    easting=d;  
  }
  
  public double getEasting() {
    return easting;
  }

  public int getMerid() {
    // The zone number is read from the million digit of the easting; 4595000 gives 4.
    return (int)Math.round(easting)/1000000;
  }

  /** Projects the GPS coordinates to the nearest Gau&szlig;-Kr&uuml;ger meridian. */  
  public static GKPosition from(LatLongPosition ll) {  
    return from(ll,getMerid(ll.getLongitude()));
  }
  
  /** Projects the GPS coordinates to the specified Gau&szlig;-Kr&uuml;ger meridian. */
  public static GKPosition from(LatLongPosition ll, int merid) {
    GKPosition p=new GKPosition();  
    XY xy=convertToBesselGaussKrueger(ll.getLatitude(),ll.getLongitude(),merid,GK_DATUM);
    p.setNorthing(xy.y);
    p.setEasting(xy.x);
    return p;
  }
    
  /** Transverse Mercator projection on the 3&deg; zone of the given meridian; easting gets 500 km plus the meridian number times 1000 km added. */  
  private static XY convertToBesselGaussKrueger(double lati, double longi, int merid, int datum) {  
    double central_meridian = merid * 3.0;      
    // Projects with height 0 and scale factor 1.0 about a central meridian of zone times 3
    // degrees.
    XY coordinates = new COORD(datum).convertToTM(lati, longi, 0.0, central_meridian, 1.0);
    // A 500 km false easting keeps eastings west of the central meridian positive.
    coordinates.x += 500000.0;
    // The zone prefix makes eastings unique across zones; zone 4 adds 4,000,000.
    coordinates.x += merid*1.0E6;
    return coordinates;
  }
  
  /** Returns the {@link LatLongPosition LatLongPosition} for the specified {@link GKPosition GKPosition}. */
  public static LatLongPosition toLatLong(GKPosition p){
    XY result = COORD.convertToLatLong(p.getEasting(), p.getNorthing(), GK_DATUM);
    return new LatLongPosition(result.x, result.y);
  }

  /** @return X,Y of position. */
  @Override
  public String toString() {
    // Output is rounded to whole meters.
    String ret=String.valueOf((int)Math.round(easting));
    ret+=','+String.valueOf((int)Math.round(northing));
    return ret;
  }  
}
