package fu.util;

import java.util.Arrays;

/**
 * This class represents a set of long values. Its values are stored by
 * using this class' internal LongArrayList.
 * 
 * Values are added with the 'add'-operations. Then 'compress', 'contains',
 * and other operations can be performed.
 */
public class LongSet{

	// the long values are put into this LongArrayList that also
	// informs about length etc.
	private LongArrayList set = null;

	// set to true when set is sorted
	private boolean isSorted = true;

	// set to true when there are no doubles in set
	private boolean isUnique = true;

	/**
	 * The default constructor.
	 */
	public LongSet(){
		set = new LongArrayList();
	}

	/**
	 * This constructor can be used to initialize the capacity of the array.
	 */
	public LongSet(int capacity){
		set = new LongArrayList(capacity);
	}

	/**
	 * This constructor initializes the set with the given values.
	 */
	public LongSet(long[] toadd){
		set = new LongArrayList(toadd.length);
		add(toadd);
	}

	/**
	 * use this to check whether the set is empty.
	 */
	public boolean isEmpty(){
		return(set.size==0);
	}

	/**
	 * add some values to the set (the given array gets sorted).
	 */
	public void add(long[] toadd){
		// Sorting the caller's array first keeps the incremental flags true when the input has no
		// duplicates.
		Arrays.sort(toadd);
		for(long number:toadd)
			add(number);
	}

	/**
	 * add a long value to the set.
	 */
	public void add(long number){
		// add number to 'set'
		set.add(number);
		// update state information
		if(isSorted){
			// Tracks order incrementally: an equal neighbour clears only uniqueness, a smaller one
			// also clears sortedness. Once unsorted, checks stop until sortUnique runs.
			if(set.size>=2){
				if(set.elements[set.size-2]>=set.elements[set.size-1]){
					isUnique = false;
					if(set.elements[set.size-2]>set.elements[set.size-1])
						isSorted = false;
				}
			}
		}
	}

	/**
	 * use this function to try compressing the set.
	 */
	public void compress(){
		sortUnique();
	}

	/**
	 * @return the cardinality of the set.
	 */
	public int cardinality(){
		sortUnique();
		return(set.size());
	}

	/**
	 * This method can be used to determine the full set.
	 */
	public long[] getElements(){
		sortUnique();
		return(set.toArray());
	}

	/**
	 * @return true iff the set contains 'number'.
	 */
	public boolean contains(long number){
		sortUnique();
		// Binary search needs sorted, unique elements, hence sortUnique first.
		return(Arrays.binarySearch(set.elements,0,set.size,number)>=0);
	}

	/**
	 * remove a value from the set and return whether it was removed (i.e. whether
	 * the set contained this value before).
	 */
	public boolean remove(long number){
		sortUnique();
		int index = Arrays.binarySearch(set.elements,0,set.size,number);
		if(index>=0){
			set.remove(index);
			return(true);
		}
		return(false);
	}

	/**
	 * This is a helper function to sort the 'set'-list and compress
	 * it to delete duplications.
	 */
	private void sortUnique(){
		// An empty set is trivially sorted and unique, so the flags are reset.
		if(isUnique&&isSorted) return;
		if(set.size==0){
			isSorted = true;
			isUnique = true;
			return;
		}
		if(!isSorted){
			Arrays.sort(set.elements,0,set.size);
			isSorted = true;
		}
		// 2 steps: first look if there is anything to do in the compression phase
		if(!isUnique){
			// First pass only counts distinct values, e.g. 1,1,2,3,3 gives 3; no allocation is
			// made if nothing repeats.
			long lastnum = set.elements[0];
			int newsize = 1;
			for(int i=1;i<set.size;i++){
				long number = set.elements[i];
				if(number!=lastnum){
					newsize++;
					lastnum = number;
				}
			}
			// now compress eventually!
			if(newsize!=set.size){
				// create a new list only if there are actually elements to be removed
				LongArrayList newset = new LongArrayList(newsize);
				lastnum = set.elements[0];
				newset.add(lastnum);
				for(int i=1;i<set.size;i++){
					long number = set.elements[i];
					if(number!=lastnum){
						newset.add(number);
						lastnum = number;
					}
				}
				set = newset;
			}
			isUnique = true;
		}
	}

	/**
	 * Check whether this long set is a superset of another long set.
	 */
	public boolean isSupersetOf(LongSet test){
		return(isSupersetOf(test,false));
	}

	/**
	 * Check whether this long set is a real (!) superset of another long set.
	 */
	public boolean isRealSupersetOf(LongSet test){
		return(isSupersetOf(test,true));
	}

	/**
	 * Use this to check whether this long set is a subset of another one.
	 */
	public boolean isSubsetOf(LongSet other){
		return(other.isSupersetOf(this,false));
	}

	/**
	 * Use this to check whether this long set is a real subset of another one.
	 */
	public boolean isRealSubsetOf(LongSet other){
		return(other.isSupersetOf(this,true));
	}

	/**
	 * Check whether this long set is a (real) superset of another long set.
	 */
	private boolean isSupersetOf(LongSet test, boolean real){
		sortUnique();
		test.sortUnique();
		// A superset cannot be smaller, and a real superset must be strictly larger.
		if(this.set.size<test.set.size)
		     return(false); 
		if(real&&this.set.size==test.set.size)
		    return(false);
		// now compare the sorted arrays of both sets
		int i=0,j=0;
		// Merge walk over both sorted arrays: extra elements of this are skipped, an element of
		// test not matched means false.
		while(j<test.set.size){
			if(i==this.set.size)
				return(false);
			if(this.set.elements[i]<test.set.elements[j]){
				// 'this' contains another element at index i
				i++;
				continue;
			}
			if(this.set.elements[i]>test.set.elements[j])
				return(false);
			i++;
			j++;
		}
		return(true);
	}

	/**
	 * Use this to compute the union of two sets A and B.
	 * The operation is the following: 
	 * <li>
	 *   <ul>A union B = {x: x in A or x in B}
	 * </li>
	 */
	public static LongSet union(LongSet a, LongSet b){
		a.sortUnique();
		b.sortUnique();
		// Merge of sorted inputs adds values in ascending order, so the result stays sorted and
		// unique without another sort.
		LongSet union = new LongSet(Math.max(a.set.size,b.set.size));
		// compute union
		int i=0,j=0;
		while(i<a.set.size||j<b.set.size){
			if(i==a.set.size){
				union.add(b.set.elements[j]);
				j++;
			}
			else if(j==b.set.size){
				union.add(a.set.elements[i]);
				i++;
			}
			else if(a.set.elements[i]>b.set.elements[j]){
				union.add(b.set.elements[j]);
				j++;
			}
			else if(a.set.elements[i]<b.set.elements[j]){
				union.add(a.set.elements[i]);
				i++;
			}
			else{
				union.add(a.set.elements[i]);
				i++;
				j++;
			}
		}
		return(union);
	}

	/**
	 * Use this to compute the intersection of two sets A and B.
	 * The operation is the following: 
	 * <li>
	 *   <ul>A intersection B = {x: x in A and x in B}
	 * </li>
	 */
	public static LongSet intersection(LongSet a, LongSet b){
		a.sortUnique();
		b.sortUnique();
		LongSet intersection = new LongSet(Math.min(a.set.size,b.set.size));
		// compute intersection
		int i=0,j=0;
		while(i<a.set.size&&j<b.set.size){
			if(a.set.elements[i]<b.set.elements[j])
				i++;
			else if(a.set.elements[i]>b.set.elements[j])
				j++;
			else{
				intersection.add(a.set.elements[i]);
				i++;
				j++;
			}
		}
		return(intersection);
	}

	/**
	 * Use this to compute the difference of two sets A and B.
	 * The operation is the following: 
	 * <li>
	 *   <ul>A difference B = {x: x in A and x notin B}
	 * </li>
	 */
	public static LongSet difference(LongSet a, LongSet b){
		a.sortUnique();
		b.sortUnique();
		LongSet difference = new LongSet(a.set.size);
		// compute difference
		int i=0,j=0;
		while(i<a.set.size){
			if(j==b.set.size){
				difference.add(a.set.elements[i]);
				i++;
			}
			else if(a.set.elements[i]<b.set.elements[j]){
				difference.add(a.set.elements[i]);
				i++;
			}
			else if(a.set.elements[i]>b.set.elements[j])
				j++;
			else{
				i++;
				j++;
			}
		}
		return(difference);
	}

	/**
	 * Use this to compute the symmetric difference of two sets A and B.
	 * The operation is the following: 
	 * <li>
	 *   <ul>A symmetric difference B = (A difference B) union (B difference A)
	 * </li>
	 */
	public static LongSet symmetricDifference(LongSet a, LongSet b){
		LongSet da = difference(a,b);
		LongSet db = difference(b,a);
		return(union(da,db));
	}

	/**
	 * @return the minimum value of this set: Long.MAX_VALUE if empty set.
	 */
	public long min(){
		// Checked before sortUnique because an empty list cannot be compressed further; duplicates
		// do not change the answer.
		if(set.size()==0) return(Long.MAX_VALUE);
		sortUnique();
		return(set.get(0));
	}

	/**
	 * @return the maximum value of this set: Long.MIN_VALUE if empty set.
	 */
	public long max(){
		int size = set.size();
		if(size==0) return(Long.MIN_VALUE);
		sortUnique();
		return(set.get(set.size()-1));
	}

	/**
	 * Removes the minimum value of this set.
	 *
	 * @return the minimum value of this set: Long.MAX_VALUE if empty set.
	 */
	public long pollMin(){
		if(set.size()==0) return(Long.MAX_VALUE);
		sortUnique();
		// After sortUnique the first element is the minimum; removing it keeps the set sorted.
		return(set.pollFirst());
	}

	/**
	 * Removes the maximum value of this set.
	 *
	 * @return the maximum value of this set: Long.MIN_VALUE if empty set.
	 */
	public long pollMax(){
		if(set.size()==0) return(Long.MIN_VALUE);
		sortUnique();
		return(set.pollLast());
	}

	/**
	 * @return the sum over all elements of this set.
	 */
	public long sum(){
		sortUnique();
		return(set.sum());
	}

	/**
	 * compare with another long set.
	 */
	private boolean identical(LongSet lset){
		sortUnique();
		lset.sortUnique();
		return(this.set.equals(lset.set));
	}

	/**
	 * @return true iff 'that' is a set that is identical to this one.
	 */
	public boolean equals(Object that){
		if(!(that instanceof LongSet)) return(false);
		return(identical((LongSet)that));
	}

	/**
	 * @return a hash code describing this long set.
	 */
	public int hashCode(){
		// Compressing first makes sets with the same values but different duplicates hash alike,
		// matching equals.
		sortUnique();
		return(set.hashCode());
	}
}
