/*
 * Stores a fixed number of booleans as single bits, eight per byte, with bit i held at bit
 * position i % 8 of byte i / 8.
 */
package fu.obj;

/**
 * Fixed-length array of booleans, packed eight to a byte.
 *
 */
public class PackedBitArray {
	private int length = -1;
	private byte[] array =null;

	public PackedBitArray(int length) {
		this.length = length;
		// Rounds up, so 9 bits need 2 bytes.
		array = new byte[(length+7)/8];
    }
    
    public int length() {
        return length;
    }

	public void set(int i, boolean value) {
		if( i<0 || i>=length )
			throw new IndexOutOfBoundsException("Index "+i+" not in 0..."+(length-1));
		int arr_i = i / 8;
		int bit_i = i % 8;
		if( value )
			array[arr_i] |= (1 << bit_i);
		else
			array[arr_i] &= ((1 << bit_i) ^ 0xFF );
	}

	public boolean get(int i) {
		if( i<0 || i>=length )
			throw new IndexOutOfBoundsException("Index "+i+" not in 0..."+(length-1));
		int arr_i = i / 8;
		int bit_i = i % 8;
		return (array[arr_i]&(1<<bit_i)) > 0;
	}
}
