package owg.util.observables;

/**
 * A reference holder for an (immutable) value. This acts like a type of "constant".
 *
 * @param <T> The type of value to hold.
 */
public class FinalProperty<T> implements ReadOnlyProperty<T> {
	
	protected final Disposable parent;
	protected final PropertyListenerList<T> listeners;
	protected final T value;
	
	/**
	 * Creates a new referenced value holder.
	 * @param parent The owner of the object.
	 * @param val The referenced value.
	 */
	public FinalProperty(Disposable parent, T val) { 
		this.parent = parent;
		this.value = val;
		this.listeners = new PropertyListenerList<>(this);
	}
	
	@Override
	public T get() {
		return this.value;
	}
	
	@Override
	public PropertyListenerList<T> listeners() {
		return this.listeners;
	}

	@Override
	public Disposable getParent() {
		return this.parent;
	}

	@Override
	public PropertyModifier<T> getVetoer() {
		// Callers must handle null, because this value can never change.
		return null; //not modifiable
	}
	
	@Override
	public String toString() {
		// For example, 5 prints as <5> and null prints as <null>.
		return '<' + String.valueOf(this.value) + '>';
	}
}
