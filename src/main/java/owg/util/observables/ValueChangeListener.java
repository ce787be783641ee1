/*
 * Callback told a value changed, with the sending list, a descriptor and both values.
 */
package owg.util.observables;

public interface ValueChangeListener<T> {
	
	public void valueChanged(ValueChangeListenerList<? extends T> source, Object valueDescriptor, T oldValue, T newValue);
	
}
