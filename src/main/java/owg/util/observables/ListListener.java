package owg.util.observables;

/**
 * The listener type for {@link ListListenerList}.
 */
public interface ListListener<T> {
	
	/**
	 * Fired when an element is added to the list.
	 * 
	 * @param theList The {@link ObservableList} that trigged this event. To allow the possibility of implementing more than one listener for the
	 * list (of this type), the list is passed in on notification as this supplies all the information required to use the given list (thus there is no
	 * reason to reference the list it by its declaration in the outer class, and may even be discourage). This allows the use of anonymous classes when it
	 * is required that the class has access to its own list, even if fully assembled.
	 * @param index The index to which the item was added.
	 * @param item The item that was added to the list.
	 */
	public abstract void elementAdded(ObservableList<? extends T> theList, int index, T item);
	
	/**
	 * Fired when an element is removed from the list.
	 * 
	 * @param theList The {@link ObservableList} that trigged this event. To allow the possibility of implementing more than one listener for the
	 * list (of this type), the list is passed in on notification as this supplies all the information required to use the given list (thus there is no
	 * reason to reference the list it by its declaration in the outer class, and may even be discourage). This allows the use of anonymous classes when it
	 * is required that the class has access to its own list, even if fully assembled.
	 * @param index The index from which the item was removed.
	 * @param item The item that was removed from the list.
	 */
	public abstract void elementRemoved(ObservableList<? extends T> theList, int index, T item);

}
