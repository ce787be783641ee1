/*
 * Notifies ValueChangeListeners of an old and new value, passing this list as sender together with
 * a descriptor chosen by the caller.
 */
package owg.util.observables;

public class ValueChangeListenerList<T> extends ListenerList<ValueChangeListener<? super T>> {
	
	public ValueChangeListenerList(Disposable source) {
		super(source);
	}
	
	public void fireChanged(T oldValue, T newValue) {
		// Without a descriptor, the list itself is passed as the descriptor.
		fireChanged(this, oldValue, newValue);
	}
	
	public void fireChanged(Object valueDescriptor, T oldValue, T newValue) {
		for (ValueChangeListener<? super T> listener : iterator()) {
			listener.valueChanged(this, valueDescriptor, oldValue, newValue);
		}
	}
	
	public void fireChanged(T oldValue, T newValue, ValueChangeListener<? super T> exception) {
		fireChanged(this, oldValue, newValue, exception);
	}
	
	public void fireChanged(Object valueDescriptor, T oldValue, T newValue, ValueChangeListener<? super T> exception) {
		for (ValueChangeListener<? super T> listener : iterator()) {
			// The exception is skipped by identity; passing null reaches every listener.
			if (listener != exception) listener.valueChanged(this, valueDescriptor, oldValue, newValue);
		}
	}
	
	public <LD extends Disposable & ValueChangeListener<? super T>> boolean add(LD listener) {
		return add(listener,listener);
	}

}
