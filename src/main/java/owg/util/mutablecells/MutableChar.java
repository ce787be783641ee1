package owg.util.mutablecells;

/**
 * A {@code MutableCell} that stores a primitive {@code char}.
 */
public class MutableChar implements MutableCell<Character> {
	
	/** The value. */
	public char value;
	
	/** Creates a new cell storing the value {@code 0}. */
	public MutableChar() {
		this.value = 0;
	}
	
	/**
	 * Creates a new cell with the given value.
	 * @param v The initial value.
	 */
	public MutableChar(char v) {
		this.value = v;
	}
	
	@Override
	public Character get() {
		return this.value;
	}
	
	@Override
	public void set(Character value) {
		// Unboxing: a null argument throws NullPointerException and leaves the stored value
		// unchanged.
		this.value = value;
	}
	
}
