/*
 * Buckets integer ids of lat/lon boxes into a square grid of cells over a fixed area, then answers
 * box queries with the ids stored in the cells the query touches. Use is two-phase: add fills
 * growable per-cell lists, compress turns them into sorted int arrays and drops the lists, and
 * only then does candidates work. clear returns the index to the filling phase.
 */
package fu.geo;

import fu.util.IntArrayList;
import fu.util.IntSet;

import java.util.Arrays;

public class SimpleSpatialIndex {

	private static final double MAX_EPSILON=1e-8;
	
	private double minLat,minLon;
	private double maxLat,maxLon;
	
	/**
	 * Cells per side; gridLat and gridLon are the height and width of one cell in degrees, derived
	 * from the padded extent.
	 */
	private int gridSideCnt;
	private double gridLat;
	private double gridLon;
	/**
	 * Non-null only while filling; compressedIndex is non-null only after compress, so the two
	 * fields mark the current phase.
	 */
	private IntArrayList[][] uncompressedIndex=null;
	private int[][][] compressedIndex=null;
	
	public SimpleSpatialIndex(double minLat,double minLon,double maxLat,double maxLon) {
		init(minLat,minLon,maxLat,maxLon,100);

	}
	
	public SimpleSpatialIndex(double minLat,double minLon,double maxLat,double maxLon,int gridSideCnt) {
		init(minLat,minLon,maxLat,maxLon,gridSideCnt);
	}
	
	private void init(double minLat,double minLon,double maxLat,double maxLon,int gridSideCnt) {
		if (gridSideCnt<2) throw new IllegalArgumentException("gridSideCnt has to be at least 2, but is "+gridSideCnt);
		if (minLat>maxLat) throw new IllegalArgumentException("It must minLat<maxLat, but "+minLat+">"+maxLat);
		if (minLon>maxLon) throw new IllegalArgumentException("It must minLon<maxLon, but "+minLon+">"+maxLon);
		
		this.minLat=minLat;
		this.minLon=minLon;
		
		// The small epsilon keeps a point exactly on maxLat/maxLon from being flagged as outside
		// by the bounds check; cell sizes below are computed from the padded extent.
		this.maxLat=maxLat+MAX_EPSILON;
		this.maxLon=maxLon+MAX_EPSILON;
		
		this.gridSideCnt=gridSideCnt;
		this.gridLat=(this.maxLat-minLat)/gridSideCnt;
		this.gridLon=(this.maxLon-minLon)/gridSideCnt;
		
		uncompressedIndex=new IntArrayList[gridSideCnt][gridSideCnt];
	}
	
	public void add(int id,double lat1,double lon1,double lat2,double lon2) {
		add(id,lat1,lon1,lat2,lon2,false);
	}
	
	public void add(int id,double lat1,double lon1,double lat2,double lon2,boolean clip) {
		if (uncompressedIndex==null) throw new RuntimeException("Spatial index already compressed");		
		
		// The int cast turns the offset into a cell number, e.g. minLat 50, maxLat 51, 100 cells
		// gives gridLat about 0.01, so lat 50.255 lands in cell 25.
		int latIdx1=(int)((lat1-minLat)/gridLat);
		int latIdx2=(int)((lat2-minLat)/gridLat);

		int lonIdx1=(int)((lon1-minLon)/gridLon);
		int lonIdx2=(int)((lon2-minLon)/gridLon);
		
		if (clip) {
			if (latIdx1<0) latIdx1=0;
			if (latIdx2<0) latIdx2=0;

			if (lonIdx1<0) lonIdx1=0;
			if (lonIdx2<0) lonIdx2=0;
			
			if (latIdx1>=gridSideCnt) latIdx1=gridSideCnt-1;
			if (latIdx2>=gridSideCnt) latIdx2=gridSideCnt-1;

			if (lonIdx1>=gridSideCnt) lonIdx1=gridSideCnt-1;
			if (lonIdx2>=gridSideCnt) lonIdx2=gridSideCnt-1;
		} else {
			// Without clipping the box must lie inside the grid. If lat1>lat2 or lon1>lon2 the
			// loops below run zero times and nothing is added.
			if (latIdx1<0 || lonIdx1<0 || latIdx2>=gridSideCnt || lonIdx2>=gridSideCnt) throw new RuntimeException(lat1+"/"+lon1+"/"+lat2+"/"+lon2+" with indexes "+latIdx1+"..."+latIdx2+"/"+lonIdx1+"..."+lonIdx2+" is outside the grid array");
		}
		
		// The id goes into every covered cell, so a box spanning 3x2 cells appears in six lists.
		for (int latI=latIdx1;latI<=latIdx2;latI++)
			for (int lonI=lonIdx1;lonI<=lonIdx2;lonI++) {
				IntArrayList list=uncompressedIndex[latI][lonI];
				if (list==null) {
					list=new IntArrayList();
					uncompressedIndex[latI][lonI]=list;
				}

				list.add(id);
			}
	}
	
	public void compress() {
		if (uncompressedIndex==null) throw new RuntimeException("Spatial index already compressed");
		
		compressedIndex=new int[gridSideCnt][gridSideCnt][];
		
		for (int row=0; row<gridSideCnt; row++) {
			for (int col=0; col<gridSideCnt; col++) {						
				IntArrayList list=uncompressedIndex[row][col];
				
				// Empty cells get zero-length arrays so candidates can read lengths and contents
				// without null checks.
				if (list==null) 
					compressedIndex[row][col]=new int[0]; 
				else {
					compressedIndex[row][col]=new int[list.size()];
					
					for (int k=0; k<compressedIndex[row][col].length; k++)
						compressedIndex[row][col][k]=uncompressedIndex[row][col].get(k);
					
					Arrays.sort(compressedIndex[row][col]);
				}
			}
		}
		
		// Dropping the lists makes any later add or compress throw until clear is called.
		uncompressedIndex=null;
	}
	
	public void clear() {
		uncompressedIndex=new IntArrayList[gridSideCnt][gridSideCnt];
		compressedIndex=null;
	}
	
	public int[] candidates(double lat1,double lon1,double lat2,double lon2) {
		if (compressedIndex==null) throw new RuntimeException("Spatial index first has to be compressed");
		
		int latIdx1=(int)((lat1-minLat)/gridLat);
		int latIdx2=(int)((lat2-minLat)/gridLat);
		
		int lonIdx1=(int)((lon1-minLon)/gridLon);
		int lonIdx2=(int)((lon2-minLon)/gridLon);
		
		// Query boxes are clamped to the grid instead of rejected.
		if (latIdx1<0) latIdx1=0;
		if (lonIdx1<0) lonIdx1=0;
		
		if (latIdx2>=gridSideCnt) latIdx2=gridSideCnt-1;
		if (lonIdx2>=gridSideCnt) lonIdx2=gridSideCnt-1;
		
		// A single-cell query returns the stored array itself, not a copy, so a caller that
		// changes it changes the index.
		if (latIdx1==latIdx2 && lonIdx1==lonIdx2)
			return compressedIndex[latIdx1][lonIdx1];
		
		// Sums the cell lengths, duplicates included, and passes the total to the IntSet
		// constructor.
		int total=0;
		for (int latI=latIdx1;latI<=latIdx2;latI++)
			for (int lonI=lonIdx1;lonI<=lonIdx2;lonI++) 
				total+=compressedIndex[latI][lonI].length;
				
		IntSet set=new IntSet(total);
		for (int latI=latIdx1;latI<=latIdx2;latI++)
			for (int lonI=lonIdx1;lonI<=lonIdx2;lonI++) 
				set.add(compressedIndex[latI][lonI]);
		
		return set.getElements();
	}
		
}
