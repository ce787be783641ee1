/*
 * Callback handed a new value along with the list that sent it.
 */
package owg.util.observables;

public interface ValueListener<T> {
	
	public void applyValue(ValueListenerList<? extends T> source, T value);
	
}
