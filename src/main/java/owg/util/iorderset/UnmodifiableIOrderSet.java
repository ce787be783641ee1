/*
 * Forwards queries to the wrapped set and refuses changes: polls throw, and each iterator it hands
 * out is wrapped so that removing through it fails.
 */
package owg.util.iorderset;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

/** A read-only view of an IOrderSet; changes to the backing set show through. */
public class UnmodifiableIOrderSet<K> extends AbstractSet<K> implements IOrderSet<K> {
	private final IOrderSet<K> set;

	public UnmodifiableIOrderSet(IOrderSet<K> set) {
		this.set = set;
	}

	/** Wraps the iterator so that remove() throws UnsupportedOperationException. */
	private static <K> Iterator<K> readOnly(final Iterator<K> it) {
		// Leaving remove out makes it fall back to Iterator's default method, which throws
		// UnsupportedOperationException.
		return new Iterator<K>() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public K next() {
				return it.next();
			}
		};
	}

	@Override
	public int size() {
		return set.size();
	}

	/**
	 * Delegated so the wrapped set's own lookup is used instead of AbstractSet's
	 * element-by-element scan through iterator().
	 */
	@Override
	public boolean contains(Object obj) {
		return set.contains(obj);
	}

	@Override
	public Iterator<K> iterator() {
		return readOnly(set.iterator());
	}

	@Override
	public K first() {
		return set.first();
	}

	@Override
	public K last() {
		return set.last();
	}

	/**
	 * Polling would remove an element, so it is refused even when the set is empty.
	 */
	@Override
	public K pollFirst() {
		throw new UnsupportedOperationException();
	}

	@Override
	public K pollLast() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Iterator<K> iterator(K startAt) {
		return readOnly(set.iterator(startAt));
	}

	@Override
	public Iterator<K> descendingIterator() {
		return readOnly(set.descendingIterator());
	}

	@Override
	public Iterator<K> descendingIterator(K startAt) {
		return readOnly(set.descendingIterator(startAt));
	}

	@Override
	public void addTo(Collection<? super K> output) {
		set.addTo(output);
	}
}
