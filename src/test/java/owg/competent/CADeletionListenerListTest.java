package owg.competent;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CADeletionListenerListTest
{
	@Test
	void deletedNotifiesASnapshotOnceAndEmptiesTheList()
	{
		CADeletionListenerList list = new CADeletionListenerList(this);
		List<String> calls = new ArrayList<>();
		Object source = new Object();
		CADeletionListener removed = s -> calls.add("removed");
		CADeletionListener[] c = new CADeletionListener[1];
		// The first listener removes the third while the list is being notified.
		list.add(s -> { assertSame(source, s); calls.add("a"); list.remove(c[0]); });
		list.add(removed);
		c[0] = s -> calls.add("c");
		list.add(c[0]);
		list.remove(removed);

		list.deleted(source);
		assertEquals(List.of("a", "c"), calls);
		list.deleted(source);
		assertEquals(2, calls.size());
	}

	@Test
	void listenersRunWithoutTheListLocked() throws InterruptedException
	{
		// A sampler's auto-delete timer removes it from its destination's list on another thread
		// while the destination may be notifying that same list.
		CADeletionListenerList list = new CADeletionListenerList(this);
		CADeletionListener other = s -> {};
		boolean[] finished = new boolean[1];
		list.add(s -> {
			Thread t = new Thread(() -> list.remove(other));
			t.start();
			try { t.join(5000); } catch (InterruptedException e) { throw new RuntimeException(e); }
			finished[0] = !t.isAlive();
		});
		list.add(other);
		list.deleted(this);
		assertTrue(finished[0]);
	}
}
