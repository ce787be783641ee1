/*
 * Answers every IOrderSet query as a set with no elements: the size is zero, iterators are empty,
 * and the end accessors return null rather than throwing.
 */
package owg.util.iorderset;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/** The immutable empty IOrderSet; IOrderSet.EMPTY_SET is the shared instance. */
public class EmptyIOrderSet<K> extends AbstractSet<K> implements IOrderSet<K> {
	@Override
	public int size() {
		return 0;
	}

	@Override
	public Iterator<K> iterator() {
		return Collections.emptyIterator();
	}

	@Override
	public K first() {
		return null;
	}

	@Override
	public K last() {
		return null;
	}

	@Override
	public K pollFirst() {
		return null;
	}

	@Override
	public K pollLast() {
		return null;
	}

	/**
	 * No element can be a starting point here, so any startAt, null included, is rejected.
	 */
	@Override
	public Iterator<K> iterator(K startAt) {
		throw new IllegalArgumentException("Not in set: "+startAt);
	}

	@Override
	public Iterator<K> descendingIterator() {
		return Collections.emptyIterator();
	}

	@Override
	public Iterator<K> descendingIterator(K startAt) {
		throw new IllegalArgumentException("Not in set: "+startAt);
	}

	/**
	 * There is nothing to copy, so output is left as it was.
	 */
	@Override
	public void addTo(Collection<? super K> output) {
	}
}
