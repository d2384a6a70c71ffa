package fu.util;

import java.util.Arrays;

/**
 * This list stores its elements as values of primitive
 * type long (instead of references to primitive type). Therefore it is
 * more efficient w.r.t. the use of memory than ArrayList.
 *
 * Duplicate entries are allowed.
 */
public class LongArrayList{
	
	private static final int MIN_CAPACITY = 10;
	protected long[] elements;
	protected int size = 0;

	/**
	 * This is the most basic constructor for this list.
	 */
	public LongArrayList(){
		elements = new long[MIN_CAPACITY];
	}

	/**
	 * This constructor for the list with a given capacity.
	 *
	 * @param capacity is the initial capacity of the list.
	 */
	public LongArrayList(int capacity){
		elements = new long[capacity];
	}

	/**
	 * Another constructor for this list.
	 *
	 * @param initialElements the LongArrayList will be initialized with these elements.
	 */
	public LongArrayList(long[] initialElements){
		// Ten spare slots are added so the first few adds do not need to grow the array.
		this.size = initialElements.length;
		this.elements = new long[size + MIN_CAPACITY];
		System.arraycopy(initialElements, 0, elements, 0, size);
	}

	/**
	 * Use this function to know the size of the list.
	 *
	 * @return the number of elements in the list.
	 */
	public int size(){
		return(this.size);
	}

	/**
	 * Use this function to know whether the list is empty.
	 *
	 * @return true if the list is empty.
	 */
	public boolean isEmpty(){
		return(size==0);
	}

	/**
	 * Use this function to get an element.
	 *
	 * @return the i-th element of the list.
	 */
	public long get(int i){
		// Only the array bound is checked, so an index between size and capacity returns a stale
		// or zero value.
		return(elements[i]);
	}

	/**
	 * Use this to set an element.
	 *
	 * @param i is the index (within the array) of the element to set.
	 * @param value is the new value.
	 */
	public void set(int i, long value){
		elements[i] = value;
	}

	/**
	 * shortcut for 'while(!isEmpty()) pollFirst()'
	 */
	public void clear(){
		// Old values stay in the array; only the logical size is reset.
		size = 0;
	}

	/**
	 * Add an element to the end of the list.
	 */
	public void add(long toAdd){
		if(size==elements.length)
			grow();
		elements[size] = toAdd;
		size++;
	}

	/**
	 * Add an element before the i-th element of the list.
	 *
	 * @param i is the index where toAdd should be entered
	 *			(i.e. toAdd // elements[i] )
	 */
	public void add(int i, long toAdd){
		if(size==elements.length)
			grow();
		// Shifts the tail right by one from the end backwards so no element is overwritten before
		// it moves; i may equal size to append.
		for(int k=size;k>i;k--)
			elements[k] = elements[k-1];
		elements[i] = toAdd;
		size++;
	}

	/**
	 * append all elements of lal to this list.
	 */
	public void addAll(LongArrayList lal){
		int laldim = lal.size();
		// Always reallocates, with ten spare slots beyond the combined size.
		int growsize = size + laldim + MIN_CAPACITY;
		if(growsize<MIN_CAPACITY) growsize = MIN_CAPACITY;
		long[] newarray = new long[growsize];
		System.arraycopy(elements, 0, newarray, 0, size);
		System.arraycopy(lal.elements, 0, newarray, size, laldim);
		elements = newarray;
		size += laldim;
	}

	/**
	 * Help function for array growing if full capacity is reached.
	 */
	private void grow(){
		// Grows by half: with 20 elements the new capacity is 30; below 10 it becomes 10, so a
		// zero-capacity list still grows.
		int growsize = size+(size>>1);
		if(growsize<MIN_CAPACITY) growsize = MIN_CAPACITY;
		long[] newarray = new long[growsize];
		System.arraycopy(elements, 0, newarray, 0, size);
		elements = newarray;
	}

	/**
	 * Remove an element from the list.
	 *
	 * @param index is the index of the element that should be removed.
	 */
	public void remove(int index){
		// Shifting is linear, so pollFirst costs O(size).
		for(int k=index;k<size-1;k++)
			elements[k] = elements[k+1];
		size--;
	}

	/**
	 * Remove the first element of the list and return it.
	 *
	 * @return the value of the first element.
	 */
	public long pollFirst(){
		long first = elements[0];
		remove(0);
		return(first);
	}

	/**
	 * Remove the last element of the list and return it.
	 *
	 * @return the value of the last element.
	 */
	public long pollLast(){
		// No empty check: on an empty list size becomes -1 before the read.
		size--;
		return(elements[size]);
	}

	/**
	 * get the first element of the list without removing it.
	 */
	public long first(){
		return(elements[0]);
	}

	/**
	 * get the last element of the list without removing it.
	 */
	public long last(){
		return(elements[size-1]);
	}

	/**
	 * Converts this list to an array.
	 */
	public long[] toArray(){
		long[] array = new long[size];
		System.arraycopy(elements, 0, array, 0, size);
		return(array);
	}

	/**
	 * shrink the internal array to the number of elements in the list.
	 */
	public void trimToSize(){
		elements = toArray();
	}

	/**
	 * low-level implementation to find minimum value of a list.
	 */
	public long min(){
		// An empty list yields Long.MAX_VALUE; max() likewise yields Long.MIN_VALUE.
		long min = Long.MAX_VALUE;
		for(int i=0;i<size;i++)
			if(elements[i]<min)
				min = elements[i];
		return(min);
	}

	/**
	 * low-level implementation to find maximum value of a list.
	 */
	public long max(){
		long max = Long.MIN_VALUE;
		for(int i=0;i<size;i++)
			if(elements[i]>max)
				max = elements[i];
		return(max);
	}

	/**
	 * determine sum of all elements
	 */
	public long sum(){
		long sum = 0;
		for(int i=0;i<size;i++)
			sum += elements[i];
		return(sum);
	}

	/**
	 * sort the list.
	 */
	public void sort(){
		Arrays.sort(elements,0,size);
	}

	/**
	 * compare list with another list.
	 */
	public boolean identical(LongArrayList larray){
		// compare sizes
		if(this.size!=larray.size) return(false);
		// Only the first size slots are compared, so spare capacity does not affect equality.
		for(int i=0;i<this.size;i++)
			if(this.elements[i]!=larray.elements[i]) return(false);
		return(true);
	}

	/**
	 * @return true iff 'o' is a LongArrayList that is identical to this one.
	 */
	public boolean equals(Object o){
		if(!(o instanceof LongArrayList)) return(false);
		return(identical((LongArrayList)o));
	}

	/**
	 * @return a hash code describing this list.
	 */
	public int hashCode(){
		int code = 0;
		Long l;
		for(int i=0;i<size;i++){
			l = new Long(elements[i]);
			// Same 31-based scheme as List.hashCode, so lists equal under identical() hash alike.
			code *= 31;
			code += l.hashCode();
		}
		return(code);
	}

	/**
	 * @return a string representing this long array list.
	 */
	public String toString(){
		return(toString(10));
	}

	/**
	 * @return a string representing this long array list. This method prints at most
	 * the 'allow' first entries of the list.
	 */
	public String toString(int allow){
		if(size==0) return("empty list");
		StringBuffer s = new StringBuffer();
		allow = Math.min(size,allow);
		for(int i=0;i<allow;i++){
			if(i>0) s.append(", ");
			s.append(elements[i]+"");
		}
		if(allow<size) s.append("...");
		s.append(" ("+size+" elements)");
		return(s.toString());
	}

}
