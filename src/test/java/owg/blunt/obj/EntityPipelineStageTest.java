/*
 * Registers actions of test entities on one EntityPipelineStage and runs it pass by pass, logging
 * which actions ran and in what order. Orders come as fixed numbers or as Property values, and
 * activity can come from a Boolean Property. The tests check ascending order with ties broken by
 * owner id, that an action added during a pass waits for the next pass, and that inactive or
 * disposed owners are skipped. They also check that two actions of one entity with the same order
 * both run.
 */
package owg.blunt.obj;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import owg.util.observables.DisposableImpl;
import owg.util.observables.Property;

/** The order in which an entity pipeline stage runs its actions. */
public class EntityPipelineStageTest {
	/**
	 * Each instance takes a fresh id from BluntEntity.IDCounter when it is built, and gets
	 * dispose() from DisposableImpl.
	 */
	static class Ent extends DisposableImpl implements BluntEntity {
		final long id = BluntEntity.IDCounter.newID();
		@Override
		public long getID() {
			return id;
		}
	}

	final List<String> log = new ArrayList<>();
	final EntityPipelineStage stage = new EntityPipelineStage("step");

	/**
	 * Returns a copy, so the next pass, which clears the log, cannot change a result already
	 * taken.
	 */
	List<String> pass() {
		log.clear();
		stage.run();
		return new ArrayList<>(log);
	}

	@Test
	public void ordering() {
		Ent a = new Ent(), b = new Ent(), c = new Ent();
		// Owned by b and c; setting these between passes changes b's activity and c's order
		// without re-adding the actions.
		Property<Boolean> bActive = new Property<>(b, true);
		Property<Double> cOrder = new Property<>(c, 5.0);
		stage.add(b, bActive, 1.0, () -> log.add("b"));
		stage.add(a, 1.0, () -> {
			log.add("a");
			// Added mid-pass: runs from the next pass on.
			if(log.size() == 1) stage.add(new Ent(), -1.0, () -> log.add("late"));
		});
		stage.add(c, cOrder, () -> log.add("c"));

		// Equal orders fall back to the owners' ids, so a (made first) runs before b.
		assertEquals(List.of("a", "b", "c"), pass());
		assertEquals(List.of("late", "a", "b", "c"), pass());

		// c at 0 now sorts ahead of a and b at 1, but behind late at -1.
		cOrder.set(0.0);
		assertEquals(List.of("late", "c", "a", "b"), pass());

		bActive.set(false);
		assertEquals(List.of("late", "c", "a"), pass());
		bActive.set(true);
		assertEquals(List.of("late", "c", "a", "b"), pass());

		// Disposing a drops its action, and c at 9 now comes after b at 1.
		a.dispose();
		cOrder.set(9.0);
		assertEquals(List.of("late", "b", "c"), pass());
	}

	@Test
	public void actionsOfOneEntityWithTheSameOrderBothRun() {
		Ent a = new Ent();
		stage.add(a, 2.0, () -> log.add("x"));
		// Same owner and same order: the second action is not treated as a duplicate of the first.
		stage.add(a, 2.0, () -> log.add("y"));
		assertEquals(2, pass().size());
	}
}
