package fu.esi;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKBWriter;

import java.util.ArrayList;

/** {@link ESI ESI} based routines for Spatial SQL queries 
 */
public class SQL {
  /**
   * Column names used in every generated WHERE clause. They are public and mutable, so a change
   * affects all later queries.
   */
  public static String INDEX1_COL="GAO_INDEX1";
  public static String INDEX2_COL="GAO_INDEX2";
  public static String MBR_N_COL="GAO_MBR_N";
  public static String MBR_S_COL="GAO_MBR_S";
  public static String MBR_W_COL="GAO_MBR_W";
  public static String MBR_E_COL="GAO_MBR_E";
  public static boolean COMPLETELY_INSIDE=true;
  public static boolean OVERLAPS=false;
  
  /**
   * Each reader and writer is a single shared instance, so calls lock on it to serialize use
   * across threads.
   */
  private static final WKBReader wkbReader=new WKBReader();
  private static final WKBWriter wkbWriter=new WKBWriter(); 
  private static final WKBWriter wkbWriter3D=new WKBWriter(3); 
  
  public static Geometry wkb2Geometry(byte[] geom) throws ParseException {      
   synchronized(wkbReader) {     
     return wkbReader.read(geom); 
   }
  }
           
  public static byte[] geometry2wkb(Geometry geom) { 
   synchronized(wkbWriter) {   
     return wkbWriter.write(geom); 
   } 
  }

  /**
   * WKBWriter(3) writes the Z ordinate as well.
   */
  public static byte[] geometry2wkb3D(Geometry geom) { 
   synchronized(wkbWriter) {     
     return wkbWriter3D.write(geom); 
   } 
  }

  /** Provides a <code>String</code> for embedding in WHERE clause of SQL queries based on {@link ESI ESI} Index structure. 
   * @param geom geometry (JTS) for defining MBR of search rectangle
   * @param overlap {@link #COMPLETELY_INSIDE} for objects lying completely inside the rectangle, {@link #OVERLAPS} for objects overlapping it
   * @return WHERE clause for SQL query
   */
  public static String createIndexQuery(Geometry geom, boolean overlap) {
   // Only the envelope is used, so the shape of the geometry beyond its bounding box does not
   // affect the query.
   Envelope env=geom.getEnvelopeInternal();
   Coordinate coord[]=new Coordinate[2];
   coord[0]=new Coordinate(env.getMinX(),env.getMinY());
   coord[1]=new Coordinate(env.getMaxX(),env.getMaxY());
   return createIndexQuery(coord,overlap);
  }
  
	/** Provides a <code>String</code> for embedding in WHERE clause of SQL queries based on {@link ESI ESI} Index structure. 
   * @param lowX Minimum longitude 
   * @param highY Maximum latitude 
   * @param highX Maximum longitude 
   * @param lowY Minimum latitude 
   * @param overlap {@link #COMPLETELY_INSIDE} for objects lying completely inside the rectangle, {@link #OVERLAPS} for objects overlapping it
   * @return String WHERE clause for SQL query
   */
  public static String createIndexQuery(double lowX, double highY, double highX, double lowY, boolean overlap) {
    Coordinate coord[]=new Coordinate[2];
    coord[0]=new Coordinate(lowX,lowY);
    coord[1]=new Coordinate(highX,highY);      
    return createIndexQuery(coord,overlap);
  }    
  
  /** Provides a <code>String</code> for embedding in WHERE clause of SQL queries based on {@link ESI ESI} Index structure. 
   * @param point Coordinates (JTS of size 2+) for defining MBR of search rectangle 
   * @param overlap {@link #COMPLETELY_INSIDE} for objects lying completely inside the rectangle, {@link #OVERLAPS} for objects overlapping it
   * @return String WHERE clause for SQL query
   */
  public static String createIndexQuery(Coordinate[] point, boolean overlap) {
    // point[0] is the lower-left corner and point[1] the upper-right; any further coordinates are
    // ignored.
    double x1=point[0].x;
    double y1=point[0].y;
    double x10=point[1].x;
    double y10=point[1].y;        
    StringBuffer ret=new StringBuffer();  
    // Latitudes are passed first, then longitudes.
    ESIentry indexes=ESI.getIndexEntry(y1,y10,x1,x10);
    long index1=indexes.index1;
    long index2=indexes.index2;
    // Each element is either a two-value range [from,to] or a single index value.
    long rel1[][]=ESI.getRelated(index1);
    long rel2[][]=ESI.getRelated(index2); 
    ret.append("(");     
    for(int i=0;i<rel1.length;i++) {
      long rel[]=rel1[i];
      // overlap true equals COMPLETELY_INSIDE. In that case only ranges and the entry equal to the
      // object's own index are kept; otherwise every related entry is used.
      if (!overlap || rel.length==2 || rel[0]==index1) {  
        if (rel.length==2) ret.append(INDEX1_COL+" BETWEEN "+rel[0]+" AND "+rel[1]);  
        else ret.append(INDEX1_COL+"="+rel[0]);
        if (i<rel1.length-1) ret.append(" OR ");
      } 
    }
    ret.append(") AND (");
    for(int i=0;i<rel2.length;i++) {
      long rel[]=rel2[i];
      if (!overlap || rel.length==2 || rel[0]==index2) {  
        if (rel.length==2) ret.append(INDEX2_COL+" BETWEEN "+rel[0]+" AND "+rel[1]);  
        else ret.append(INDEX2_COL+"="+rel[0]);
        if (i<rel2.length-1) ret.append(" OR ");
      }
    }
    // The index terms above only narrow the candidates; the MBR terms below decide the exact box
    // relation.
    ret.append(") AND ");
    // Inside test: the object's box lies within the query box. The else branch is an intersection
    // test: the boxes share at least one point.
    if (overlap) {
      ret.append(MBR_N_COL+"<="+y10+" AND ");
      ret.append(MBR_S_COL+">="+y1+" AND ");
      ret.append(MBR_W_COL+">="+x1+" AND ");
      ret.append(MBR_E_COL+"<="+x10);
    }
    else {
      ret.append(MBR_S_COL+"<="+y10+" AND ");
      ret.append(MBR_N_COL+">="+y1+" AND ");
      ret.append(MBR_E_COL+">="+x1+" AND ");
      ret.append(MBR_W_COL+"<="+x10);
    }
    return ret.toString();
  }
  
  /** Provides a long[rows_or_columns][from,to][0]-array for further processing with {@link ESI ESI} Index structure. 
   * @param geom geometry (JTS) for defining MBR of search rectangle
   * @param overlap {@link #COMPLETELY_INSIDE} for objects lying completely inside the rectangle, {@link #OVERLAPS} for objects overlapping it
   * @return long[rows_or_columns][from,to][0]-array for further processing with {@link ESI ESI} Index structure.
   */
  public static long[][][] createIndexArray(Geometry geom, boolean overlap) {
   Envelope env=geom.getEnvelopeInternal();
   Coordinate coord[]=new Coordinate[2];
   // As in the overload below, the maximum x goes first, since the Coordinate[] overload reads x
   // in swapped order.
   coord[0]=new Coordinate(env.getMaxX(),env.getMinY());
   coord[1]=new Coordinate(env.getMinX(),env.getMaxY());
   return createIndexArray(coord,overlap);      
  }
  
  /** Provides a long[rows_or_columns][from,to][0]-array for further processing with {@link ESI ESI} Index structure. 
   * @param lowX Minimum longitude 
   * @param highY Maximum latitude 
   * @param highX Maximum longitude 
   * @param lowY Minimum latitude 
   * @param overlap {@link #COMPLETELY_INSIDE} for objects lying completely inside the rectangle, {@link #OVERLAPS} for objects overlapping it
   * @return long[rows_or_columns][from,to][0]-array for further processing with {@link ESI ESI} Index structure.
   */
  public static long[][][] createIndexArray(double lowX, double highY, double highX, double lowY, boolean overlap) {
    Coordinate coord[]=new Coordinate[2];
    // highX goes into point[0] and lowX into point[1] because the Coordinate[] overload reads x in
    // swapped order, giving x1=lowX and x10=highX.
    coord[0]=new Coordinate(highX,lowY);
    coord[1]=new Coordinate(lowX,highY);      
    return createIndexArray(coord,overlap);      
  }
  
  /** Provides a long[rows_or_columns][from,to][0]-array for further processing with {@link ESI ESI} Index structure. 
   * @param point Coordinates (JTS of size 2+) for defining MBR of search rectangle 
   * @param overlap {@link #COMPLETELY_INSIDE} for objects lying completely inside the rectangle, {@link #OVERLAPS} for objects overlapping it
   * @return long[rows_or_columns][from,to][0]-array for further processing with {@link ESI ESI} Index structure.
   */
  public static long[][][] createIndexArray(Coordinate[] point, boolean overlap) {    
    // x values are taken from the second and first coordinate respectively
    double x1=point[1].x;
    double x10=point[0].x;         
    double y1=point[0].y;
    double y10=point[1].y; 
    ESIentry indexes=ESI.getIndexEntry(y1,y10,x1,x10);
    long index1=indexes.index1;
    long index2=indexes.index2;
    long rel1[][]=ESI.getRelated(index1);
    long rel2[][]=ESI.getRelated(index2); 
    ArrayList<long[]> rowVect=new ArrayList<long[]>();
    ArrayList<long[]> colVect=new ArrayList<long[]>();
    for(int i=0;i<rel1.length;i++) {
      long rel[]=rel1[i];
      // A single value v becomes [v,v], so callers always see from/to pairs.
      long minmax[]=new long[2];
      if (!overlap || rel.length==2 || rel[0]==index1) {    
        if (rel.length==2) {
          minmax[0]=rel[0];
          minmax[1]=rel[1];
        }
        else {
          minmax[0]=rel[0];
          minmax[1]=rel[0];
        }
        rowVect.add(minmax);
      } 
    }
    for(int i=0;i<rel2.length;i++) {
      long rel[]=rel2[i];
      long minmax[]=new long[2];
      if (!overlap || rel.length==2 || rel[0]==index2) {  
        if (rel.length==2) {
          minmax[0]=rel[0];
          minmax[1]=rel[1];
        }
        else {
          minmax[0]=rel[0];
          minmax[1]=rel[0];
        }
        colVect.add(minmax);
      } 
    }
    // ret[0] holds the pairs derived from index1 and ret[1] those from index2.
    long ret[][][]=new long[2][][];
    ret[0]=new long[rowVect.size()][];
    for(int i=0;i<rowVect.size();i++) ret[0][i]=rowVect.get(i);
    ret[1]=new long[colVect.size()][];
    for(int i=0;i<colVect.size();i++) ret[1][i]=colVect.get(i);
    return ret;
  }
  
  
}
