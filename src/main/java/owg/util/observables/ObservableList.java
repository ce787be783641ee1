/*
 * Wraps an ArrayList and reports each change made through its methods to a ListListenerList as
 * index-tagged add and remove events. Each public mutator has an overload taking a listener, which
 * is handed to the fire calls as their exception argument; the plain overloads pass null. A
 * replacement is reported as a remove followed by an add at the same index, and bulk operations
 * fire one event per element. Reads delegate straight to the backing list.
 */
package owg.util.observables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class ObservableList<T> implements ImmutableObservableList<T>, Collection<T> {
	
	public final Disposable source;
	
	protected final ArrayList<T> items;
	protected final ListListenerList<T> listeners;
	
	public ObservableList(Disposable source) {
		this.source = source;
		this.items = new ArrayList<T>();
		this.listeners = new ListListenerList<T>(this);
	}

	public ListListenerList<T> listeners() {
		return listeners;
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public boolean isEmpty() {
		return items.isEmpty();
	}

	@Override
	public boolean contains(Object o) {
		return items.contains(o);
	}
	
	@Override
	public int indexOf(Object o) {
		return items.indexOf(o);
	}
	
	@Override
	public int lastIndexOf(Object o) {
		return items.lastIndexOf(o);
	}

	@Override
	public Object[] toArray() {
		return items.toArray();
	}
	
	@Override
	public <X> X[] toArray(X[] a) {	
		return items.toArray(a);
	}

	@Override
	public String toString() {
		return items.toString();
	}
	
	@Override
	public T get(int index) {
		return items.get(index);
	}
	
	/**
	 * On an empty list the index is -1 and ArrayList.get throws an IndexOutOfBoundsException.
	 */
	public T getLast() {
		return items.get(items.size() - 1);
	}
	
	public T set(int index, T element) {
		return set(index, element, null);
	}	
	
	public T set(int index, T element, ListListener<? super T> exception) {
		T t = items.set(index, element);
		// Compared by identity: storing the same instance fires nothing, while an equal but
		// distinct object still fires remove then add at index.
		if (t != element) {
			 listeners.fireRemove(index, t, exception);
			 listeners.fireAdd(index, element, exception);
		}
		return t;
	}
	
	public boolean set(T element) {
		return set(element, (ListListener<? super T>) null);
	}
	
	/**
	 * Leaves the list holding only element: a backward scan removes every entry not identical to
	 * it, and element is appended if it was absent. For [b, a, c] with a, events are remove(2, c)
	 * then remove(0, b), leaving [a] and returning true; [a] with a fires nothing and returns
	 * false.
	 */
	public boolean set(T element, ListListener<? super T> exception) {
		boolean has = false;
		boolean change = false;
		for (int i = size()-1; i >= 0; i--) {
			T e = get(i);
			if (e == element) {
				has = true;
			} else {
				change = true;
				remove(i, exception);
			}
		}
		if (!has) {
			add(element, exception);
			change = true;
		}
		return change;
	}

	@Override
	public boolean add(T e) {
		return add(e, null);
	}
	
	public boolean add(T e, ListListener<? super T> exception) {
		if (items.add(e)) {
			 listeners.fireAdd(items.size()-1, e, exception);
			 return true;
		}
		return false;
	}
	
	public void add(int index, T element) {
		add(index, element, null);
	}
	
	public void add(int index, T element, ListListener<? super T> exception) {
		items.add(index, element);
		listeners.fireAdd(index, element, exception);
	}
	
	public T remove(int index) {
		return remove(index, null);
	}

	public T remove(int index, ListListener<? super T> exception) {
		T t = items.remove(index);
		listeners.fireRemove(index, t, exception);
		return t;
	}

	@Override
	public boolean remove(Object o) {
		return remove(o, null);
	}
	
	public boolean remove(Object o, ListListener<? super T> exception) {
		// indexOf matches with equals, so only the first equal item is removed.
		int index = items.indexOf(o);
		if (index != -1) {
			remove(index, exception);
			return true;
		}
		return false;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Only the contents are compared; source and listeners are ignored, and a plain List with
		// the same items is not equal.
		if (obj instanceof ObservableList && ((ObservableList<?>)obj).items.equals(items)) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		return items.hashCode();
	}

	@Override
	public void clear() {
		clear(null);
	}
	
	public void clear(ListListener<? super T> exception) {
		// Items are copied before clearing so each can still be reported; events then run from the
		// last index down, so [x, y, z] yields (2, z), (1, y), (0, x), though the list is already
		// empty when each arrives.
		Object[] t = items.toArray(new Object[items.size()]);
		items.clear();
		for (int i = t.length -1; i >= 0; i--) {
			listeners.fireRemove(i, (T)t[i], exception);
		}
	}

	@Override
	public boolean addAll(Collection<? extends T> c) {
		return addAll(c, null);
	}
	
	public boolean addAll(Collection<? extends T> c, ListListener<? super T> exception) {
		// Events start at the old size: appending [b, c] to [a] fires add(1, b) then add(2, c).
		int i = items.size();
		if (items.addAll(c)) {
			for (T t : c) {
				listeners.fireAdd(i, t, exception);
				i++;
			}
			return true;
		} else {
			return false;
		}
	}

	public boolean addAll(int index, Collection<? extends T> c) {
		return addAll(index, c, null);
	}
	
	public boolean addAll(int index, Collection<? extends T> c, ListListener<? super T> exception) {
		int i = index;
		// Events use consecutive indices from index onward, in the iteration order of c.
		if (items.addAll(index, c)) {
			for (T t : c) {
				listeners.fireAdd(i, t, exception);
				i++;
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
	
	@Override
	public Iterator<T> iterator() {
		final ObservableList<T> pList = this;
		return new Iterator<T>() {
			// Position of the next element; reads go through get with no concurrent-modification
			// check, so changes made elsewhere during iteration shift what it returns.
			int index = 0;
			@Override
			public boolean hasNext() {
				if (index < pList.size()) return true;
				return false;
			}
			@Override
			public T next() {
				T r = pList.get(index);
				index++;
				return r;
			}
			@Override
			public void remove() {
				// Steps back to the element last returned, so the one after it is not skipped, and
				// removes through remove(int) so listeners are told.
				index--;
				pList.remove(index);
			}
		};
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return items.containsAll(c);
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		return removeAll(c, null);
	}
	
	public boolean removeAll(Collection<?> c, ListListener<? super T> exception) {
		boolean ch = false;
		// Removes every item contained in c. The backward scan keeps the remaining indices valid.
		for (int i = items.size() - 1; i >= 0; i--) {
			if (c.contains(items.get(i))) {
				remove(i, exception);
				ch = true;
			}
		}
		return ch;
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		return retainAll(c, null);
	}
	
	public boolean retainAll(Collection<?> c, ListListener<? super T> exception) {
		boolean ch = false;
		// Copying c into a HashSet makes each membership test a hash lookup, which relies on
		// hashCode agreeing with equals; the backward scan keeps unvisited indices valid.
		HashSet<?> retain = new HashSet<Object>(c);
		for (int i = items.size() - 1; i >= 0; i--) {
			if (!retain.contains(items.get(i))) {
				remove(i, exception);
				ch = true;
			}
		}
		return ch;
	}
	
}
