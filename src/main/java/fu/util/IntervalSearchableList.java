package fu.util;

import fu.obj.LO;

import java.util.ArrayList;
import java.util.Collections;

/**
 * List type which supports LO objects sorted by values 
 * and search for ranges (from1,to1). Method getIndexes then gives the range of elements in the search interval.
 * BEFORE you use it: add all elements. THEN: sort the list!
 */
public class IntervalSearchableList<T> {
	private ArrayList<LO<T>> list;
	private boolean sorted;
	
	public IntervalSearchableList(){
		list=new ArrayList<LO<T>>();
		sorted=true;
	}
	
	public void add(long value, T obj) {
		// Each value is paired with its object; adding marks the list unsorted until sort is
		// called again.
		list.add(new LO<T>(value, obj));
		sorted=false;
	}
	
	public void sort(){
		Collections.sort(list);	
		list.trimToSize();
		sorted=true;
	}
	
	/**
	 * @return  the start and end index of the valueFrom<=value<=valueTo block; null, if there is no such element 
	 */
	public int[] getIndexes(long valueFrom, long valueTo) {
		// The binary searches below depend on the ascending order set by sort.
		if (!sorted) throw new RuntimeException("IntervalSearchableList requires 'sort' before 'get'");
		int size0=list.size()-1;
		if (valueTo<valueFrom)
			throw new IllegalArgumentException("getIndexes: toValue<fromValue ("+valueTo+"<"+valueFrom+")");
		if (size0<0) return null;
		
		long minValue=list.get(0).l;
		long maxValue=list.get(size0).l;
		// The first index with value>=valueFrom and the last with value<=valueTo; if they cross,
		// no element lies inside the range.
		int lowerIndex=lowerBound(valueFrom, 0,size0, minValue, maxValue);
		if (lowerIndex<0) return null;
		int upperIndex=upperBound(valueTo, 0,size0, minValue, maxValue);
		if (upperIndex<0) return null;
		if (upperIndex<lowerIndex) return null;
		return new int[]{lowerIndex,upperIndex};
	}
	
	public int size(){return list.size();}
	
	public T getObjectByIndex(int index) {
		return list.get(index).obj;
	}
	
	public LO<T> getObjectAndValueByIndex(int index){
		return list.get(index);
	}
	
	public void remove(int index){
		list.remove(index);
	}

	/**
	 * @return all elements which are within valueFrom<=value<=valueTo; there may be elements with value=valueFrom or value=valueTo
	 */
	public ArrayList<T> getObjects(long valueFrom, long valueTo) {
		ArrayList<T> al=new ArrayList<T>();
		
		int[] searchResult = getIndexes(valueFrom, valueTo);
		if (searchResult==null) return al;
		
		int minIndex=searchResult[0];
		int maxIndex=searchResult[1];
		for (int i=minIndex;i<=maxIndex;i++) al.add(list.get(i).obj);
		
		return al;
	}


	public ArrayList<LO<T>> getObjectsAndValues(long valueFrom, long valueTo) {
		ArrayList<LO<T>> al=new ArrayList<LO<T>>();
		
		int[] searchResult = getIndexes(valueFrom, valueTo);
		if (searchResult==null) return al;
		
		int minIndex=searchResult[0];
		int maxIndex=searchResult[1];
		for (int i=minIndex;i<=maxIndex;i++) al.add(list.get(i));
		
		return al;
	}
	
	/**
	 * Returns the first array element with "list[i].l>=key" (sorted array of type long).
	 */
	private int lowerBound(final long key, int f, int e, final long fval, final long eval) {
		// If the largest value is below the key, nothing qualifies. Each half passes on its
		// boundary values so they need not be looked up again.
		if (eval<key) return -1;
		final int len=e-f;
		if (len==0) return f;
		else if (len==1) {
			if (fval>=key) return f;
			else return e;					
		}

		final int mid=len/2+f;
		{
			final long mval=list.get(mid).l; 
			if (mval>=key) 
				return lowerBound(key,f,mid,fval,mval);
			else 
				return lowerBound(key,mid+1,e,list.get(mid+1).l,eval);
		}
	}
	
	/**
	 * Returns the last array element with "list[i].l<=key" (sorted array of type long).
	 */
	private int upperBound(final long key, int f, int e, final long fval, final long eval) {
		// If the smallest value is above the key, nothing qualifies. mid stays in the upper half
		// because it may be the answer itself.
		if (fval>key) return -1;
		final int len=e-f;
		if (len==0) return f;
		else if (len==1) {
			if (eval<=key) return e;
			else return f;					
		}

		final int mid=len/2+f;
		{
			final long mval=list.get(mid).l;
			if (key>=mval) 
				return upperBound(key,mid,e,mval,eval);
			else 
				return upperBound(key,f,mid-1,fval,list.get(mid-1).l);
		}
	}
}
