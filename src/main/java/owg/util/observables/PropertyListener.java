/*
 * Callback receiving a property along with its value before and after a change.
 */
package owg.util.observables;

public interface PropertyListener<T> {
	
	public void valueChanged(ReadOnlyProperty<? extends T> property, T oldValue, T newValue);

}
