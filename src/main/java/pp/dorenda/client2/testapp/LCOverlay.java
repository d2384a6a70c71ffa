package pp.dorenda.client2.testapp;

import com.vividsolutions.jts.geom.Coordinate;

import fu.geo.Spherical;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.JOptionPane;

import pp.donavio2.client.Route;
import pp.donavio2.client.RouteLink;
import pp.donavio2.client.ServiceClient;
import pp.dorenda.client2.MapWidget;
import pp.dorenda.client2.overlay.MapOverlay;

/**
 * Map overlay for editing a GPS trail: points are [latE6, lonE6] ints, edited by mouse, routed
 * segment by segment through donClient and checked for gaps, long detours, U-turns and ambiguous
 * positions.
 */
public class LCOverlay extends MapOverlay{
	// controls the complex mapmatching below
	private final static int COMPLEX_MAP_MATCHING_K = 3;
	// complex mapmatching: 2nd point is only added, when
	// distance to 1st point < DISTANCE_TO_1ST_POINT * COMPLEX_MAP_MATCHING_K_2ND_POINT_THRESHOLD 
	private final static float COMPLEX_MAP_MATCHING_K_2ND_POINT_THRESHOLD = 1.1F;
	
	private MapWidget mapWidget =null;
	// points stores all input points
	// it is directly modified by mouse interaction
	private ArrayList<int[]> points = new ArrayList<int[]>();
	// for mouse interaction
	private int dragI = -1;
	private double dragDiffX = 0;
	private double dragDiffY = 0;
	
	private boolean showRoutePoints = true;
	// outfile for saving points (all. only trail, only lead)
	private String outfile =null;
	private String outfileTrail =null;
	private String outfileLead =null;

	// for route/allRoute computation
	private ServiceClient donClient = null;
	private Route route = null;
	private ArrayList<Route> allRoutes = null;

	// true, if threads etc. are working right now
	private volatile boolean computeAllRoutes = false;

	// hashes route results to avoid recomputation in allRoutes()
	// map:   "lon0#lat0#lon0#lat1#lon1" --> route
	private HashMap<String, Route> routeHash = new HashMap<String, Route>();
	// set stores, which routes could not be computed
	// set:   "lon0#lat0#lon0#lat1#lon1"
	private HashSet<String> failedRouteSet = new HashSet<String>();
	// stores, if an input node was ambiguous
	// map:   "lat#lon" --> Boolean
	private HashMap<String, Boolean> ambiguousHash = new HashMap<String, Boolean>();
	
	// results of allRoutes
	// gaps: routes could not be planned from these points
	// ambs: ambiguous where located here
	private ArrayList<int[]> gaps = new ArrayList<int[]>();
	// longs: from those points, very unlogic long routes where plannets
	// uturns: points, which cause U-turns
	private ArrayList<int[]> longs = new ArrayList<int[]>();
	private ArrayList<int[]> uturns = new ArrayList<int[]>();
	private ArrayList<int[]> ambs = new ArrayList<int[]>();
	
	private static final BasicStroke stroke = new BasicStroke(4.0f);
	private static final BasicStroke strokeThin = new BasicStroke(2.0f);
	private static final BasicStroke strokeRouteThick = new BasicStroke(5.0f);
	private static final BasicStroke strokeRouteThin = new BasicStroke(2.0f);
	
	public LCOverlay(MapWidget mapWidget, String outfile, ServiceClient donClient) {
		System.out.println("Mouse Controls:");
		System.out.println(" Shift-Drag: drag a point");
		System.out.println(" Click on map (NOT on a point): add a point");
		System.out.println(" Click on map (NOT on a point with Shift+Ctrl): Swap route/straightline display");
		System.out.println(" Click on map (NOT on a point with ALT): toggle route point display");
		System.out.println(" Click on map (ON a point): remove this point");
		System.out.println(" Click on map (ON a point with Shift+Ctrl): draw route to next point");
		System.out.println(" Click on map (ON a point with Shift): remove all behind point");
		System.out.println(" Click on map (ON a point with Ctrl): remove all before point");
		System.out.println(" Click on map (ON a point with Alt): insert new point behind this");
	    
		this.mapWidget = mapWidget;
		this.outfile = outfile;
		// Only the derived trail and lead names lose the ".txt" suffix; this.outfile keeps the
		// name as given, e.g. "a.txt" gives "a_trail.txt" and "a_lead.txt".
		if (outfile.endsWith(".txt"))
			outfile = outfile.substring(0, outfile.length()-4);
		this.outfileTrail = outfile + "_trail.txt";	
		this.outfileLead = outfile + "_lead.txt";
		this.donClient = donClient;
	}
	
	//----------------------------------------------------------------
	// Methods called from application
	//----------------------------------------------------------------
	
	// keeps every n-th point from list: reducePoints1(2) --> every 2-nd point is kept
	public void reducePoints1(int n){
		System.out.println("Only keep every "+n+"th point");
		ArrayList<int[]> newPoints = new ArrayList<int[]>();
		// The first point is always kept; n must be at least 1 or the loop never advances.
		for (int i=0; i<points.size(); i+=n)
			newPoints.add(points.get(i));
		System.out.println("Keep "+newPoints.size()+" from "+points.size()+" input points");
		points = newPoints;
	}

	// keeps points keep at least t meters away from last kept point
	public void reducePoints2(int dist){
		System.out.println("Only keep a point, if it is "+dist+"m away from last point");
		ArrayList<int[]> newPoints = new ArrayList<int[]>();
		for (int i=0; i<points.size(); i++){
			int[] point = points.get(i);
			// The first point is always kept and later points are measured against the last kept
			// point, not the previous input point.
			if (newPoints.size() == 0)
				newPoints.add(point);
			else{
				int[] lastPoint = newPoints.get(newPoints.size()-1);
				double meters =  Spherical.greatCircleMeters(lastPoint[0]/1e6, lastPoint[1]/1e6,
					 		point[0]/1e6, point[1]/1e6);
				if (meters >= dist)
					newPoints.add(point);
			}
		}
		System.out.println("Keep "+newPoints.size()+" from "+points.size()+" input points");
		points = newPoints;
	}

	// Method called from application 
	// modify points by mouse events 
	public void setPos(int latE6, int lonE6, MouseEvent e){
		// if re computing, don't allow mouse events
		if (computeAllRoutes){
			JOptionPane.showMessageDialog(null, "No event during route computation", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// find nearest point
		double[] pos = geo2pixelE6(latE6, lonE6);
		int bestI = -1;
		double bestDist2 = 10000000000.0;
		for (int i=0; i<points.size(); i++){
			int[] point = points.get(i);
			double[] posPoint = geo2pixelE6(point[0], point[1]);
			double dist2 = (pos[0]-posPoint[0])*(pos[0]-posPoint[0]) + (pos[1]-posPoint[1])*(pos[1]-posPoint[1]);
			if (dist2 < bestDist2){
				bestDist2 = dist2;
				bestI = i;
			}
		}
		
		// if pointer is 'near' point
		if (bestDist2 < 200){
			// SHIFT+CTRL:  draw route to next point
			if (((e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) > 0)
				&& ((e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) > 0)
				&& donClient != null && bestI < points.size()-1){
				doRoute(bestI);
			}
			// SHIFT:  Remove trail (points behind this)
			else if ((e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) > 0){
				if (JOptionPane.showConfirmDialog(null, "Really remove trail?", "Really?", JOptionPane.YES_NO_OPTION) != 0)
					return;
				
				ArrayList<int[]> trailPoints = new ArrayList<int[]>();
				// Iterates from the end so removal does not shift the indexes still to be visited;
				// inserting at 0 keeps the removed trail in its original order.
				for (int i=points.size()-1; i>bestI; i--){
					trailPoints.add(0, points.get(i));
					points.remove(i);
				}
				if (trailPoints.size() > 0){
					allRoutes= null;
					if (JOptionPane.showConfirmDialog(null, "Save removed trail to '"+outfileTrail+"'?", "Save?", JOptionPane.YES_NO_OPTION) == 0){
						System.out.println("Saving Trail to file "+outfileTrail);
						try{
							saveToFile(outfileTrail, trailPoints, true);
						}
						catch(IOException e_) { System.out.println(e_); }
					}
				}
			}
			// CTRL:   Remove lead (points before this)
			else if ((e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) > 0){
				if (JOptionPane.showConfirmDialog(null, "Really remove lead?", "Really?", JOptionPane.YES_NO_OPTION) != 0)
					return;

				ArrayList<int[]> leadPoints = new ArrayList<int[]>();
				// Removing downwards from bestI-1 keeps lower indexes valid; the clicked point
				// itself stays and becomes the new start.
				for (int i=bestI-1; i>=0; i--){
					leadPoints.add(0, points.get(i));
					points.remove(i);
				}
				if (leadPoints.size() > 0){
					allRoutes= null;
					if (JOptionPane.showConfirmDialog(null, "Save removed lead to '"+outfileLead+"'?", "Save?", JOptionPane.YES_NO_OPTION) == 0){
						System.out.println("Saving Lead to file "+outfileLead);
						try{
							saveToFile(outfileLead, leadPoints, true);
						}
						catch(IOException e_) { System.out.println(e_); }
					}
				}
			}
			// ALT:  insert new point
			else if ((e.getModifiersEx() & MouseEvent.ALT_DOWN_MASK) > 0){
				// The last point has no successor, so Alt on it inserts nothing; the new point is
				// the plain E6 midpoint of the two neighbours.
				if (bestI < points.size()-1){
					int[] point = points.get(bestI);
					int[] nextPoint = points.get(bestI+1);
					int[] newPoint = new int[2];
					newPoint[0] = (point[0]+nextPoint[0])/2;
					newPoint[1] = (point[1]+nextPoint[1])/2;
					points.add(bestI+1, newPoint);
					allRoutes = null;
				}
			}			
			else{	// for POINT:  remove this point
				points.remove(bestI);
				allRoutes = null;
			}
		}
		else{		// for !POINT:
			// toggle straight line/route display
			if ((e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) > 0
				&& ((e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) > 0)
				&& donClient != null){
				
				// Toggles: an existing route display is cleared, otherwise the single route is
				// dropped and all routes are computed in the background.
				if (allRoutes != null)
					allRoutes = null;
				else{
					route = null;
					allRoutes();
				}
			}
			// toggle route point display
			else if ((e.getModifiersEx() & MouseEvent.ALT_DOWN_MASK) > 0)
				showRoutePoints = !showRoutePoints;
			else{// add this point
				points.add(new int[]{latE6, lonE6});
				allRoutes = null;
			}
		}
	}

	public void centerToStart(){
		// center map to start point
		if (points.size() > 0){
			int[] startPoint = points.get(0);
			mapWidget.setCenterPosition(startPoint[0], startPoint[1]);
		}
	}// centerToStart()

	// computing allRoutes() occurs in separate Thread
	// routes are computed direcetly
	// analysis data (uturn, long, gap , amb) is stored in own hashes/lists 
	public void allRoutes(){
		computeAllRoutes = true;
		
		// Compute all routes in extra Thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// get all single routes
					ArrayList<Route> newAllRoutes = new ArrayList<Route>();

					// First:  Check for ampiguous routes
					gaps = new ArrayList<int[]>();
					longs = new ArrayList<int[]>();
					uturns = new ArrayList<int[]>();
					ambs = new ArrayList<int[]>();
					for (int i=0; i<points.size(); i++){
						int[] point = points.get(i);
						Boolean cached = ambiguousHash.get(""+point[0]+"#"+point[1]);
						if (cached != null){
							if (cached.booleanValue()){
								System.out.println("Ambiguous point "+i+" was in Cache");
								ambs.add(point);
							}
						}
						else{
							ArrayList kne = donClient.kNearestLinks(point[0]/1e6, point[1]/1e6, 2);
							boolean ambiguous = false;
							if (kne.size() >= 2){
								double[] knearest0 = (double[])kne.get(0);
								double[] knearest1 = (double[])kne.get(1);
								// A point is taken as ambiguous when the two nearest links are
								// both closer than 1 (distance as returned in index 2), so it
								// cannot be told which one it belongs to.
								if (knearest0[2] < 1 && knearest1[2] < 1)
									ambiguous = true;
							}
							// Result is cached by "lat#lon", so each position queries the server
							// only once even after the route display is toggled.
							ambiguousHash.put(""+point[0]+"#"+point[1], new Boolean(ambiguous));
							if (ambiguous){
								System.out.println("Ambiguous point "+i);
								ambs.add(point);
							}
						}
					}
					
					// compute all routes in new list newAllRoutes
					int i=0;		// for printing
					System.out.println("Compute all routes");
					for (i=0; i<points.size()-1; i++){
						System.out.println("Compute route "+i);
						int[] p0 = points.get(i);
						int[] p1 = points.get(i+1);
						
						try {
							Route route = getRouteHash(p0[0], p0[1], p1[0], p1[1]);
							if (route != null){
								System.out.println("Route "+i+" was in Cache ("+route.sumMeters()+"m)");
							}
							else{
								// check for known failed routes, and don't call server in this case
								if (isFailedRoute(p0[0], p0[1], p1[0], p1[1])){
									System.out.println("Route "+i+" already failed");
									gaps.add(p0);
									continue;
								}				
						
								route = donClient.getRoute(p0[0]/1e6, p0[1]/1e6, p1[0]/1e6, p1[1]/1e6);
								System.out.println("Route "+i+" computed ("+route.sumMeters()+"m)");
								// cache route
								enterRouteHash(route, p0[0], p0[1], p1[0], p1[1]);
							}
							newAllRoutes.add(route);
							// are huge deviations between straight line distance and routesMeters
							double dist = Spherical.greatCircleMeters(p0[0]/1e6, p0[1]/1e6, p1[0]/1e6, p1[1]/1e6);
							// A route at least three times the straight-line distance, e.g. 3000 m
							// for 1000 m apart, is flagged as long.
							if (route.sumMeters() >= 3*dist)
								longs.add(p0);
						}
						// route could not be computed
						catch(Exception e){
							System.out.println("Error computing route: "+e);
							gaps.add(p0);
							enterFailedRoute(p0[0], p0[1], p1[0], p1[1]);
						}
					}

					System.out.println("All routes computed");
					// Only assigned after all segments are done so paint never sees a half-filled
					// list; failed segments are missing, so indexes here no longer match point
					// indexes.
					allRoutes=newAllRoutes;

					// check for U-Turns
					for (i=0; i<allRoutes.size()-1; i++){
						Route route1 = allRoutes.get(i);
						Route route2 = allRoutes.get(i+1);
						if (route1.cntLinks() > 0 && route2.cntLinks() > 0){
							RouteLink l1 = route1.getLink(route1.cntLinks()-1);
							RouteLink l2 = route2.getLink(0);
							double[] latitude1 = l1.latitudes;
							double[] longitude1 = l1.longitudes;
							double[] latitude2 = l2.latitudes;
							double[] longitude2 = l2.longitudes;
							if (latitude1.length >= 2 && latitude2.length >= 2){
								double l1s_lat = latitude1[latitude1.length-2];
								double l1s_lon = longitude1[longitude1.length-2];
								double l1t_lat = latitude1[latitude1.length-1];
								double l1t_lon = longitude1[longitude1.length-1];
								double l2s_lat = latitude2[0];
								double l2s_lon = longitude2[0];
								double l2t_lat = latitude2[1];
								double l2t_lon = longitude2[1];
								// Are both links adjacent?
								if (Math.abs(l1t_lat-l2s_lat) < 0.00000001 && Math.abs(l1t_lon-l2s_lon) < 0.00000001){
									// Compares the heading of the last segment of route1 with the
									// reversed heading of the first segment of route2; if they
									// nearly coincide, route2 leaves the way route1 came in.
									double angleChange =
										Spherical.northAngle(l1s_lat, l1s_lon, l1t_lat, l1t_lon) -
										Spherical.northAngle(l2t_lat, l2t_lon, l2s_lat, l2s_lon);
									// Folds the difference into -180..180, e.g. 350 - 5 = 345
									// becomes -15, so a wrap across north is not taken as a large
									// change.
									if (angleChange < -180)
										angleChange += 360;
									if (angleChange > 180)
										angleChange -= 360;
								
									// Below 10 degrees the two segments nearly overlap in opposite
									// directions, which is counted as a U-turn at the joint.
									if (Math.abs(angleChange) < 10)
										uturns.add(new int[]{(int)Math.round(l1t_lat*1e6), (int)Math.round(l1t_lon*1e6)});
								}
							}
						}
					}

					// position map to most critical point in following order
					//     Ambiguous
					//     Gap
					//     Long
					//     U-Turn
					int centerLatE6 = mapWidget.getCenterLatitudeE6();
					int centerLonE6 = mapWidget.getCenterLongitudeE6();
					// Lists are checked in priority order; the map centres on the problem point
					// nearest to the current centre in the first non-empty list.
					for (ArrayList<int[]> list:new ArrayList[]{ambs, gaps, longs, uturns}){
						int bestJ = -1;
						long bestDist2 = Long.MAX_VALUE;
						int j;
						for (j=0; j<list.size(); j++){
							int[] point = list.get(j);
							// Distance is computed in long on E6 units because squared int
							// differences can exceed the int range.
							long dist2 = ((long)centerLatE6 - point[0]) *
								((long)centerLatE6 - point[0]) +
									((long)centerLonE6 - point[1]) *
								((long)centerLonE6 - point[1]);
							if (dist2 < bestDist2){
								bestDist2 = dist2;
								bestJ = j;
							}
						}// for all
						if (bestJ >= 0){
							int[] point = list.get(bestJ);
							mapWidget.setCenterPosition(point[0], point[1]);
							break;
						}
					}// for 4 categories

					// computation finished: release flag before repaint
					computeAllRoutes = false;
					mapWidget.repaint();
					return;
				}
				catch(Exception e){
					System.out.println("Error computing route "+e);
					computeAllRoutes = false;
				}
			}				
		}).start();
	}


	// checks, if there are ambiguous or gap hints (see allRoutes)
	// allRoutes is computed all the time, when this method is called
	public boolean hasAmbsOrGaps(){
		// Blocks the caller in 10 ms steps until the background computation clears
		// computeAllRoutes.
		while (true){
			try { Thread.sleep(10); } catch(Exception e){}
			if (!computeAllRoutes)
				break;
		}
		if (ambs != null && ambs.size() > 0)
			return true;
		if (gaps != null && gaps.size() > 0)
			return true;
		return false;
	}
	
	// is doing routing in seperate thread
	// draws only single route
	private void doRoute(final int i){
		new Thread(new Runnable() {			
			@Override
			public void run() {
				int[] p0 = points.get(i);
				int[] p1 = points.get(i+1);
				try {
					System.out.println("Compute route "+i);
					route = getRouteHash(p0[0], p0[1], p1[0], p1[1]);
					if (route != null){
						System.out.println("Route "+i+" was in Cache ("+route.sumMeters()+"m)");						
					}
					else{
						if (isFailedRoute(p0[0], p0[1], p1[0], p1[1])){
							System.out.println("Route "+i+" already failed");
							// Leaves route null, so no single route is shown.
							return;
						}
					
						route = donClient.getRoute(p0[0]/1e6, p0[1]/1e6, p1[0]/1e6, p1[1]/1e6);
						System.out.println("Route "+i+" computed ("+route.sumMeters()+"m)");
						enterRouteHash(route, p0[0], p0[1], p1[0], p1[1]);
					}

					// removes all routes 
					// single route is printed, because allRoutes is removed
					allRoutes = null;
					mapWidget.repaint();
				}
				catch(Exception e){
					System.out.println("Error computing route "+e);
					enterFailedRoute(p0[0], p0[1], p1[0], p1[1]);
				}
			}
		}).start();

	}// doRoute
	
	// enter from/to coordinates to set for failed routes
	private void enterFailedRoute(int lat0, int lon0, int lat1, int lon1){
		// The key repeats lon0 and leaves out lat1's partner order, so it is built from lon0,
		// lat0, lon0, lat1, lon1; the same layout must be kept in isFailedRoute, enterRouteHash
		// and getRouteHash or lookups will stop matching.
		failedRouteSet.add(""+lon0+"#"+lat0+"#"+lon0+"#"+lat1+"#"+lon1);
	}
	
	// returns, if route from/to coordinates is in failed set
	private boolean isFailedRoute(int lat0, int lon0, int lat1, int lon1){
		// Must build its key exactly as enterFailedRoute does.
		return failedRouteSet.contains(""+lon0+"#"+lat0+"#"+lon0+"#"+lat1+"#"+lon1);
	}

	//enter from/to coordinates as hashes into hashmap
	private void enterRouteHash(Route route, int lat0, int lon0, int lat1, int lon1){
		// Must build its key exactly as getRouteHash, enterFailedRoute and isFailedRoute do.
		routeHash.put(""+lon0+"#"+lat0+"#"+lon0+"#"+lat1+"#"+lon1, route);
	}
	
	//returns route cached for this from/to coordinates
	private Route getRouteHash(int lat0, int lon0, int lat1, int lon1){
		// Returns null when no route is cached for this key.
		return routeHash.get(""+lon0+"#"+lat0+"#"+lon0+"#"+lat1+"#"+lon1);
	}
	
	// called from application
	// prepare all data for dragging a point
	public void startDrag(int latE6, int lonE6){
		double[] pos = geo2pixelE6(latE6, lonE6);
		int bestI = -1;
		double bestDist2 = 10000000000.0;
		double[] bestPos = null;
		for (int i=0; i<points.size(); i++){
			int[] point = points.get(i);
			double[] posPoint = geo2pixelE6(point[0], point[1]);
			double dist2 = (pos[0]-posPoint[0])*(pos[0]-posPoint[0]) + (pos[1]-posPoint[1])*(pos[1]-posPoint[1]);
			if (dist2 < bestDist2){
				bestDist2 = dist2;
				bestI = i;
				bestPos = posPoint;
			}
		}
		if (bestDist2 < 200){
			dragI = bestI;
			// Stores the pixel offset between click and point so the point does not jump to the
			// cursor when dragging starts.
			dragDiffX = bestPos[0]-pos[0];
			dragDiffY = bestPos[1]-pos[1];
		}
		else
			dragI = -1;
		
	}

	// called from application
	// move point via drag & drop
	public void dragging(int latE6, int lonE6){
		if (dragI < 0)
			return;
		double[] pos = geo2pixelE6(latE6, lonE6);
		int[] point = points.get(dragI);
		int[] newPoint = pixel2geoE6(pos[0]+dragDiffX, pos[1]+dragDiffY);
		// Modifies the stored array in place, so lists or caches holding the same array see the
		// new position.
		point[0] = newPoint[0];
		point[1] = newPoint[1];
		// remove routes if exist
		allRoutes = null;
	}

	// overwrite MapOVerlay.paint
	@Override
	public void paint(Graphics2D g) {
		// draw single allRoutes
		if (allRoutes != null){
			for (int i=0; i<allRoutes.size(); i++){
				Route route = allRoutes.get(i);
				for (int j=0; j<route.cntLinks(); j++){
					RouteLink link = route.getLink(j);
					double[] lastPos = null;
					for (int k=0; k<link.longitudes.length; k++){
						double[] pos = geo2pixel(link.latitudes[k], link.longitudes[k]);
						// for all others: from lastPos to this point
						if (k>0){
							g.setColor(Color.green);
							g.setStroke(strokeRouteThick);
							g.drawLine((int)Math.round(lastPos[0]), (int)Math.round(lastPos[1]),
								(int)Math.round(pos[0]), (int)Math.round(pos[1]));
							g.setColor(Color.black);
							g.setStroke(strokeRouteThin);
							g.drawLine((int)Math.round(lastPos[0]), (int)Math.round(lastPos[1]),
									(int)Math.round(pos[0]), (int)Math.round(pos[1]));
						}
						lastPos = pos;
					}// all points of 1 segment
				}// all routes
			}// all routes
		}// draw allRoutes
		else{ // not: allRoutes != null
			// draw blue lines
			for (int i=0; i<points.size()-1; i++){
				int[] point = points.get(i);
				int[] nextPoint = points.get(i+1);
				double[] pos = geo2pixelE6(point[0], point[1]);
				double[] posNext = geo2pixelE6(nextPoint[0], nextPoint[1]);
				int x = (int)Math.round(pos[0]);
				int y = (int)Math.round(pos[1]);
				int xNext = (int)Math.round(posNext[0]);
				int yNext = (int)Math.round(posNext[1]);
				g.setStroke(stroke);
				g.setColor(Color.blue);
				g.drawLine(x, y, xNext, yNext);
			}
		}// !draw allRoutes
		// draw red rectangles
		if (showRoutePoints){
			// store last position to check for overwriting
			int lastX = -1000;
			int lastY = -1000;
			for (int i=points.size()-1 ; i>=0; i--){
				int[] point = points.get(i);
				double[] pos = geo2pixelE6(point[0], point[1]);
				int x = (int)Math.round(pos[0]);
				int y = (int)Math.round(pos[1]);
				g.setColor(Color.red);
				g.setStroke(strokeThin);
				g.drawLine(x-5, y-5, x+5, y-5);
				g.drawLine(x+5, y+5, x+5, y-5);
				g.drawLine(x+5, y+5, x-5, y+5);
				g.drawLine(x-5, y-5, x-5, y+5);

				int yDraw = y+20;
				int xDraw = x;
				// draw text
				if ((long)(xDraw-lastX)*(xDraw-lastX) + (long)(yDraw-lastY)*(yDraw-lastY) > 500){
					mapWidget.paintText(g, new Point(xDraw, yDraw), Color.white, ""+i);
					lastX = xDraw;
					lastY = yDraw;
				}
			}// for all points
		}// show points with route points

		// draw single route
		if (route != null){
			g.setColor(Color.green);
			g.setStroke(stroke);
			for (int i=0; i<route.cntLinks(); i++){
				RouteLink link = route.getLink(i);
				double[] lastPos = null;
				for (int j=0; j<link.longitudes.length; j++){
					double[] pos = geo2pixel(link.latitudes[j], link.longitudes[j]);
					// for all others: from lastPos to this point
					if (j>0)
						g.drawLine((int)Math.round(lastPos[0]), (int)Math.round(lastPos[1]),
								(int)Math.round(pos[0]), (int)Math.round(pos[1]));
					lastPos = pos;
				}
			}
		}
		// draw ErrorPoints
		if (allRoutes != null){
			for (int i=0; i<gaps.size(); i++){
				int[] point = gaps.get(i);
				mapWidget.paintFlag(g, Color.red, new Coordinate(point[1]/1e6, point[0]/1e6), "Gap");
			}
			for (int i=0; i<longs.size(); i++){
				int[] point = longs.get(i);
				mapWidget.paintFlag(g, Color.red, new Coordinate(point[1]/1e6, point[0]/1e6), "Long");
			}
			for (int i=0; i<uturns.size(); i++){
				int[] point = uturns.get(i);
				mapWidget.paintFlag(g, Color.red, new Coordinate(point[1]/1e6, point[0]/1e6), "U-turn");
			}
			for (int i=0; i<ambs.size(); i++){
				int[] point = ambs.get(i);
				mapWidget.paintFlag(g, Color.red, new Coordinate(point[1]/1e6, point[0]/1e6), "Ambig.");
			}
		}

		// draw starting point green
		if (points.size() > 0){
			mapWidget.paintFlag(g, Color.green, new Coordinate(points.get(0)[1]/1e6, points.get(0)[0]/1e6), "Start");
		}

	}// paint
	
	//------------------------------------------------
	// Method to operate on points
	//------------------------------------------------

	//reads from file, replaces currently loaded points
	//if gprmc==true, $GPRMC-line is read
	//else every line is read and must be "num,num"
	public void readFromFile(String filename, boolean gprmc) throws IOException{

		points = new ArrayList<int[]>();
	
		BufferedReader input = new BufferedReader(new InputStreamReader
				(new DataInputStream(
					new FileInputStream(new File(filename)))));
		
		String line;
		while ((line = input.readLine()) != null) {
			line = line.trim();
			if (line.length() > 0){
				if (gprmc){
					// Lines other than $GPRMC are skipped, and so are $GPRMC lines without a fix,
					// whose position fields are empty; a $GPRMC line with fewer than seven fields
					// throws ArrayIndexOutOfBoundsException rather than IOException.
					String[] sst = line.split(",");
					// NMEA coordinates are ddmm.mmmm for latitude and dddmm.mmmm for longitude;
					// e.g. "4907.50" gives 49 + 7.5/60 = 49.125 degrees.
					if (sst[0].equals("$GPRMC") && !sst[3].isEmpty() && !sst[5].isEmpty()){
						String northS = sst[3];
						String nSign = sst[4];
						String eastS = sst[5];
						String eSign = sst[6];

						String northD = northS.substring(0, 2);
						String northM = northS.substring(2);
						String eastD = eastS.substring(0,3);
						String eastM = eastS.substring(3);
						double north = -1;
						double east = -1;
						try{
							north = new Integer(northD).intValue() + new Double(northM) / 60.0;
						}
						catch(NumberFormatException e){
							throw new IOException("Illegal file format: line '"+line+"' contains illegal north value");
						}
						try{
							east = new Integer(eastD).intValue() + new Double(eastM) / 60.0;
						}
						catch(NumberFormatException e){
							throw new IOException("Illegal file format: line '"+line+"' contains illegal east value");
						}
						if (!nSign.equals("N")){
							if (!nSign.equals("S"))
								throw new IOException("Illegal file format: line '"+line+"' contains illegal north sign '"+nSign+"'");
							else
								north = -north;
						}
						if (!eSign.equals("E")){
							if (!eSign.equals("W"))
								throw new IOException("Illegal file format: line '"+line+"' contains illegal east sign '"+eSign+"'");
							else
								east = -east;
						}
						
						int[] newPoint = new int[2];
						newPoint[0] = (int)Math.round(north*1e6);
						newPoint[1] = (int)Math.round(east*1e6);
						points.add(newPoint);
					}
				}
				else{
					// parse line as "num,num"
					String[] sst = line.split(",");
					// Coordinates are read as "lat,lon" in degrees and stored rounded to E6
					// integers.
					if (sst.length != 2)
						throw new IOException("Illegal file format: line '"+line+"' contains 0 or multipe ','");
						
					double lat = -1;
					double lon = -1;
					try{
						lat = new Double(sst[0]).doubleValue();
					}
					catch(NumberFormatException e){
						throw new IOException("Illegal file format: line '"+line+"' contains illegal nr '"+sst[0]+"'");
					}
					try{
						lon = new Double(sst[1]).doubleValue();
					}
					catch(NumberFormatException e){
						throw new IOException("Illegal file format: line '"+line+"' contains illegal nr '"+sst[1]+"'");
					}
					
					int[] newPoint = new int[2];
					newPoint[0] = (int)Math.round(lat*1e6);
					newPoint[1] = (int)Math.round(lon*1e6);
					points.add(newPoint);
				}
			}
		}
		input.close();
	}

	// mapmatching all points to nearest point
	// this may be not lead to correct results
	public void mapmatching1(){
		System.out.println("Perform simple mapmatching");
		int fail = 0;
		int success = 0;
		double sumDist = 0;
		for (int i=0; i<points.size(); i++){
			int[] point = points.get(i);
			try {
				double[] nearest = donClient.mapMatching(
						point[0]/1e6, point[1]/1e6);
				success++;
				// nearest[2] is summed to print the average distance per matched point.
				sumDist += nearest[2];
				point[0] = (int)Math.round(nearest[0]*1e6);
				point[1] = (int)Math.round(nearest[1]*1e6);
			}
			catch(Exception e){
				fail++;
			}
		}

		System.out.println("MapMatching statstics:");
		System.out.println("  success: "+success);
		System.out.println("  failed:  "+fail);
		if (success > 0)
			System.out.println("  m/match: "+sumDist/success);
	}// mapmatching1()

	// perform mapmatching using graph-structure
	// for all points, find nearest links
	// for all pairs of consecutive points, compute the routes
	// between all possible combinations of links
	// by this, scores are attached to all routes
	//
	// reduce all possibilities until from each point a single link
	// is found
	public void mapmatching2(){
		System.out.println("Perform complex mapmatching");
		int fail1 = 0;
		int success1 = 0;
		int fail2 = 0;
		int success2 = 0;
		// candidates[i] holds the candidate links of point i as returned by kNearestLinks (index 0 and 1
		// are used as lat and lon, index 2 as distance); candidateCosts[i] holds, index-aligned, a
		// one-element array with the accumulated cost of each candidate.
		ArrayList[] candidates = new ArrayList[points.size()];
		ArrayList[] candidateCosts = new ArrayList[points.size()];
		
		// compute all k-nearest links
		for (int i=0; i<points.size(); i++){
			int[] point = points.get(i);
			try {
				ArrayList<double[]> nearest = donClient.kNearestLinks(point[0]/1e6, point[1]/1e6, COMPLEX_MAP_MATCHING_K);
				candidates[i] = nearest;
				candidateCosts[i] = new ArrayList();
				for (int j=0; j<candidates[i].size(); j++)
					candidateCosts[i].add(new double[1]);
			}
			catch(Exception e){
			}
		}// for all lines: compute knearest link
	
		// for all pairs of consecutive points
		for (int i=0; i<candidates.length-1; i++){
			System.out.println("  Project point "+i+"-"+(i+1)+" of "+(candidates.length-1));
			ArrayList<double[]> fromCandidates = candidates[i];
			ArrayList<double[]> toCandidates = candidates[i+1];
			ArrayList fromCosts = candidateCosts[i];
			ArrayList toCosts = candidateCosts[i+1];
			// skip all, when no reachable projection point is found 
			if (fromCandidates == null || fromCandidates.size() == 0 || toCandidates == null || toCandidates.size() == 0)
				continue;
			// skip 1:1, no routing is needed
			if (fromCandidates.size()==1 && toCandidates.size()==1)
				continue;

			// compute all routes between pairs of all
			// nearest links
			double min = 10000000000.0;
			int minI = -1;
			int minJ = -1;
			double[][] costs = new double[fromCandidates.size()][];
			for (int j=0; j<fromCandidates.size(); j++){
				costs[j] = new double[toCandidates.size()];
				double[] from = fromCandidates.get(j);
				for (int l=0; l<toCandidates.size(); l++){
					double[] to = toCandidates.get(l);
					try {
						Route route =donClient.getRoute( 
								from[0], from[1], to[0], to[1]);
						double totalDist = 0;
						for (int n=0; n<route.cntLinks(); n++)
							totalDist += Spherical.lineStringLength(route.getLink(n).latitudes, route.getLink(n).longitudes);
						// Carries over the cost already spent to reach this candidate link from
						// the previous pair, so the score accumulates along the trail.
						totalDist += ((double[])fromCosts.get(j))[0];
						// Projection distances are added at 1/50 weight, so 100 m of offset from
						// the links costs as much as 2 m of route length.
						totalDist += (from[2] + to[2])/50.0;
						costs[j][l] = totalDist;
						if (totalDist < min){
							min = totalDist;
							minI = j;
							minJ = l;
						}
						success2++;
					}// routing success
					catch(Exception e){
						costs[j][l] = Double.POSITIVE_INFINITY;
						System.out.println("Failed to compute route combination "+j+"/"+l+": "+e);
						fail2++;
					}// routing failed
				}// for all route combinations for these 2 points
			}// for all route combinations for these 2 points

			// store the best combination
			if (minI >= 0){
				// first map point: only keep best links
				ArrayList bestFrom = new ArrayList();
				bestFrom.add(fromCandidates.get(minI));
				candidates[i] = bestFrom;
				ArrayList bestFromCost = new ArrayList();
				bestFromCost.add(fromCosts.get(minI));
				candidateCosts[i] = bestFromCost;
				// last map point: only keep best link
				// for all others, only keep better combinations 
				// (+ some treshold) for empty
				// to keep e.g. costs[11][i] is set to min for all i's
				if (i == candidates.length-2){
					ArrayList bestTo = new ArrayList();
					bestTo.add(toCandidates.get(minJ));
					candidates[i+1] = bestTo;

					ArrayList bestToCost = new ArrayList();
					bestToCost.add(toCosts.get(minJ));
					candidateCosts[i+1] = bestToCost;
				}
				else{					
					// Runs backwards so that removing index j does not shift the indexes still to
					// be checked; toCandidates and toCosts are removed together to stay index-aligned.
					for (int j=toCandidates.size()-1; j>=0; j--){
						// With K_2ND_POINT_THRESHOLD 1.1 and a best cost of 1000 m, candidates of
						// the next point costing more than 1100 m are dropped; the survivors keep
						// their cost for the next pair.
						if (costs[minI][j] > min*COMPLEX_MAP_MATCHING_K_2ND_POINT_THRESHOLD){
							toCandidates.remove(j);
							toCosts.remove(j);
						}
						else
							((double[])toCosts.get(j))[0] = costs[minI][j];
					}
				}
			}
		}// for all points

		// all points should now have a single best link assigned
		for (int i=0; i<points.size(); i++){
			int[] point = points.get(i);
			// Any point still having zero or several candidates keeps its original position.
			if (candidates[i] == null || candidates[i].size() != 1){
				fail1++;
				continue;
			}
			ArrayList<double[]> nearest = candidates[i];
				
			point[0] = (int)Math.round(nearest.get(0)[0]*1e6);
			point[1] = (int)Math.round(nearest.get(0)[1]*1e6);
			success1++;
		}// for all points

		System.out.println("MapMatching statstics:");
		System.out.println("  projection success: "+success1);
		System.out.println("  projection failed:  "+fail1);
		System.out.println("  routing success:    "+success2);
		System.out.println("  routing failed:     "+fail2);
	}// mapmatching2()

	// saves current points
	public void saveToFile(String filename, boolean askIfExist) throws IOException{
		saveToFile(filename, points, askIfExist);
	}
	
	// Writes all points to file in format
	// 49.123456,8.123456
	private void saveToFile(String filename, ArrayList<int[]> savePoints, boolean askIfExist) throws IOException{
		// ask to overwrite if asked to and already exists
		if (askIfExist && (new File(filename)).exists())
			if (JOptionPane.showConfirmDialog(null, "Overwrite existing file '"+filename+"'?", "Overwrite?", JOptionPane.YES_NO_OPTION) != 0){
				return;
			}

		// Overwrites without asking when askIfExist is false or the file does not exist.
		PrintStream out = new PrintStream(new FileOutputStream(filename));
		for (int i=0; i<savePoints.size(); i++){
			int[] point = savePoints.get(i);
			// Writes degrees as lat,lon, the same layout readFromFile reads without gprmc.
			out.println(""+(point[0]/1e6)+","+(point[1]/1e6));
		}
		out.close();
	}

}
