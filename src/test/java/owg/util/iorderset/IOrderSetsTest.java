/*
 * Checks the shared empty set and the unmodifiable wrapper of IOrderSet. The empty set should
 * return null from its end queries and reject a starting element it lacks. The view should show
 * later changes to the backing set while refusing every change, including changes made through its
 * iterators.
 */
package owg.util.iorderset;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.jupiter.api.Test;

class IOrderSetsTest
{
	@Test
	void emptySetIsEmptyAndImmutable()
	{
		IOrderSet<String> e = IOrderSet.emptySet();
		assertTrue(e.isEmpty());
		assertNull(e.first());
		assertNull(e.pollLast());
		assertFalse(e.descendingIterator().hasNext());
		assertThrows(IllegalArgumentException.class, () -> e.iterator("x"));
		assertThrows(UnsupportedOperationException.class, () -> e.add("x"));
	}

	@Test
	void unmodifiableViewReadsThroughAndRefusesChanges()
	{
		IOrderHashSet<String> set = new IOrderHashSet<>(Arrays.asList("a", "b", "c"));
		IOrderSet<String> view = IOrderSet.unmodifiableSet(set);
		// Wrapping a view again returns the same object instead of nesting it.
		assertSame(view, IOrderSet.unmodifiableSet(view));
		set.add("d");
		assertEquals("d", view.last());
		ArrayList<String> out = new ArrayList<>();
		view.descendingIterator("c").forEachRemaining(out::add);
		assertEquals(Arrays.asList("c", "b", "a"), out);
		Iterator<String> it = view.iterator("b");
		it.next();
		assertThrows(UnsupportedOperationException.class, it::remove);
		assertThrows(UnsupportedOperationException.class, view::pollFirst);
		assertThrows(UnsupportedOperationException.class, () -> view.remove("a"));
		// The refused calls left all four elements in the backing set.
		assertEquals(4, set.size());
	}
}
