/*
 * Holds one value with an optional vetoer that may rewrite each requested value, and a listener
 * list created on first use. A set call passes the request to the vetoer unless the vetoer is the
 * given exception, stores the result, and fires a change event only when forced or when the value
 * differs by isEqual, skipping the exception listener. The exception overloads all funnel into one
 * protected set taking Object.
 */
package owg.util.observables;

import java.util.Arrays;

public class Property<T> implements ReadOnlyProperty<T> {
	
	protected T value;
	
	protected final Disposable parent;
	
	protected PropertyModifier<T> vetoer = null;
	/**
	 * Stays null until listeners() is first called; set checks for null and fires nothing before
	 * then.
	 */
	protected PropertyListenerList<T> listeners = null;
	
	public Property(Disposable parent, T value) {
		this.parent = parent;
		this.value = value;
	}
	
	public Property(Disposable parent, T value, PropertyModifier<T> vetoer) {
		this(parent, value);
		this.vetoer = vetoer;
	}
	
	public Property(Disposable parent, T value, PropertyListener<? super T> listener) {
		this(parent, value);
		this.listeners().add(parent, listener);
	}
	
	public T set(T newValue, PropertyListener<? super T> exception) {
		return set(newValue, exception, false);
	}
	
	public T set(T newValue, PropertyModifier<? super T> exception) {
		return set(newValue, exception, false);
	}
	
	public T set(T newValue, PropertyModifier<? super T> exception, boolean forceEvents) {
		return set(newValue, (Object)exception, forceEvents);
	}
	
	public T set(T newValue, PropertyListener<? super T> exception, boolean forceEvents) {
		return set(newValue, (Object)exception, forceEvents);
	}
	
	@SuppressWarnings("unchecked")
	protected T set(T newValue, Object exception, boolean forceEvents) {
		T oldValue = value;
		// Passing the vetoer itself as exception bypasses it and stores newValue unchanged.
		if (vetoer != null && vetoer != exception) {
			PropertyListener<? super T> ex = (PropertyListener<? super T>) exception;
			value = vetoer.parameterModification(this, oldValue, newValue, ex);
		} else {
			value = newValue;
		}
		// isEqual compares arrays by content, so replacing int[]{1, 2} with a distinct int[]{1, 2}
		// fires no event unless forceEvents is set.
		if (listeners != null && (forceEvents || !isEqual(oldValue, value))) {
			listeners.firePropertyChanged(oldValue, newValue, exception);
		}
		return value;
	}
	
	public T set(T newValue) {
		// The cast picks the listener overload; a bare null would match both the listener and
		// modifier overloads.
		return set(newValue, (PropertyListener<? super T>) null, false);
	}
	
	public T get() {
		return value;
	}
	
	public String toString() {
		return "(" + value + ")";
	}
	
	public PropertyListenerList<T> listeners() {
		if (listeners == null) listeners = new PropertyListenerList<T>(this);
		return listeners;
	}
	
	public PropertyModifier<T> setVetoer(PropertyModifier<T> vetoer) {
		PropertyModifier<T> old = this.vetoer;
		this.vetoer = vetoer;
		return old;
	}

	@Override
	public Disposable getParent() {
		return parent;
	}
	
	@Override
	public PropertyModifier<T> getVetoer() {
		return vetoer;
	}
	
	public boolean contains(Object value) {
		return isEqual(this.get(), value);
	}
	
	/**
	 * Null-safe equality where arrays match by content: both must be arrays of the same class,
	 * primitive arrays use the matching Arrays.equals and object arrays use deepEquals. So
	 * int[]{1} and long[]{1} are unequal, while two distinct String[]{"a"} are equal.
	 */
	public boolean isEqual(Object a, Object b) {
		if (a == null) {
			if (b == null) {
				return true;
			} else {
				return false;
			}
		} else {
			if (!a.getClass().isArray()) {
				return a.equals(b);
			} else if (b == null || !b.getClass().equals(a.getClass())) {
				return false;
			} else {
				if (a.getClass() == byte[].class) {
					return Arrays.equals((byte[]) a, (byte[]) b);
				} else if (a.getClass() == short[].class) {
					return Arrays.equals((short[]) a, (short[]) b);
				} else if (a.getClass() == int[].class) {
					return Arrays.equals((int[]) a, (int[]) b);
				} else if (a.getClass() == long[].class) {
					return Arrays.equals((long[]) a, (long[]) b);
				} else if (a.getClass() == float[].class) {
					return Arrays.equals((float[]) a, (float[]) b);
				} else if (a.getClass() == double[].class) {
					return Arrays.equals((double[]) a, (double[]) b);
				} else if (a.getClass() == boolean[].class) {
					return Arrays.equals((boolean[]) a, (boolean[]) b);
				} else if (a.getClass() == char[].class) {
					return Arrays.equals((char[]) a, (char[]) b);
				} else {
					return Arrays.deepEquals((Object[]) a,(Object[]) b);
				}
			}
		}
	}

}
