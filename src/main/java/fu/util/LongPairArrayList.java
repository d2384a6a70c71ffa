package fu.util;

/**
 * This list stores its elements as values of primitive
 * type long (instead of references to primitive type) in pairs.
 * Therefore it is more efficient w.r.t. the use of memory than 
 * ArrayList.
 *
 * These long pairs have no special order and there is no compression at all
 * (e.g. when adding (3,4) twice to the list, two pairs (3,4) will be in the list).
 */
public class LongPairArrayList{
	
	private static final int MIN_CAPACITY = 10;
	protected long[] elements;
	protected int size = 0;

	/**
	 * This is the most basic constructor for this list.
	 */
	public LongPairArrayList(){
		elements = new long[MIN_CAPACITY];
	}

	/**
	 * This constructor for the list with a given capacity.
	 *
	 * @param capacity is the initial capacity of the list.
	 */
	public LongPairArrayList(int capacity){
		elements = new long[capacity];
	}

	/**
	 * Use this function to know the number of pairs in the list.
	 *
	 * @return the number of element pairs in the list.
	 */
	public int size(){
		// size counts longs, not pairs: 3 pairs means size 6.
		return(size>>1);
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
	public long[] get(int i){
		return(new long[]{elements[i<<1],elements[(i<<1)+1]});
	}

	/**
	 * Use this to get the first long value of the i-th element.
	 *
	 * @return the first long value of the i-th element of the list.
	 */
	public long get0(int i){
		return(elements[i<<1]);
	}

	/**
	 * Use this to get the second long value of the i-th element.
	 *
	 * @return the second long value of the i-th element of the list.
	 */
	public long get1(int i){
		return(elements[(i<<1)+1]);
	}

	/**
	 * @param i is the index of the element to set.
	 * @param value0: first value of the pair.
	 * @param value1: second value of the pair.
	 */
	public void set(int i, long value0, long value1){
		elements[i<<1] = value0;
		elements[(i<<1)+1] = value1;
	}

	/**
	 * removes all pairs from the list.
	 */
	public void clear(){
		size = 0;
	}

	/**
	 * Add an element to the end of the list.
	 * This method does not prevent duplicates!
	 */
	public void add(long toAdd0, long toAdd1){
		// Two slots are needed; grow adds at least one slot and raises capacity to at least 10,
		// and size stays even, so the two writes fit.
		if((size+1)>=elements.length)
			grow();
		elements[size++] = toAdd0;
		elements[size++] = toAdd1;
	}

	/**
	 * Add an element before the i-th element of the list.
	 * This method does not prevent duplicates!
	 *
	 * @param i is the index where toAdd should be entered
	 *			(i.e. toAdd // elements[i] )
	 */
	public void add(int i, long toAdd0, long toAdd1){
		if((size+1)>=elements.length)
			grow();
		// Moves every long from the end back to slot 2i+2, two positions right, freeing slots 2i
		// and 2i+1.
		for(int k=size+1;k>(i<<1)+1;k--)
			elements[k] = elements[k-2];
		elements[i<<1] = toAdd0;
		elements[(i<<1)+1] = toAdd1;
		size += 2;
	}

	/**
	 * append all elements of lal to this list.
	 * Duplicates are allowed!
	 */
	public void addAll(LongPairArrayList lal){
		// Uses the raw long count, not pairs, so both pair halves are copied.
		int laldim = lal.size;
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
		// Shifts all following longs left by two, closing the gap of the removed pair.
		for(int k=(index<<1);k<(size-2);k++)
			elements[k] = elements[k+2];
		size -= 2;
	}

	/**
	 * Converts this list to an array.
	 */
	public long[][] toArray(){
		long[][] array = new long[size>>1][];
		for(int i=0;i<array.length;i++)
			array[i] = new long[]{elements[i<<1],elements[(i<<1)+1]};
		return(array);
	}

	/**
	 * Use this method to compress the list
	 * (i.e. shrink its array to only store the numbers that are actually part of the list).
	 */
	public void trimToSize(){
		long[] array = new long[size];
		System.arraycopy(elements, 0, array, 0, size);
		elements = array;
	}

}
