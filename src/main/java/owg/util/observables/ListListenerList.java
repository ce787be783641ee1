package owg.util.observables;

/**
 * Stores listeners to an {@link ObservableList}, that is, events that fire when some property of the list changes.
 * 
 * <p>
 * Since each list event requires a shared argument type, any listener must only work with a single list to have proper access.
 *
 * @param <T> The type of item held in the list.
 */
public class ListListenerList<T> extends ListenerList<ListListener<? super T>> {
	
	/** A reference to the object with whom this list is attached. */
	public final ObservableList<T> list;
	
	/**
	 * Creates a new listener list for the given {@link ObservableList}.
	 * @param list The list whose events are fired by this listener list.
	 */
	public ListListenerList(ObservableList<T> list) {
		// Dispose bookkeeping is registered under list.source, the object that owns the list.
		super(list.source);
		this.list = list;
	}
	
	/** Notifies all listeners except {@code exception} of a removal. */
	public void fireRemove(int index, T t, ListListener<? super T> exception) {
		for(ListListener<? super T> listener : this.iterator()) {
			// Compared by identity; this lets the listener that made a change skip its own event,
			// and null skips no listener.
			if(listener != exception) listener.elementRemoved(this.list, index, t);
		}
	}
	
	/** Notifies all listeners except {@code exception} of an addition. */
	public void fireAdd(int index, T t, ListListener<? super T> exception) {
		for(ListListener<? super T> listener : this.iterator()) {
			if(listener != exception) listener.elementAdded(this.list, index, t);
		}
	}
	
	/**
	 * The listener is its own disposable, so it drops out of this list when it is disposed.
	 */
	public<LD extends Disposable & ListListener<? super T>> boolean add(LD listener) {
		return this.add(listener, listener);
	}
}
