package owg.util.observables;

/**
 * Extend this class to implement the {@link ListListener} interface without providing an implementation for methods you do not want to use.
 *
 * @param <T> The type of the list's items.
 */
public abstract class ListListenerAdapter<T> implements ListListener<T> {
	/**
	 * Both methods do nothing; override only the event you need.
	 */
	@Override
	public void elementAdded(ObservableList<? extends T> theList, int index, T item) {}
	@Override
	public void elementRemoved(ObservableList<? extends T> theList, int index, T item) {}
}
