/*
 * Holds the listeners of one property, taking the property's parent as its source, and reports
 * each change with that property and both values.
 */
package owg.util.observables;

public class PropertyListenerList<T> extends ListenerList<PropertyListener<? super T>> {
	
	public final ReadOnlyProperty<T> property;
	
	public PropertyListenerList(ReadOnlyProperty<T> property) {
		super(property.getParent());
		this.property = property;
	}
	
	public void firePropertyChanged(T oldValue, T newValue, Object exception) {
		for (PropertyListener<? super T> listener : iterator()) {
			// The exception is compared by identity, so only that exact instance is skipped; null
			// skips no one.
			if (listener != exception) listener.valueChanged(property, oldValue, newValue);
		}
	}
	
	public <LD extends Disposable & PropertyListener<? super T>> boolean add(LD listener) {
		return add(listener,listener);
	}
}
