package owg.util.observables;

import java.util.Collection;
import java.util.Iterator;

/**
 * An {@link ImmutableObservableList} is a read-only view of an observable list.
 * 
 * <p>
 * Any object with an accessible reference to the {@link ImmutableObservableList} can use its methods to access the entries along with methods
 * such as {@link ImmutableObservableList#size()}, {@link ImmutableObservableList#get(int)}, etc., but cannot modify it.
 * </p>
 * 
 * @see ObservableList
 */
public interface ImmutableObservableList<T> {
	
	/**
	 * Gets the {@link ListListenerList} that listens to events on this list.
	 * 
	 * @return The list.
	 */
	public abstract ListListenerList<T> listeners();
	
	/**
	 * Number of entries in the list.
	 * @return The size.
	 */
	public int size();
	
	/**
	 * Tests if the list is empty.
	 * @return {@code true} only if {@code this.size() == 0}.
	 */
	public boolean isEmpty();
	
	/**
	 * Tests if the list contains an entry equal to the given object.
	 * @param e The object to test for.
	 * @return Whether the the input is contained in the list.
	 */
	public boolean contains(Object e);
	
	/**
	 * Finds the first index of the entry that is equal to the given object.
	 * @param o An object to compare against.
	 * @return The index of the first entry in the list equal to the given item. {@code -1} if no item exists
	 */
	public int indexOf(Object o);

	/**
	 * Finds the last index of the entry that is equal to the given object.
	 * @param o An object to compare against.
	 * @return The index of the last entry in the list equal to the given item. {@code -1} if no item exists
	 */
	public int lastIndexOf(Object o);
	
	/**
	 * Creates an array comprising the entries in the list.
	 * @return The new array.
	 */
	public Object[] toArray();
	
	/**
	 * Creates an array comprising the entries in the list.
	 * @param a The array with which to reference (types and size).
	 * @return The new array.
	 */
	public<X> X[] toArray(X[] a);
	
	/**
	 * Finds the entry at the given index.
	 * @param index The index of the queried entry.
	 * @exception IndexOutOfBoundsException If {@code index < 0 || index >= size()}.
	 */
	public T get(int index);
	
	/**
	 * Gets the entry at the last index.
	 * <p>
	 * 'Normally', this method is implemented by {@code return get(size() - 1);}. But, this method may not be atomic in ways, so correctness
	 * cannot be guaranteed by combining {@link #size()} and {@link #get(int)}.
	 * </p>
	 */
	public T getLast();
	
	/**
	 * Tests if this list contains all of the elements of the specified collection.
	 * @param c The collection containing the elements for which to check.
	 * @return {@code true} if this list contains all of the elements of the specified collection.
	 */
	public boolean containsAll(Collection<?> c);
	
	/**
	 * Reads size() and get(i) on every step, so it sees the current list: added entries are
	 * visited, and a removal before i skips an entry.
	 */
	public default Iterator<T> immutableIterator() {
		return new Iterator<T>() {
			int i = 0;
			
			@Override
			public boolean hasNext() {
				if(i < size()) return true;
				return false;
			}
			
			@Override
			public T next() {
				// Calling next() past the end calls get(size()), which throws
				// IndexOutOfBoundsException under get's contract.
				T r = get(i);
				i++;
				return r;
			}
		};
	}
	
	/**
	 * Each for-each loop gets a new iterator that starts at index 0. The inherited remove throws
	 * UnsupportedOperationException.
	 */
	public default Iterable<T> immutableIterable() {
		return new Iterable<T>() {
			@Override
			public Iterator<T> iterator() {
				return immutableIterator();
			}
		};
	}
}
