package owg.util.primitivelists;

import java.util.Arrays;

/**
 * A simple, array-based implementation of a list of integers.
 * 
 * The intent is to take advantage of the performance benefits of array
 * operations and also to recycle arrays as much as possible instead of
 * constantly creating new ones.  
 */
public class IntList{
	public static final int DEFAULT_CAPACITY = 16;
	/**
	 * The list of all values.  valid values end when length has been reached.
	 */
	public int[] data;
	
	/**
	 * The number of valid values in this list, counted from the beginning.
	 */
	public int length = 0;
	
	/**
	 * Creates a new, empty, list with the specified initial capacity.
	 */
	public IntList(final int initialCapacity){
		// Kept at 1 or more because add grows by doubling, and doubling 0 gives 0.
		data = new int[Math.max(1, initialCapacity)];
	}
	
	/**
	 * Creates a new list which begins with the specified values.
	 */
	public IntList(final int... initialElements){
		if (initialElements.length == 0)
			data = new int[DEFAULT_CAPACITY];
		else data = initialElements;
		length = initialElements.length;
	}
	
	/**
	 * Removes one or all occurrences of a value.
	 * @param allOccurrences Whether to remove only one instance or all instances of this value.
	 * @return true if the value was found.
	 */
	public boolean removeValue(final int value, final boolean allOccurrences){
		boolean found = false;
		// Stops at the first match unless allOccurrences is set; returns false only when the value
		// never occurs.
		for (int i = 0; i < length; i++){
			if (data[i] == value){
				found = true;
				remove(i, 1);
				// After a removal the next element has moved into slot i, so i steps back to
				// examine it again.
				i--;
				if (!allOccurrences) break;
			}
		}
		return found;
	}

	/**
	 * Removes a range of elements from this list.
	 */
	public void remove(final int offset, final int len){
		try{
			// Moves the elements after the range down over it. Example: length 6, remove(2, 3)
			// moves element 5 to slot 2, leaving length 3. A range past length fails here, before
			// length is reduced. Stale values remain beyond the new length.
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
	public boolean add(final int i){
		final boolean r = length >= data.length;
		// Capacity doubles, e.g. 16 becomes 32.
		if (r) data = Arrays.copyOf(data, data.length << 1);
		data[length] = i;
		length++;
		return r;
	}
	
	/**
	 * Inserts a new value into an arbitrary location in this list, automatically expanding the backing array if necessary.
	 * @return true if this created a new array.
	 */
	public boolean insert(final int base, final int i){
		// base must be within 0..length; otherwise an array copy throws and length is left
		// unchanged.
		final boolean r = length >= data.length;
		if (r){
			// When full, the values before and after base are copied directly into the new array
			// with a one-slot gap, so nothing is moved twice.
			final int[] newData = new int[data.length << 1];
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
	public boolean add(final int i[], final int offset, final int len){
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
		// Takes the larger of double the capacity and the request: from 16, a request of 20 gives
		// 32, a request of 50 gives 50.
		if (r) data = Arrays.copyOf(data, Math.max(data.length << 1, minimumCapacity));
		return r;
	}
	
	/**
	 * Adds the values of the specified list to the end of this list, automatically expanding the backing array if necessary.
	 * @return true if the backing array was expanded.
	 */
	public boolean add(final IntList i){
		return add(i.data, 0, i.length);
	}
	
	/**
	 * Sets the specified value in this list.  If the set is just larger than the current length, then this acts as an append.
	 * Otherwise, this throws an exception.
	 * @return true if the backing array was expanded.
	 */
	public boolean set(final int base, final int i){
		// base equal to length appends; beyond length throws.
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
	public boolean set(final int base, final int[] i, final int offset, final int len){
		// Only enforced when assertions are enabled. Values from base onward are overwritten and
		// length grows if the range passes it: length 3, setting 4 values at 1 gives length 5.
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
	public boolean set(final int base, final IntList i){
		return set(base, i.data, 0, i.length);
	}
	
	/**
	 * Inserts the specified range of values into the specified location of this list, automatically expanding the backing array if necessary.
	 * @return true if the backing array was expanded.
	 */
	public boolean insert(final int base, final int[] i, final int offset, final int len){
		assert base <= length: "Insertion base index (" + base + ") cannot exceed length (" + length + ")";
		final boolean r = ensureCapacity(length + len);
		// The existing tail is shifted out of the way before the new values fill the gap.
		System.arraycopy(data, base, data, base + len, length - base);
		System.arraycopy(i, offset, data, base, len);
		length += len;
		return r;
	}
	
	/**
	 * Inserts the values of the specified list into the specified location of this list,, automatically expanding the backing array if necessary.
	 * @return true if the backing array was expanded.
	 */
	public boolean insert(final int base, final IntList i){
		return insert(base, i.data, 0, i.length);
	}
	
	/**
	 * Returns an array containing all of the valid values in this list. If the backing array's length equals the number of used values,
	 * this is just a copy. Otherwise, it is a new array containing only the valid range of values.
	 */
	public int[] toArray(){
		// Returns a fresh array sized to length, never the backing array.
		return Arrays.copyOf(data, length);
	}
	
}
