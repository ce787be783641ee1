package owg.util.observables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import owg.util.iorderset.IOrderHashSet;

/** Notifies listeners with a method call upon a specific event. */
public abstract class ListenerList<L> implements DisposeListener {
	
	/** The object for whom this list manages listeners and their innards. */
	public final Disposable source;
	
	/** Each listener mapped to the {@link Disposable} it is associated with (may be {@code null}). */
	protected final LinkedHashMap<L, Disposable> listeners = new LinkedHashMap<>();
	/** A record of all of the known disposable entries and their listeners. */
	protected final LinkedHashMap<Disposable, Set<L>> disposables = new LinkedHashMap<>();
	
	/**
	 * Creates a new listener list for the given source object.
	 * @param source The object for whom this list manages events and listeners.
	 */
	public ListenerList(Disposable source) {
		this.source = source;
	}
	
	/**
	 * Adds the given listener to the list associated with the given {@link Disposable}.
	 * 
	 * <p>
	 * When the given {@link Disposable} is disposed of, the listener is removed from this list.
	 * 
	 * <p>
	 * The adding is ignored if the listener has already been added: the {@link Disposable} associated within this call and in the previous
	 * call <u>must be the same object</u>. This is to avoid possible stale listeners from springing up with differently associated objects.
	 * 
	 * @param disposable The object that when disposed of, removes this listener. May be {@code null}.
	 * @param listener The object to add to the list.
	 * 
	 * @return {@code false} if this list already contains this listener, {@code true} otherwise.
	 * 
	 * @throws IllegalStateException If {@code listener} was already added with a different {@code disposable}.
	 * @throws IllegalStateException If {@code disposable} is not {@code null} and has already been disposed of.
	 */
	public boolean add(Disposable disposable, L listener) {
		// Disposables are compared by identity, so an equal but distinct object counts as a
		// different one and throws.
		if(this.listeners.containsKey(listener)) {
			if(disposable != this.listeners.get(listener)) throw new IllegalStateException("You cannot call this method with different disposables for the same listener");
			return false;
		}
		// listeners keeps insertion order, and the base iterator notifies in that order.
		this.listeners.put(listener, disposable);
		
		if(disposable != null) {
			Set<L> siblings = this.disposables.get(disposable);
			if(siblings == null) {
				siblings = new IOrderHashSet<>();
				this.disposables.put(disposable, siblings);
				boolean result = siblings.add(listener); //there wasn't any siblings to add to before.
				assert result;
				// Registered once per disposable, on its first listener; disposed() below then
				// removes all of them. The source is passed so this registration is dropped if
				// this list's owner is disposed first.
				disposable.disposeListeners().add(source, this);
			}
			else {
				boolean result = siblings.add(listener);
				assert result;
			}
		}
		return true;
	}
	
	/**
	 * Invariant: each listener with a non-null disposable appears in that disposable's set, and
	 * each key in disposables is some listener's value. Returns true so it can sit inside an
	 * assert.
	 */
	protected boolean sanityCheck() {
		//Made to not use any methods that might break if called in a broken state.
		for(Map.Entry<Disposable, Set<L>> e : disposables.entrySet()) {
			for(L l : e.getValue()) if(!this.listeners.containsKey(l)) throw new AssertionError("Missing listener in listeners " + l);
			if(!this.listeners.containsValue(e.getKey())) throw new AssertionError("Missing disposable in listeners "       + e.getKey());
		}
		
		for(Map.Entry<L, Disposable> e : listeners.entrySet()) {
			if(e.getValue() == null) continue;
			if(!this.disposables.containsKey(e.getValue())) throw new AssertionError("Missing disposable in disposables " + e.getValue());
			if(!this.disposables.get(e.getValue()).contains(e.getKey())) throw new AssertionError("Missing listener" + e.getKey() + " for disposable " + e.getValue());
		}
		return true;
	}
	
	/**
	 * Asserts that no references to the given object exist via stored listeners.
	 * @param object A reference queried to use to search for.
	 * @return {@code true}; a found reference is reported by an {@link AssertionError} if assertions are enabled.
	 * @throws AssertionError If a reference was found. The error message contains information on the found object.
	 */
	public boolean doesNotReference(Object object) throws AssertionError {
		// Every check is an assert, so with assertions disabled this method only returns true.
		assert sanityCheck();

		assert this.source != object: "Reference at source: " + object;
		assert !this.listeners.containsKey(object): "Reference in listeners: " + object;
		assert !this.disposables.containsKey(object): "Reference in disposables: " + object;

		return true;
	}
	
	@Override
	public void disposed(Disposable d) {
		// When the disposable for a set of listeners is disposed, it calls this method. Thus, all we need to do is remove the listeners.
		// Thus, there isn't a remove method for disposables, only for their listeners, whose tracked data is propagated up.
		Set<L> toRemove = this.disposables.remove(d);
		// Only disposables registered by add call back here, and each of those has a set.
		assert toRemove != null: "Illegal state at: " + this + ", " + d;
		// Removes every listener tied to d. The registration on d's list is left in place, because
		// d is already disposed.
		for(L rem : toRemove) this.listeners.remove(rem);
	}
	
	/**
	 * Removes a listener, along with its association to its {@link Disposable}.
	 * @param listener The listener to remove.
	 * @return {@code true} if the listener was in this list.
	 */
	public boolean remove(L listener) {
		if(this.listeners.containsKey(listener)) {
			Disposable disposable = this.listeners.remove(listener);
			this.removeFromDisposables(disposable, listener); //not .disposables.remove(disposable) since there could be other listeners.
			return true;
		}
		return false;
	}
	
	private void removeFromDisposables(Disposable disposable, L listener) {
		// A null disposable means the listener has no association, so there is nothing to clean
		// up.
		if(disposable != null) {
			Set<L> siblings = this.disposables.get(disposable);
			// The set exists and holds the listener, by the invariant checked in sanityCheck.
			boolean result = siblings.remove(listener); //remove this listener from possible listeners to delete
			assert result;
			if(siblings.isEmpty()) { //if there's no more listeners with this object, then we can remove the registered dispose listeners.
				this.disposables.remove(disposable);
				// Drops this list's registration, so the disposable's list no longer references
				// this one.
				disposable.disposeListeners().remove(this);
			}
		}
	}
	
	/**
	 * Iterates over a snapshot of the listeners, skipping those that were removed meanwhile.
	 */
	protected Iterable<L> iterator() {
		// Snapshot: listeners added during a round are not notified in it, and removed ones are
		// skipped by the contains check in hasNext.
		ArrayList<L> list = new ArrayList<>(this.listeners.keySet());
		
		return () -> new Iterator<L>() {
				int index=0;
				
				@Override
				public boolean hasNext() {
					while(index<list.size() && !contains(list.get(index))) index++;
					if (index<list.size()) return true;

					return false;
				}
				
				@Override
				public L next() {
					L tmp = list.get(index);
					index++;
					return tmp;
				}
			};
	}
	
	public boolean isEmpty() {
		return this.listeners.isEmpty();
	}
	
	public boolean contains(L listener) {
		return this.listeners.containsKey(listener);
	}
	
	public Set<L> getAssociatedListeners(Disposable disposable) {
		Set<L> l = this.disposables.get(disposable);
		// Returns null, not an empty set, when nothing is tied to disposable; the returned view
		// reflects later changes.
		return l == null ? null : Collections.unmodifiableSet(l);
	}
	
	@Override
	public String toString() {
		// For example, "Foo.DisposeListenerList[3]" for a source of class Foo with three
		// listeners.
		return (source == null ? null : source.getClass().getSimpleName()) + "." + this.getClass().getSimpleName() + "[" + this.listeners.size() + "]";
	}

	public Set<L> getListeners() {
		// Read-only live view of the keys, in insertion order.
		return Collections.unmodifiableSet(this.listeners.keySet());
	}
}
