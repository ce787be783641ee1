package owg.util.primitivelists;

import java.util.Arrays;

/**
 * A simple, array-based implementation of a list of floats.
 * 
 * The intent is to take advantage of the performance benefits of array
 * operations and also to recycle arrays as much as possible instead of
 * constantly creating new ones.  
 */
public class FloatList{
	public static final int DEFAULT_CAPACITY = 16;
	/**
	 * The list of all values.  valid values end when length has been reached.
	 */
	public float[] data;
	
	/**
	 * The number of valid values in this list, counted from the beginning.
	 */
	public int length = 0;
	
	/**
	 * Creates a new, empty, list with the specified initial capacity.
	 */
	public FloatList(final int initialCapacity){
		// At least 1 so that doubling in add always grows the array; a capacity of 0 would double
		// to 0.
		data = new float[Math.max(1, initialCapacity)];
	}
	
	/**
	 * Creates a new list which begins with the specified values.
	 */
	public FloatList(final float... initialElements){
		if (initialElements.length == 0)
			data = new float[DEFAULT_CAPACITY];
		else data = initialElements;
		length = initialElements.length;
	}
	
	/**
	 * Removes a range of elements from this list.
	 */
	public void remove(final int offset, final int len){
		try{
			// Shifts the tail down over the removed range. Example: length 5, remove(1, 2) moves
			// elements 3 and 4 to slots 1 and 2, leaving length 3. A range past length fails here,
			// before length changes. Slots past the new length keep their old values.
			System.arraycopy(data, offset + len, data, offset, length - (offset + len));
		}catch(final ArrayIndexOutOfBoundsException e){
			throw new ArrayIndexOutOfBoundsException("Cannot remove range " + offset + " to " + (offset + len) + " because it is outside the legal range: " + 0 + " to " + length);
		}
		length -= len;
	}
	
	/**
	 * Adds a new value to the end of this list, automatically expanding the backing array if necessary.
	 * @return true if this created a new array.
	 */
	public boolean add(final float i){
		final boolean r = length >= data.length;
		// Doubles the capacity, e.g. 16 to 32.
		if (r) data = Arrays.copyOf(data, data.length << 1);
		data[length] = i;
		length++;
		return r;
	}
	
	/**
	 * Inserts a new value into an arbitrary location in this list, automatically expanding the backing array if necessary.
	 * @return true if this created a new array.
	 */
	public boolean insert(final int base, final float i){
		// base must lie in 0..length; otherwise a copy throws before length changes.
		final boolean r = length >= data.length;
		if (r){
			// When full, both halves go straight into the larger array around the gap, instead of
			// growing first and shifting afterwards.
			final float[] newData = new float[data.length << 1];
			System.arraycopy(data, 0, newData, 0, base);
			System.arraycopy(data, base, newData, base + 1, length - base);
			data = newData;
		}
		else{
			System.arraycopy(data, base, data, base + 1, length - base);
		}
		data[base] = i;
		length++;
		return r;
	}
	
	/**
	 * Inserts the specified range of values to the end of this list, automatically expanding the backing array if necessary.
	 * @return true if the backing array was expanded.
	 */
	public boolean add(final float i[], final int offset, final int len){
		final boolean r = ensureCapacity(length + len);
		System.arraycopy(i, offset, data, length, len);
		length += len;
		return r;
	}
	
	/**
	 * Ensures that the backing array can store the specified list size
	 * @return true if the backing array was expanded.
	 */
	public boolean ensureCapacity(final int minimumCapacity){
		final boolean r = minimumCapacity > data.length;
		// Grows to double, or further if double is not enough: capacity 16 needing 20 becomes 32,
		// needing 40 becomes 40.
		if (r) data = Arrays.copyOf(data, Math.max(data.length << 1, minimumCapacity));
		return r;
	}
	
	/**
	 * Adds the values of the specified list to the end of this list, automatically expanding the backing array if necessary.
	 * @return true if the backing array was expanded.
	 */
	public boolean add(final FloatList i){
		return add(i.data, 0, i.length);
	}
	
	/**
	 * Sets the specified value in this list.  If the set is just larger than the current length, then this acts as an append.
	 * Otherwise, this throws an exception.
	 * @return true if the backing array was expanded.
	 */
	public boolean set(final int base, final float i){
		// An index equal to length appends; anything past it throws.
		if (base < length){
			data[base] = i;
			return false;
		}
		else if (base == length){
			return add(i);
		}
		else{
			throw new ArrayIndexOutOfBoundsException("Cannot set or append element out of bounds: " + base + "/" + length);
		}
	}
	
	/**
	 * Sets the specified range of values in this list to the specified values, automatically expanding the backing array if necessary.
	 * If the range in length is greater than the remaining set area, this list is silently expanded.
	 * @return true if the backing array was expanded.
	 */
	public boolean set(final int base, final float[] i, final int offset, final int len){
		// Checked only with assertions enabled. Overwrites from base and extends length if the
		// range runs past it: length 4, setting 5 values at 2 gives length 7.
		assert base <= length: "Set base index (" + base + ") cannot exceed length (" + length + ")";
		final boolean r = ensureCapacity(base + len);
		System.arraycopy(i, offset, data, base, len);
		length = Math.max(length, base + len);
		return r;
	}
	
	/**
	 * Sets the values of another list in this list, automatically expanding the backing array if necessary.
	 * If the range in length is greater than the remaining set area, this list is silently expanded.
	 * @return true if the backing array was expanded.
	 */	
	public boolean set(final int base, final FloatList i){
		return set(base, i.data, 0, i.length);
	}
	
	/**
	 * Inserts the specified range of values into the specified location of this list, automatically expanding the backing array if necessary.
	 * @return true if the backing array was expanded.
	 */
	public boolean insert(final int base, final float[] i, final int offset, final int len){
		assert base <= length: "Insertion base index (" + base + ") cannot exceed length (" + length + ")";
		final boolean r = ensureCapacity(length + len);
		// The tail moves aside first so the new values can be copied into the gap.
		System.arraycopy(data, base, data, base + len, length - base);
		System.arraycopy(i, offset, data, base, len);
		length += len;
		return r;
	}
	
	/**
	 * Inserts the values of the specified list into the specified location of this list,, automatically expanding the backing array if necessary.
	 * @return true if the backing array was expanded.
	 */
	public boolean insert(final int base, final FloatList i){
		return insert(base, i.data, 0, i.length);
	}
	
	/**
	 * Returns an array containing all of the valid values in this list. If the backing array's length equals the number of used values,
	 * this is just a copy. Otherwise, it is a new array containing only the valid range of values.
	 */
	public float[] toArray(){
		// Always a new array of exactly length elements, whatever the capacity.
		return Arrays.copyOf(data, length);
	}
	
}
