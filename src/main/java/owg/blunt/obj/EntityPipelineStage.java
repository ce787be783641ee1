/*
 * Runs a set of per-entity callbacks in ascending order value each time the stage runs. Each
 * Action adds itself to the sorted set whenever it is active. It follows its optional active and
 * order properties through listeners, and takes itself out when its owner is disposed. The dead
 * flag stops those listeners from putting a disposed action back.
 */
package owg.blunt.obj;

import java.util.ArrayList;
import java.util.TreeSet;

import owg.util.observables.PropertyListener;
import owg.util.observables.ReadOnlyProperty;

public class EntityPipelineStage implements PipelineStage {
	protected class Action implements Comparable<Action> {
		public final BluntEntity owner;
		protected boolean dead;
		protected boolean active;
		protected double order;
		protected Runnable action;
		public Action(BluntEntity owner, ReadOnlyProperty<Boolean> active, double order, Runnable action) {
			this.owner = owner;
			this.active = active == null || active.get();
			// Toggling active adds or removes the action from the sorted set, so inactive actions
			// cost nothing per run.
			if(active != null) active.listeners().add(null, (PropertyListener<Boolean>) (p, ov, nv) -> {
				if(dead) return;
				this.active = nv;
				if(nv) list.add(this); else list.remove(this);
			});
			this.order = order;
			this.action = action;
			if(this.active) list.add(this);
			// Disposing the owner marks the action dead first, so later property changes are
			// ignored.
			owner.addDisposeTask(() -> {
				dead = true;
				if(this.active) list.remove(this);
			});
		}
		public Action(BluntEntity owner, ReadOnlyProperty<Boolean> active, ReadOnlyProperty<Double> order, Runnable action) {
			this(owner, active, order.get(), action);
			order.listeners().add(null, (PropertyListener<Double>) (p, ov, nv) -> {
				if(dead) return;
				// The action must leave the TreeSet before its order changes, because its position
				// is keyed on order. Otherwise the later remove would miss it.
				list.remove(this);
				this.order = nv;
				if(this.active) list.add(this);
			});
		}
		@Override
		public int compareTo(Action o) {
			// Ties on order fall back to owner ID and then to the action's text. Distinct actions
			// would only compare equal, and be dropped by the set, if all three match.
			if(o == this) return 0;
			int cmp = Double.compare(order, o.order);
			if(cmp != 0) return cmp;
			cmp = Long.compare(owner.getID(), o.owner.getID());
			if(cmp != 0) return cmp;
			return action.toString().compareTo(o.action.toString());
		}
		public void run() {
			if(dead || !active) return;
			action.run();
		}
		@Override
		public String toString() {
			return owner + "." + action;
		}
	}

	public final String name;
	protected final TreeSet<Action> list;
	protected final ArrayList<Action> queue;

	public EntityPipelineStage(String name) {
		this.name = name;
		list = new TreeSet<>();
		queue = new ArrayList<>();
	}

	public void add(BluntEntity owner, ReadOnlyProperty<Boolean> active, ReadOnlyProperty<Double> order, Runnable action) {
		assert order != null;
		new Action(owner, active, order, action);
	}

	public void add(BluntEntity owner, ReadOnlyProperty<Boolean> active, double order, Runnable action) {
		new Action(owner, active, order, action);
	}

	public void add(BluntEntity owner, ReadOnlyProperty<Double> order, Runnable action) {
		add(owner, null, order, action);
	}

	public void add(BluntEntity owner, double order, Runnable action) {
		new Action(owner, null, order, action);
	}

	@Override
	public void run() {
		// A snapshot is taken so that callbacks can add or remove actions while the pass runs.
		// Actions turned off during the pass are skipped by their own run check.
		queue.addAll(list);
		try {
			for(Action entry : queue) entry.run();
		} finally {
			// The snapshot is emptied even if a callback throws, so the next run starts fresh.
			queue.clear();
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
