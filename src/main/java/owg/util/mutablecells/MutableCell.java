package owg.util.mutablecells;

/**
 * Contract for mutable "cell" classes.
 *
 * @param <T> The type of value stored inside the cell.
 *
 * @see MutableChar
 */
public interface MutableCell<T> {
	
	/**
	 * Gets the value stored inside the cell.
	 * @return The value.
	 */
	public abstract T get();
	
	/**
	 * Sets the current value.
	 * @param value The new value.
	 */
	public abstract void set(T value);
	
}
