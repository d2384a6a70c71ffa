package fu.util;

import java.util.Arrays;

/**
 * Set of int values backed by an IntArrayList.
 * <p>
 * Does store all values and systematically builds the IntSet on demand, when needed.<br>
 * Guarantees to return the IntSet in ascending order.<br> 
 * Should internally always create a unique IntSet, and does return a unique IntSet when getElements returns every value only once.
 * Does not guarantee that since direct manipulations of IntArrayList are allowed
 * 
 */
public class IntSet {
	/**
	 * The two flags mark when the backing list may hold out-of-order or repeated values, so
	 * sortUnique can skip work when both are true.
	 */
	private IntArrayList set=null;
	private boolean isSorted=true, isUnique=true;
	
	/** Set with no elements*/
	public IntSet(){
		set=new IntArrayList();
	}	
	/** Empty set with size initial capacity*/
	public IntSet(int size){
		set=new IntArrayList(size);
	}	
	/** sorts the given values and adds them to the set*/
	public IntSet(int[]values){
		set=new IntArrayList(values.length);
		add(values);
	}
	
	public boolean isEmpty(){
		return set.size()==0;
	}
	
	public void add(int[] values){
		// The caller's array is sorted in place, which keeps appends ascending so isSorted usually
		// stays true.
		Arrays.sort(values);
		for (int d:values)
			add(d);
	}
	
	public void add(int value){
		set.add(value);
		// Only the last two values are compared: an equal pair clears isUnique, a descending pair
		// clears both flags, so sorting stays lazy until a read needs it.
		if (isSorted && set.size()>=2 && set.elements[set.size()-2]>=set.elements[set.size()-1]) {
			isUnique=false; //will only be changed, when previous value is also the same; meanwhile it justs means that the list may need sorting
			if(set.elements[set.size()-2]>set.elements[set.size()-1]) isSorted=false;
		}
	}
	
	/** Causes a sorting and compressing of the IntSet */
	public void compress(){
		sortUnique();
	}
	
	/** Has to sort and unique the list
	 * @return number of unique values */
	public int cardinality(){
		sortUnique();
		return set.size();
	}
	
	/** Has to sort and unique the list
	 * @return ascending sorted set with unique values */
	public int[] getElements(){
		sortUnique();
		return set.toArray();
	}
	
	public boolean contains(int value){
		sortUnique();
		return java.util.Arrays.binarySearch(set.elements, 0,set.size(), value)>=0;
	}
	
	/**
	 * 
	 * @param value
	 * @return true if given value existed in set
	 */
	public boolean remove(int value){
		sortUnique();
		int index=java.util.Arrays.binarySearch(set.elements, 0,set.size(), value);
		if (index>=0){
			set.remove(index);
			return true;
		}else
			return false;		
	}
	
	
	
	
	private void sortUnique(){
		// Every read path calls this first; after it, elements[0..size) is ascending with no
		// repeats, which binarySearch and the merge loops rely on.
		if (isUnique && isSorted) return;
		if (set.size()==0) {
			isSorted=true;
			isUnique=true;
			return;
		}
		if (!isSorted){
			java.util.Arrays.sort(set.elements, 0,set.size());
			isSorted=true;
		}
		if (!isUnique){
			
			// Sorted input puts duplicates next to each other, so comparing with the previous kept
			// value finds them, e.g. 1,1,2,2,3 gives roLen 3.
			int last=set.elements[0];
			
			//determine size of remaining array
			int roLen=1;
			for (int i=1;i<set.size();i++)
				if (set.elements[i]!=last){
					roLen++;
					last=set.elements[i];
				}
			// No repeats were found even though isUnique was false (e.g. after 3 then 2), so no
			// copy is needed.
			if (roLen==set.size()) {
				isUnique=true;
				return;
			}
			
			//create unique
			IntArrayList ro_set=new IntArrayList(roLen);
			last=set.elements[0];
			ro_set.add(last);
			for (int i=1;i<set.size();i++)
				if (set.elements[i]!=last){
					ro_set.add(set.elements[i]);
					last=set.elements[i];
				}
			
			// The old list is replaced, so outside references to it no longer see the set.
			set=ro_set;
			isUnique=true;
		}
	}

	
	
	public boolean isSupersetOf(IntSet set2){
		return isSupersetOf(set2, false);
	}	
	public boolean isRealSupersetOf(IntSet set2){
		return isSupersetOf(set2, true);
	}	
	public boolean isSubsetOf(IntSet set2){
		return set2.isSupersetOf(this);
	}
	public boolean isRealSubsetOf(IntSet set2){
		return set2.isRealSupersetOf(this);
	}
	
	
	
	private boolean isSupersetOf(IntSet set2, boolean realSuperset){
		sortUnique();
		set2.sortUnique();
		// A smaller set cannot contain a larger one; a proper superset must also be strictly
		// bigger.
		if (set.size()<set2.set.size()) return false;
		if (realSuperset && set.size()==set2.set.size()) return false;
		int ip1=0; //intset1, set
		int ip2=0; //intset2, set2
		while (ip2<set2.set.size()){
			if (ip1==set.size()) return false;
			// Both lists are ascending, so an element of set2 smaller than the current element of
			// this set cannot occur later.
			if (set.elements[ip1]<set2.set.elements[ip2]) {
				ip1++;
			}else if (set.elements[ip1]>set2.set.elements[ip2]){
				return false;
			}else{ //=
				ip1++;
				ip2++;
			}
		}
		return true;
	}
	
	
	public static IntSet union(IntSet set1, IntSet set2){
		set1.sortUnique();
		set2.sortUnique();
		
		//two sorted list, create a merged sorted list
		IntSet merged=new IntSet(Math.max(set1.set.size(), set2.set.size()));
		
		int ip1=0; //set1
		int ip2=0; //set2
		// Standard sorted merge; equal heads are added once and both pointers advance, so the
		// result stays sorted and unique.
		while (ip1<set1.set.size() || ip2<set2.set.size()){
			if (ip1==set1.set.size()) {
				merged.add(set2.set.elements[ip2]);
				ip2++;
			}else if (ip2==set2.set.size()){
				merged.add(set1.set.elements[ip1]);
				ip1++;
			}else if (set1.set.elements[ip1]>set2.set.elements[ip2]){
				merged.add(set2.set.elements[ip2]);
				ip2++;
			}else if (set1.set.elements[ip1]<set2.set.elements[ip2]){
				merged.add(set1.set.elements[ip1]);
				ip1++;
			}else{ //=
				merged.add(set1.set.elements[ip1]);
				ip1++;
				ip2++;
			}
		}
		return merged;
	}
	
	public static IntSet intersection(IntSet set1, IntSet set2){
		set1.sortUnique();
		set2.sortUnique();
		
		//two sorted list, create a sorted list of the common values
		IntSet common=new IntSet(Math.min(set1.set.size(), set2.set.size()));
		int ip1=0; //set1
		int ip2=0; //set2
		while (ip1<set1.set.size() && ip2<set2.set.size()){
			
			if (set1.set.elements[ip1]<set2.set.elements[ip2]){
				ip1++;
			}else if (set1.set.elements[ip1]>set2.set.elements[ip2]){
				ip2++;
			}else{ //=
				common.add(set1.set.elements[ip1]);
				ip1++;
				ip2++;
			}
		}
		return common;
	}
	
	public static IntSet difference(IntSet set1, IntSet set2){ //total list minus others
		set1.sortUnique();
		set2.sortUnique();
		
		//two sorted list, create a minus sorted list
		IntSet minus=new IntSet(set1.set.size());
		int ip1=0; //set1
		int ip2=0; //set2
		while (ip1<set1.set.size()){
			COMP:
			while (true){
				if (ip2==set2.set.size()){
					minus.add(set1.set.elements[ip1]);
					ip1++;
					break COMP;
				}else if (set1.set.elements[ip1]<set2.set.elements[ip2]){
					minus.add(set1.set.elements[ip1]);
					ip1++;
					break COMP;
				}if (set1.set.elements[ip1]>set2.set.elements[ip2]){
					ip2++;
				}else{ //=
					ip1++;
					ip2++;
					break COMP;
				}
			}
		}
		return minus;
	}
	
	public static IntSet symmetricDifference(IntSet set1, IntSet set2){ //total list minus common
		return union(difference(set1,set2), difference(set2,set1));
	}
	
	public int min(){
		// An empty set returns MAX_VALUE here and MIN_VALUE from max, so the caller cannot tell
		// this apart from a stored extreme value.
		if (set.size()==0) return Integer.MAX_VALUE;
		sortUnique();
		return set.get(0);
	}
	
	public int max(){
		int len=set.size();
		if (len==0) return Integer.MIN_VALUE;
		sortUnique();
		return set.get(set.size()-1);
	}
	
	public int pollMin(){
		if (set.size()==0) return Integer.MAX_VALUE;
		sortUnique();
		return set.pollFirst();
	}
	
	public int pollMax(){
		if (set.size()==0) return Integer.MIN_VALUE;
		sortUnique();
		return set.pollLast();		
	}
	
	public int sum(){
		// Duplicates are removed first; the int total may overflow.
		sortUnique();
		return set.sum();
	}

	
	private boolean identical(IntSet other){
		sortUnique();
		other.sortUnique();
		return this.set.equals(other.set);
	}
	
	@Override
	public boolean equals(Object o){
		if (!(o instanceof IntSet)) return false;
		return identical((IntSet)o);
	}
	@Override
	public int hashCode() {
		// Compacted first, so two equal sets give the same hash.
		sortUnique();
		return set.hashCode();
	}
	
}
