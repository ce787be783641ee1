package owg.util.iorderset;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * A Set that keeps insertion order, can be polled from either end,
 * and can be iterated in either direction starting from any of its elements
 */
public interface IOrderSet<K> extends Set<K> {
	/** Immutable empty IOrderSet */
	public static final EmptyIOrderSet EMPTY_SET = new EmptyIOrderSet();
	
	/** Returns the immutable empty IOrderSet */
	public static <T> EmptyIOrderSet<T> emptySet() {
		// One raw-typed instance serves every T; the return is an unchecked conversion.
		return EMPTY_SET;
	}
	
	/** Returns an unmodifiable view of the given set */
	public static <T> UnmodifiableIOrderSet<T> unmodifiableSet(final IOrderSet<T> set) {
		// An already unmodifiable set is returned as it is, so this call never wraps a wrapper.
		if(set instanceof UnmodifiableIOrderSet<?>)
			return (UnmodifiableIOrderSet<T>) set;
		// Any other IOrderSet gets a new wrapper on each call.
		return new UnmodifiableIOrderSet<T>(set);
	}
	
	/** The first element in this (or null if there is none) */
	public K first();
	
	/** The last element in this */
	public K last();
	
	/** Removes the first element of this, if it exists
	 * Returns the deleted element */
	public K pollFirst();
	
	/** Removes the last element of this, if it exists
	 * Returns the deleted element */
	public K pollLast();
	
	/** Returns an interator of the elements, beginning with the given element */
	public Iterator<K> iterator(K startAt);
	
	/** Returns an iterator of the elements in descending order, beginning at the end of this */
	public Iterator<K> descendingIterator();
	
	/** Returns an interator of the elements in descending order, beginning with the given element */
	public Iterator<K> descendingIterator(K startAt);
	
	/** Adds all of this set's elements to output, in order */
	public void addTo(Collection<? super K> output);
}
