package owg.util.iorderset;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/** Like LinkedHashSet, but with adding and removing the element and it being retrievable from a hash in O(1) quick */
public class IOrderHashSet<K> implements IOrderSet<K> {
	/**
	 * Every entry sits in two chains at once: the insertion order from first to last via
	 * linkPrevious/linkNext, and one bucket chain via bucketNext.
	 */
	protected Entry<K> first;
	protected Entry<K> last;
	protected Entry<K>[] buckets;
	protected int size;
	
	public IOrderHashSet() {
		this(9);
	}
	
	public IOrderHashSet(int initialBuckets) {
		first = null;
		last = null;
		size = 0;
		@SuppressWarnings("unchecked") //Generic arrays cannot be created directly
		final Entry<K>[] b = new Entry[initialBuckets]; 
		buckets = b;
	}
	
	/** Creates a set holding the elements of the given Collection, in its iteration order */
	public IOrderHashSet(Collection<K> initialT) {
		// Sized for the input, e.g. 10 elements give (3 + 10/3) * 3 = 18 buckets.
		this((3 + initialT.size()/3)*3);
		addAll(initialT);
	}
	
	/** Whether a bucket of the given size means the buckets should be expanded */
	protected boolean shouldExpand(int bucketSize) {
		// The allowed chain length falls as size grows. With 9 buckets, a chain of 3 expands at
		// size 3 ((9-3)/3 = 2), and from size 7 any add expands ((9-7)/3 = 0).
		if(bucketSize > (buckets.length - size)/3)
			return true;
		return false;
	}
	
	/** The first element in this (or null if there is none) */
	@Override
	public K first() {
		return first==null?null:first.value;
	}
	
	/** The last element in this (or null if there is none) */
	@Override
	public K last() {
		return last==null?null:last.value;
	}

	@Override
	public int size() {
		return size;
	}
	
	/** Returns the number of buckets that exist in this */
	public int getNumBuckets() {
		return buckets.length;
	}
	
	/** Returns the greatest number of elements in any one of the buckets of this */
	public int getWorstBucketLoad() {
		int worst = 0;
		for(Entry<K> bucket : buckets)
			for(int size=0; bucket != null; bucket = bucket.bucketNext) {
				size++;
				if(size > worst)
					worst = size;
			}
		return worst;
	}
	
	@Override
	public boolean isEmpty() {
		if(size == 0)
			return true;
		return false;
	}
	
	/** Returns the index in buckets that this element is in */
	protected int ind(Object e) {
		// hashCode may be negative and % keeps the sign, so length is added before the second %:
		// -7 with 9 buckets gives (-7 + 9) % 9 = 2. null always goes to bucket 0.
		return e == null?0:(e.hashCode()%buckets.length + buckets.length)%buckets.length;
	}
	
	/** Deals with nulls by treating two nulls as equal and determining equality normally otherwise */
	protected boolean eq(Object a, Object b) {
		// Lets null be stored and found like any other element.
		return a==null?b==null:a.equals(b);
	}
	
	/** Checks if this set contains the given object */
	@Override
	public boolean contains(Object obj) {
		for(Entry<K> bucket = buckets[ind(obj)]; bucket != null; bucket = bucket.bucketNext)
			if(eq(bucket.value, obj))
				return true;
		return false;
	}
	
	/** Gets the entry that matches the given object */
	protected Entry<K> getEntry(K obj) {
		for(Entry<K> bucket = buckets[ind(obj)]; bucket != null; bucket = bucket.bucketNext)
			if(eq(bucket.value, obj))
				return bucket;
		return null;
	}
	
	/** Creates a new Object[] with each of the elements inside, in order */
	@Override
	public Object[] toArray() {
		return toArray(new Object[size]);
	}
	
	/** Uses type as an example of what type of array to create, and returns an array of each of the elements in this, in order */
	@Override
	@SuppressWarnings("unchecked")
	public <T> T[] toArray(T[] a) {
		// Elements are cast to the array's component type; an element of another type throws
		// ClassCastException.
		final Class<?> componentType = a.getClass().getComponentType();
		if(a.length < size)
			a = (T[]) Array.newInstance(componentType, size);
		
		Entry<K> e = first;
		for(int i=0; i<size; i++) {
			a[i] = (T) componentType.cast(e.value);
			e = e.linkNext;
		}
		assert e == null;
		if(a.length > size)
			a[size] = null; //null out the first element after those returned
		return a;
	}
	
	/** Lists every entry with its bucket index, in order */
	@SuppressWarnings("unused")
	protected String debugString() {
		final StringBuilder sb = new StringBuilder();
		sb.append('[');
		for(Entry<K> e = first; e != null; e=e.linkNext) {
			if(e != first)
				sb.append(", ");
			sb.append(e.toString());
		}
		sb.append(']');
		return sb.toString();
	}
	
	/** Lists every entry in the bucket at the given index */
	@SuppressWarnings("unused")
	protected String debugString(int atIndex) {
		final StringBuilder sb = new StringBuilder();
		sb.append('{');
		for(Entry<K> e = buckets[atIndex]; e != null; e=e.bucketNext) {
			if(e != buckets[atIndex])
				sb.append(", ");
			sb.append(e.toString());
		}
		sb.append('}');
		return sb.toString();
	}
	
	/** Adds the given element to this structure if it isn't already there
	 * Returns true if added
	 * If this is empty: first=e, last=e
	 * If this has one element: first=o, last=e
	 * If this has more than two elements: first stays the same, last=e */
	@Override
	public boolean add(K e) {
		final int atIndex = ind(e);
		int priorBucketSize=0;
		// Walking the whole chain both rejects duplicates and measures the chain for the expansion
		// check.
		for(Entry<K> bucket = buckets[atIndex]; bucket != null; bucket = bucket.bucketNext, priorBucketSize++)
			if(eq(bucket.value, e))
				return false;
		
		final Entry<K> entry = new Entry<K>(e);
		
		//Put it in the bucket:
		entry.bucketNext = buckets[atIndex];
		buckets[atIndex] = entry;
		entry.hashedIndex = atIndex;
		
		//Put it in the linked list:
		entry.linkPrevious = last;
		if(first == null)
			first = entry;
		else
			last.linkNext = entry;
		last = entry;
		
		// size must be updated before shouldExpand, whose limit depends on it.
		size++;
		
		//If this bucket now has too many elements in it, expand:
		if(shouldExpand(priorBucketSize+1))
			expand();
		
		return true;
	}
	
	/** Chooses a larger number of buckets and redistributes the elements accordingly */
	protected void expand() {
		@SuppressWarnings("unchecked") //Generic arrays cannot be created directly (see constructor)
		final Entry<K>[] newBuckets = new Entry[buckets.length*3/2+7];
		// buckets must be replaced before the loop, since ind uses buckets.length. Every
		// bucketNext is overwritten, so the rehash walks the insertion order, not the old chains;
		// that order is unchanged.
		buckets = newBuckets;
		
		for(Entry<K> e = first; e != null; e = e.linkNext) {
			int atIndex = ind(e.value);
			e.bucketNext = buckets[atIndex];
			buckets[atIndex] = e;
			e.hashedIndex = atIndex;
		}
	}
	
	/** Removes the object from this set
	 * Returns true if removed */
	@Override
	public boolean remove(Object obj) {
		final int atIndex = ind(obj);
		final Entry<K> entry = takeFromBucket(atIndex, obj); //After this it is no longer in its bucket
		if(entry == null)
			return false;
		// Both chains must be updated, or lookups and iteration disagree.
		purgeLinks(entry);
		size--;
		return true;
	}
	
	/**
	 * Unlinks only from the bucket chain and returns null if nothing matches; callers still update
	 * the insertion order and size.
	 */
	protected Entry<K> takeFromBucket(int atIndex, Object obj) {
		Entry<K> prevBucket = null;
		for(Entry<K> bucket = buckets[atIndex]; bucket != null; bucket = bucket.bucketNext) {
			if(eq(bucket.value, obj)) {
				if(prevBucket == null)
					buckets[atIndex] = bucket.bucketNext;
				else
					prevBucket.bucketNext = bucket.bucketNext;
				return bucket;
			}
			prevBucket = bucket;
		}
		return null;
	}
	
	/**
	 * entry must be in the order chain: unless it is first its linkPrevious is non-null, and
	 * unless it is last its linkNext is non-null.
	 */
	protected void purgeLinks(final Entry<K> entry) {
		if(entry == first)
			first = entry.linkNext;
		else
			entry.linkPrevious.linkNext = entry.linkNext;
		if(entry == last)
			last = entry.linkPrevious;
		else
			entry.linkNext.linkPrevious = entry.linkPrevious;
	}
	
	/** Returns whether every element in the specified Collection are in this */
	@Override
	public boolean containsAll(Collection<?> c) {
		for(Object e : c)
			if(!contains(e))
				return false;
		return true;
	}
	
	/** Adds all of the given elements into the list
	 * Returns true if this changes as a result of this call */
	@Override
	public boolean addAll(Collection<? extends K> c) {
		boolean ch = false;
		for(K e : c)
			ch |= add(e);
		return ch;
	}
	
	/** Retains only the elements in this set that are contained in the specified collection. */
	@Override
	public boolean retainAll(Collection<?> c) {
		// A non-Set c is copied into a hash set so each contains below is a bucket lookup;
		// duplicates in c do not matter.
		if(!(c instanceof Set)) {
			//Ensure we can treat c like a set while iterating
			c = new IOrderHashSet<>(c);
		}
		
		boolean ch = false;
		for(Iterator<K> it = iterator(); it.hasNext();) {
			final K e = it.next();
			if(!c.contains(e)) {
				// Removing through the iterator keeps the walk valid.
				it.remove();
				ch = true;
			}
		}
		return ch;
	}
	
	@Override
	public boolean removeAll(Collection<?> c) {
		boolean ch = false;
		for(Object e : c)
			ch |= remove(e);
		return ch;
	}
	
	/** Removes all elements */
	@Override
	public void clear() {
		first = null;
		last = null;
		// The bucket array keeps its length; a set that grew stays large after clearing.
		Arrays.fill(buckets, null);
		size = 0;
	}
	
	/** Removes the first element of this, if it exists
	 * Returns the deleted element */
	@Override
	public K pollFirst() {
		if(first == null)
			return null;
		// The stored hashedIndex is used instead of calling hashCode again; expand keeps it
		// current.
		final int atIndex      = first.hashedIndex;
		final Entry<K> rem = takeFromBucket(            atIndex, first.value); //After this it is no longer in its bucket
		assert rem == first : "Got "+rem+", expected "+first+", bucket"+atIndex+"="+debugString(atIndex)+", set="+debugString();
		final Entry<K> entry = first;
		if(last == first) //Only one element, so last becomes empty too:
			last = null;
		// The order chain is unlinked inline here rather than through purgeLinks.
		first = first.linkNext;
		if(first != null)
			first.linkPrevious = null;
		size--;
		return entry.value;
	}
	
	/** Removes the last element of this, if it exists
	 * Returns the deleted element */
	@Override
	public K pollLast() {
		if(last == null)
			return null;
		final int atIndex      = last.hashedIndex;
		final Entry<K> rem = takeFromBucket(            atIndex, last.value); //After this it is no longer in its bucket
		assert rem == last : "Got "+rem+", expected "+last+", bucket"+atIndex+"="+debugString(atIndex)+", set="+debugString();
		final Entry<K> entry = last;
		if(first == last) //Only one element, so first becomes empty too:
			first = null;
		last = last.linkPrevious;
		if(last != null)
			last.linkNext = null;
		size--;
		return entry.value;
	}
	
	/** Returns an interator of the elements, beginning with the given element
	 * Throws IllegalArgumentException if the element is not in this set */
	@Override
	public Iterator<K> iterator(K startAt) {
		final Entry<K> e = getEntry(startAt);
		if(e == null)
			throw new IllegalArgumentException("The element "+startAt+" was not in the set.");
		return iterator(e);
	}
	
	/** Creates an Iterator that starts with the given Entry */
	protected Iterator<K> iterator(Entry<K> startingNode) {
		return new Iterator<K>() {
			// current is null before the first next and after remove, so a second remove throws.
			Entry<K> current  = null;
			Entry<K> next     = startingNode;

			@Override
			public boolean hasNext() {
				if(next != null)
					return true;
				return false;
			}

			@Override
			public K next() {
				if(next == null)
					throw new IllegalStateException("Cannot go to the next element because there is no next element");
				current = next;
				// next is read before remove can be called, so removing current does not cut the
				// walk.
				next = current.linkNext;
				return current.value;
			}

			@Override
			public void remove() {
				if(current == null)
					throw new IllegalStateException("Can only call remove once after a call to next");
				final int atIndex      = current.hashedIndex;
				final Entry<K> rem = takeFromBucket(            atIndex, current.value); //After this it is no longer in its bucket
				assert rem == current : "Got "+rem+", expected "+current+", bucket"+atIndex+"="+debugString(atIndex)+", set="+debugString();
				purgeLinks(current);
				size--;
				current = null;
			}
		};
	}
	
	/** Returns an iterator of the elements in descending order, beginning at the end of this */
	@Override
	public Iterator<K> descendingIterator() {
		// last is an Entry, so this resolves to the protected overload; an empty set gives an
		// empty iterator instead of throwing.
		return descendingIterator(last);
	}
	
	/** Returns an interator of the elements in descending order, beginning with the given element
	 * Throws IllegalArgumentException if the element is not in this set */
	@Override
	public Iterator<K> descendingIterator(K startAt) {
		final Entry<K> e = getEntry(startAt);
		if(e == null)
			throw new IllegalArgumentException("The element "+startAt+" was not in the set.");
		return descendingIterator(e);
	}
	
	/** Creates an Iterator in descending order that starts with the given Entry */
	protected Iterator<K> descendingIterator(Entry<K> startingNode) {
		return new Iterator<K>() {
			Entry<K> current  = null;
			Entry<K> previous = startingNode;

			@Override
			public boolean hasNext() {
				if(previous != null)
					return true;
				return false;
			}

			@Override
			public K next() {
				if(previous == null)
					throw new IllegalStateException("Cannot go to the next element because there is no next element");
				current = previous;
				previous = current.linkPrevious;
				return current.value;
			}

			@Override
			public void remove() {
				if(current == null)
					throw new IllegalStateException("Can only call remove once after a call to next");
				final int atIndex      = current.hashedIndex;
				final Entry<K> rem = takeFromBucket(            atIndex, current.value); //After this it is no longer in its bucket
				assert rem == current : "Got "+rem+", expected "+current+", bucket"+atIndex+"="+debugString(atIndex)+", set="+debugString();
				purgeLinks(current);
				size--;
				current = null;
			}
		};
	}
	
	/** Returns an iterator over the elements in this, in order */
	@Override
	public Iterator<K> iterator() {
		// first is an Entry, so as above an empty set gives an empty iterator.
		return iterator(first);
	}
	
	/** Adds all of this set's elements to output, in order */
	@Override
	public void addTo(Collection<? super K> output) {
		for(Entry<K> e = first; e != null; e = e.linkNext)
			output.add(e.value);
	}
	
	/** Returns the elements in this in the order they come in as concatenated into a string */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append('{');
		int i = 0;
		for(final K e : this) {
			if(i != 0)
				sb.append(", ");
			sb.append(e);
			i++;
		}
		sb.append('}');
		return sb.toString();
	}
	
	/** An ordered element in this */
	protected static class Entry<G> {
		final G value;
		/**
		 * Must equal ind(value) for the current buckets; add and expand set it, and the removal
		 * paths look there.
		 */
		int hashedIndex; //The relevant index in buckets
		Entry<G> linkPrevious, linkNext;
		Entry<G> bucketNext;
		
		public Entry(G e) {
			this.value = e;
		}

		@Override
		public String toString() {
			return hashedIndex + ": " + value;
		}
		
		
	}
}
