package pp.dorenda.client2.additional;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Writes a plain-text drawing script: each shape is a header line (POSITIONS, LINE, POLYGON or
 * MULTIPOLYGON with its attributes) followed by one "longitude,latitude" line per point. Label
 * texts are written inside double quotes without escaping, so a quote in a label breaks the header
 * line.
 */
public class UniversalPainterWriter
{
   private PrintWriter printOut = null;
   
   /**
    * Creates a new instance of UniversalPainterWriter
    */
   public UniversalPainterWriter(String filename) throws IOException
   {
      // PrintWriter buffers its output, so nothing is guaranteed to reach the file until close()
      // is called.
      printOut = new PrintWriter(filename);
   }   
   
   /**
    * Writes a single point as a line with a start flag carrying the given label text
    */
   public void flag(double latitude, double longitude, int r, int g, int b, int a, String labelText)
   {
     ArrayList array = new ArrayList();
     array.add(new double[] {latitude, longitude});
     // Mode 1 and size -1 are passed through unchanged; the negative size leaves the rad attribute
     // out of the header.
     this.line(array, r, g, b, a, 1, -1, labelText, null,null);
   }
   
   /**
    * Draw a single position color dot with given size
    * (optionally) attached a label text to that position
    */
   public void position(double latitude, double longitude, int r, int g, int b, int a, int size, String labelText)
   {
     ArrayList array = new ArrayList();
     array.add(new double[] {latitude, longitude});
     this.positions(array, r, g, b, a, size, labelText);
   }
   
   /**
    * Draw all given positions as color dots with given size and color
    * (optionally) attach label text to each position
    */
   public void positions(double latitude[], double longitude[], int r, int g, int b, int a, int size, String labelText)
   {
     ArrayList array = new ArrayList();
     // The longitude array must be at least as long as the latitude array, or this throws; any
     // extra longitudes are ignored.
     for (int i=0; i<latitude.length; i++) array.add(new double[] {latitude[i],longitude[i]});
     this.positions(array, r,g,b,a, size, labelText);
   }
   
   /**
    * Draw all given positions as color dots with given size and color
    */
   public void positions(ArrayList<double[]> latitudelongitude, int r, int g, int b, int a, int size, String labelText)
   {
     String text = "";
     // A null or empty label leaves the text attribute out altogether.
     if (labelText!=null && !labelText.equals("")) text = " text=\""+labelText+"\""; 
     String sizeText = "";
     // Only a size above zero is written here, while line() also writes a size of zero.
     if (size>0) sizeText = " rad="+size; 
     printOut.println("POSITIONS col="+r+","+g+","+b+","+a+text+sizeText);
     Iterator i = latitudelongitude.iterator();
     while(i.hasNext())
     {
       double[] xy = (double[]) i.next();
       // Points are stored as {latitude, longitude} but written as longitude first, e.g. {48.1,
       // 11.5} becomes "11.5,48.1".
       printOut.println(xy[1]+","+xy[0]);
     }
   }
   
   /**
    * Draw all given position as color dots with given size and color
    * (optionally) attach label text to each position
    */
   public void positions(Geometry jtsgeometry, int r, int g, int b, int a, int size, String labelText)
   {
     ArrayList latitudelongitude = new ArrayList();
     if (jtsgeometry instanceof com.vividsolutions.jts.geom.Point)
     {
       com.vividsolutions.jts.geom.Coordinate coord = ((com.vividsolutions.jts.geom.Point) jtsgeometry).getCoordinate();
       // JTS keeps x as longitude and y as latitude, so the pair is swapped into the {latitude,
       // longitude} order the list methods expect.
       latitudelongitude.add(new double[] {coord.y, coord.x});
     }
     else if ((jtsgeometry instanceof MultiPoint) || (jtsgeometry instanceof com.vividsolutions.jts.geom.GeometryCollection))
       for (int i=0; i<jtsgeometry.getNumGeometries(); i++)
       {
         Geometry part = jtsgeometry.getGeometryN(i);
         if (part instanceof com.vividsolutions.jts.geom.Point)
         {
           com.vividsolutions.jts.geom.Coordinate coord = ((com.vividsolutions.jts.geom.Point) part).getCoordinate();
           latitudelongitude.add(new double[] {coord.y, coord.x});
         }
         else
           throw new IllegalArgumentException("positions cannot process JTS geometry "+part.getClass().getName());
       }
     else throw new IllegalArgumentException("positions cannot process JTS geometry "+jtsgeometry.getClass().getName());
     // All points go into a single POSITIONS block that shares one colour, size and label.
     this.positions(latitudelongitude, r, g, b, a, size, labelText);
   }
   
   
   /**
    * Draw a simple line with given color from one lat lon point to another in given mode and size
    * optionally write an arbitrary flag text at start, middle and end
    */   
   public void line(double fromlatitude, double fromlongitude, double tolatitude, double tolongitude, 
                    int r, int g, int b, int a, 
                    int mode, 
                    int size, String startText, String middleText, String endText)
   {
     ArrayList array = new ArrayList();
     array.add(new double[] {fromlatitude, fromlongitude});
     array.add(new double[] {tolatitude, tolongitude});
     this.line(array, r, g, b, a, mode, size, startText, middleText, endText);
   }
   
   /**
    * Draw a line with given color through all given lat lon points in given mode and size
    * optionally write an arbitrary flag text at start, middle and end
    */   
   public void line(double latitude[], double longitude[], 
                    int r, int g, int b, int a, 
                    int mode, 
                    int size, String startText, String middleText, String endText)
   {
     ArrayList array = new ArrayList();
     for (int i=0; i<latitude.length; i++) array.add(new double[] {latitude[i],longitude[i]});
     this.line(array, r,g,b, a, mode, size, startText, middleText, endText);
   }

   /**
    * Draw a line with given color through all given lat lon points in given mode and size
    * (a negative size omits it); optionally write an arbitrary flag text at start, middle and end
    */   
   public void line(ArrayList<double[]> latitudelongitude, int r, int g, int b, int a, int mode, 
                    int size, String startText, String middleText, String endText)
   {
     String sizeText = "";
     // Unlike positions(), a size of zero is written as "rad=0"; only a negative size omits it.
     if (size>=0) sizeText = " rad="+size; 
     String startFlagText = "";
     if (startText!=null && !startText.equals("")) startFlagText = " startflag=\""+startText+"\""; 
     String endFlagText = "";
     if (endText!=null && !endText.equals("")) endFlagText = " endflag=\""+endText+"\""; 
     String middleFlagText = "";
     if (middleText!=null && !middleText.equals("")) middleFlagText = " middleflag=\""+middleText+"\""; 
     printOut.println("LINE mode="+mode+" col="+r+","+g+","+b+","+a+sizeText+startFlagText+endFlagText+middleFlagText);
     Iterator i = latitudelongitude.iterator();
     while(i.hasNext())
     {
       double[] xy = (double[]) i.next();
       // The point order is kept, so the start and end flags attach to the first and last points
       // written.
       printOut.println(xy[1]+","+xy[0]);
     }
   }
   
   /**
    * Line writer method processing JTS linestrings or collections of 
    * linestrings.
    */   
   public void line(Geometry jtsgeometry, int r, int g, int b, int a,
                    int mode,
                    int size, String startText, String middleText, String endText)
   {
     // Each LineString becomes its own LINE block, so the start, middle and end texts repeat on
     // every part of a multi-line.
     if (jtsgeometry instanceof LineString)
     {
       LineString linestring = (LineString) jtsgeometry;
       ArrayList coordlist = new ArrayList();
       for (int i2=0; i2<linestring.getNumPoints(); i2++)
       {
         Coordinate coord = linestring.getCoordinateN(i2);
         coordlist.add(new double[] {coord.y,coord.x});
       }
       this.line(coordlist,r,g,b,a,mode,size,startText,middleText,endText);
     }
     else if ((jtsgeometry instanceof MultiLineString) || (jtsgeometry instanceof com.vividsolutions.jts.geom.GeometryCollection))
       for (int i=0; i<jtsgeometry.getNumGeometries(); i++)
         this.line(jtsgeometry.getGeometryN(i),r,g,b,a,mode,size,startText,middleText,endText);
     else throw new IllegalArgumentException("line cannot process JTS geometry "+jtsgeometry.getClass().getName());
   }

   /**
    * Draw a filled polygon from the input coordinates
    */   
   public void polygon(ArrayList<double[]> coordlist, int r, int g, int b, int a)
   {
     // No closing point is added; the ring is written exactly as given.
     printOut.println("POLYGON col="+r+","+g+","+b+","+a);
     Iterator i = coordlist.iterator();
     while(i.hasNext())
     {
       double[] xy = (double[]) i.next();
       printOut.println(xy[1]+","+xy[0]);
     }
   }
   
   /**
    * Draw polygon geometry input by filling it with given color
    */   
   public void polygon(Geometry jtsgeometry, int r, int g, int b, int a)
   {
     if (jtsgeometry instanceof Polygon)
     {
       // Holes would be lost by filling only the exterior ring, so polygons with holes are refused
       // instead.
       if (((Polygon) jtsgeometry).getNumInteriorRing()>0)
         throw new IllegalArgumentException("polygon cannot process polygons with holes - call multipolygon");
       LineString linestring = ((Polygon) jtsgeometry).getExteriorRing();
       ArrayList coordlist = new ArrayList();
       for (int i2=0; i2<linestring.getNumPoints(); i2++)
       {
         Coordinate coord = linestring.getCoordinateN(i2);
         // A JTS ring repeats its first coordinate at the end, so that point appears twice in the
         // output.
         coordlist.add(new double[] {coord.y,coord.x});
       }
       this.polygon(coordlist,r,g,b,a);
     }
     else if ((jtsgeometry instanceof MultiPolygon) || (jtsgeometry instanceof com.vividsolutions.jts.geom.GeometryCollection))
       for (int i=0; i<jtsgeometry.getNumGeometries(); i++)
         this.polygon(jtsgeometry.getGeometryN(i),r,g,b,a);
     else throw new IllegalArgumentException("polygon cannot process JTS geometry "+jtsgeometry.getClass().getName());
   }
   
   /**
    * Writes all shell rings first, followed by all hole rings
    */   
   public void multipolygon(ArrayList<ArrayList<double[]>> shellcoords, ArrayList<ArrayList<double[]>> holecoords, int r, int g, int b, int a, int border)
   {
     // The border value is always written, even when it is zero or negative.
     printOut.println("MULTIPOLYGON col="+r+","+g+","+b+","+a+" rad="+border);
     Iterator i = shellcoords.iterator();
     while(i.hasNext()) 
     {
       printOut.println("SHELL");
       Iterator i1 = ((ArrayList)i.next()).iterator();
       while(i1.hasNext())
       {
         double[] xy = (double[]) i1.next();
         printOut.println(xy[1]+","+xy[0]);
       }
     }
     // Holes are not tied to a particular shell; every hole in the block follows all of the
     // shells.
     i = holecoords.iterator();
     while(i.hasNext())
     {
       printOut.println("HOLE");
       Iterator i1 = ((ArrayList)i.next()).iterator();
       while(i1.hasNext())
       {
         double[] xy = (double[]) i1.next();
         printOut.println(xy[1]+","+xy[0]);
       }
     }
   }
   
   /**
    * Draws JTS polygons (including holes) or collections of polygons
    */   
   public void multipolygon(Geometry jtsgeometry, int r, int g, int b, int a, int border)
   {
     if (jtsgeometry instanceof Polygon)
     {
       Polygon polygon = (Polygon) jtsgeometry;
       ArrayList shellcoords = new ArrayList();
       LineString linestring = polygon.getExteriorRing();
       ArrayList ringcoords = new ArrayList();
       for (int i2=0; i2<linestring.getNumPoints(); i2++)
       {
         Coordinate coord = linestring.getCoordinateN(i2);
         ringcoords.add(new double[] {coord.y,coord.x});
       }
       shellcoords.add(ringcoords);
       ArrayList holecoords = new ArrayList();
       for (int i=0; i<polygon.getNumInteriorRing(); i++) 
       {
         LineString hole = polygon.getInteriorRingN(i);
         ringcoords = new ArrayList();
         for (int i2=0; i2<hole.getNumPoints(); i2++)
         {
           Coordinate coord = hole.getCoordinateN(i2);
           ringcoords.add(new double[] {coord.y,coord.x});
         }
         holecoords.add(ringcoords);
       }
       // Each JTS polygon becomes its own MULTIPOLYGON block holding exactly one SHELL, so a
       // MultiPolygon yields one block per member.
       this.multipolygon(shellcoords,holecoords,r,g,b,a,border);
     }
     else if ((jtsgeometry instanceof MultiPolygon) || (jtsgeometry instanceof com.vividsolutions.jts.geom.GeometryCollection))
       for (int i=0; i<jtsgeometry.getNumGeometries(); i++)
         this.multipolygon(jtsgeometry.getGeometryN(i),r,g,b,a,border);
     else throw new IllegalArgumentException("multipolygon cannot process JTS geometry "+jtsgeometry.getClass().getName());
   }
   
   /**
    * Draws any supported JTS geometry by dispatching on its type
    */   
   public void jtsGeometry(Geometry jtsgeometry, int r, int g, int b, int a,
                           int linemode,
                           int size,
                           int nodesize)
   {
     // The general size sets both the polygon border and the line rad, while nodesize is used only
     // for points.
     if ((jtsgeometry instanceof Polygon) || (jtsgeometry instanceof MultiPolygon))
       this.multipolygon(jtsgeometry, r, g, b, a, size);
     else if ((jtsgeometry instanceof LineString) || (jtsgeometry instanceof MultiLineString))
       this.line(jtsgeometry, r, g, b, a, linemode, size, null, null, null);
     else if ((jtsgeometry instanceof Point) || (jtsgeometry instanceof MultiPoint))
       this.positions(jtsgeometry, r, g, b, a, nodesize, null);
     else if (jtsgeometry instanceof com.vividsolutions.jts.geom.GeometryCollection)
       for (int i=0; i<jtsgeometry.getNumGeometries(); i++)
         this.jtsGeometry(jtsgeometry.getGeometryN(i), r, g, b, a, linemode, size, nodesize);
     else throw new IllegalArgumentException("jtsGeometry cannot process JTS geometry "+jtsgeometry.getClass().getName());
   }
   
   public void close()
   {
     printOut.close();
   }

}
