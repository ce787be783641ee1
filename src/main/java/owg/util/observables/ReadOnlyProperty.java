/*
 * Read side of a property: current value, its listeners, vetoer and parent.
 */
package owg.util.observables;

public interface ReadOnlyProperty<T> {
	
	public T get();
	public PropertyListenerList<T> listeners();
	public PropertyModifier<T> getVetoer();
	public Disposable getParent();
	
}
