/*
 * Looks up the registered integer-tagged lon/lat point nearest to a query position. Points are
 * first collected with register. close then has VoronoiMBR fill in each point's bounding box,
 * limited by maxMeters, and loads each point and its box into an IMI_ESI. register works only
 * before close; getNearestTo and writeToStream work only after it. The stream constructor rebuilds
 * an index that is already closed from the int layout that writeToStream produces.
 */
package fu.esi;

import com.vividsolutions.jts.geom.Polygon;

import fu.geo.Spherical;
import fu.obj.D6OO;
import fu.obj.DDDDO;
import fu.obj.DDDI;
import fu.obj.DDI;
import fu.util.IntervalSearchableList;
import fu.util.VoronoiMBR;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class IMI_NearIndex_Int {
 /**
  * empty stays true only when nothing was registered or the stream held zero entries, and in that
  * case getNearestTo returns null without querying.
  */
 private boolean closed=false,empty=true;
 private double maxMeters=-1; 
 private ArrayList<D6OO<Integer,Polygon>> registered=new ArrayList<D6OO<Integer,Polygon>>(); 
 private IMI_ESI<DDI> imi_esi=null;
 
 public IMI_NearIndex_Int(double maxMeters) {
   this.maxMeters=maxMeters;
 }

 /**
  * Reads the layout that writeToStream produces: maxMeters, a count, then seven ints per entry
  * (box min lat, max lat, min lon, max lon, id, point lon, point lat). Degrees are stored as ints in units
  * of 1E-7, so 134050000 reads back as 13.405.
  */
 public IMI_NearIndex_Int(DataInputStream fin) throws IOException  {
   imi_esi=new IMI_ESI<DDI>(); 
   maxMeters=fin.readDouble(); 
   int len=fin.readInt();
   for(int i=0;i<len;i++) {
     int minLat=fin.readInt();
     int maxLat=fin.readInt();
     int minLon=fin.readInt();
     int maxLon=fin.readInt();
     int id=fin.readInt();
     int lon=fin.readInt();
     int lat=fin.readInt();
     imi_esi.register(new DDI(lon/1E7,lat/1E7,id),minLat/1E7,maxLat/1E7,minLon/1E7,maxLon/1E7);
   }  
   imi_esi.close(); 
   empty=len==0;
   closed=true;
 }
 
 public void writeToStream(DataOutputStream fout) throws IOException  {
   if (!closed) throw new RuntimeException("IMI_NearIndex_Int has to be closed first before a writeIndexToStream");
   fout.writeDouble(maxMeters);
   int len=0;
   // The entry count is written ahead of the entries, so every layer from 0 to ESI.maxLayer is
   // summed before any entry goes out.
   for(int i=0;i<=ESI.maxLayer;i++) {
     len+=imi_esi.objects1[i].size();
   }
   fout.writeInt(len);
   for(int i=0;i<=ESI.maxLayer;i++) {
     IntervalSearchableList<DDDDO<DDI>> isList=imi_esi.objects1[i];
     for(int j=0;j<isList.size();j++) {
       DDDDO<DDI> entry=isList.getObjectByIndex(j); 
       // d1..d4 are written in the same minLat, maxLat, minLon, maxLon order that the stream
       // constructor reads back.
       fout.writeInt((int)Math.round(entry.d1*1E7));
       fout.writeInt((int)Math.round(entry.d2*1E7));
       fout.writeInt((int)Math.round(entry.d3*1E7));
       fout.writeInt((int)Math.round(entry.d4*1E7));
       fout.writeInt(entry.obj.i);       
       fout.writeInt((int)Math.round(entry.obj.d1*1E7));
       fout.writeInt((int)Math.round(entry.obj.d2*1E7));
     } 
   }
 }

 public void register(int id, double lon, double lat) {
   if (closed) throw new RuntimeException("NearIndex cannot register again after closing");
   empty=false; 
   // Only lat, lon (d1 is latitude, as VoronoiMBR reads it) and id are set here; the four zeros are
   // the box slots that close reads back as d3..d6.
   registered.add(new D6OO<Integer,Polygon>(lat,lon,0,0,0,0,new Integer(id),null));
 }
  
 public void close() {  
   if (closed) throw new RuntimeException("NearIndex cannot be closed twice");
   new VoronoiMBR<Integer>().computeVoronoiMBRs(registered,maxMeters,false); 
   imi_esi=new IMI_ESI<DDI>();
   for(int i=0;i<registered.size();i++) {
     D6OO<Integer,Polygon> d6oo=registered.get(i);
     // DDI takes longitude first, so d2 (longitude) and d1 (latitude) swap places here, and d3..d6
     // go in as the box filled by computeVoronoiMBRs.
     imi_esi.register(new DDI(d6oo.d2,d6oo.d1,d6oo.obj1),d6oo.d3,d6oo.d4,d6oo.d5,d6oo.d6);
   }   
   imi_esi.close(); 
   // Once the list is dropped, only the index holds the points; a later register call stops at the
   // closed check.
   registered=null;
   closed=true;
 }

 public DDDI getNearestTo(double lon, double lat) {
   if (!closed) throw new RuntimeException("NearIndex has to be closed first before a getNearestTo"); 
   if (empty) return null;  
   // The query box has zero size at the query point, so only the candidates that the index returns
   // for that single point are measured.
   ArrayList<DDI> list=imi_esi.get(lat,lat,lon,lon,false);
   if (list.size()==0) return null;
   // Because min starts at maxMeters, a point counts only when it is strictly closer than
   // maxMeters. If every candidate is farther, found stays false and the method returns null.
   double min=maxMeters;
   double nearestLon=-1;
   double nearestLat=-1;
   int id=-1;
   boolean found=false;
   for(DDI ddi: list) {
     // ddi.d2 holds latitude and ddi.d1 holds longitude, so both the stored point and the query
     // point are passed latitude first.
     double meters=Spherical.greatCircleMeters(ddi.d2,ddi.d1,lat,lon);
     if (meters<min) {
       min=meters;
       nearestLon=ddi.d1;
       nearestLat=ddi.d2;
       id=ddi.i;  
       found=true;   
     }
   }
   if (!found) return null;
   return new DDDI(min,nearestLon,nearestLat,id);
 }
  
}
