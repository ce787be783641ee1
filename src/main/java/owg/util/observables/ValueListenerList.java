/*
 * Pushes a value to each ValueListener, naming this list as the source.
 */
package owg.util.observables;

public class ValueListenerList<T> extends ListenerList<ValueListener<? super T>> {
	
	public ValueListenerList(Disposable source) {
		super(source);
	}
	
	public void fireChanged(T value) {
		for (ValueListener<? super T> listener : iterator()) {
			listener.applyValue(this, value);
		}
	}
	
	public void fireChanged(T value, ValueListener<? super T> exception) {
		for (ValueListener<? super T> listener : iterator()) {
			// Only the exact exception instance is left out; passing null reaches every listener.
			if (listener != exception) listener.applyValue(this, value);
		}
	}
	
	public <LD extends Disposable & ValueListener<? super T>> boolean add(LD listener) {
		return add(listener,listener);
	}

}
