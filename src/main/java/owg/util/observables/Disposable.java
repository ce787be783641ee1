package owg.util.observables;

/** An interface for objects that notify listeners when they are ready to be disposed of. */
public interface Disposable {
	/**
	 * Gets the listener list for disposal.
	 * <p>
	 * The return value must be constant for a given instance.
	 */
	public abstract DisposeListenerList disposeListeners();
	
	/**
	 * Notifies listeners that this {@link Disposable} is disposed.
	 * 
	 * @throws IllegalStateException If this {@link Disposable} is already disposed.
	 */
	public default void dispose() {
		DisposeListenerList l = disposeListeners();
		// A second call throws IllegalStateException, because fireDisposed marks the list before
		// notifying anyone.
		l.fireDisposed();
	}
	
	/**
	 * Disposes this object, unless it is already disposed.
	 * @see #dispose()
	 * @see #isDisposed()
	 */
	public default void destroy() {
		// Stops cycles of bound objects: when a partner calls back, the first object is already
		// marked as disposed.
		if(!isDisposed()) this.dispose();
	}
	
	/**
	 * Binds a disposal task to this object.
	 * 
	 * @param r The runnable to call when this object is disposed.
	 * @throws IllegalStateException If this {@link Disposable} is already disposed.
	 * @see DisposeListenerList#add(Disposable, DisposeListener)
	 */
	public default void addDisposeTask(Runnable r) {
		// No Disposable is associated, so no other object's disposal removes the task. Each call
		// adds a new lambda, so the same Runnable can be added twice.
		this.disposeListeners().add(null, (d) -> r.run());
	}
	
	/**
	 * <p>
	 * Assigns a disposal listener to this {@link Disposable} such that the {@link Disposable} argument will be {@link #destroy()}ed when
	 * this {@link Disposable} is {@link #dispose()}d. This method is useful when it is necessary to destroy an object when another object is
	 * destroyed, otherwise leaking.
	 * </p>
	 * 
	 * <p>
	 * The added listener is associated with the supplied {@link Disposable}, so it is removed again if the supplied {@link Disposable} is
	 * disposed first.
	 * </p>
	 * 
	 * <p>
	 * Example use case: in a master-slave relationship, it is generally useful for the slave object to dispose when the master does (and not
	 * vice versa). In other words: {@code master.bindDisposal(slave)}.
	 * </p>
	 * 
	 * @param disposable The {@link Disposable} object to destroy along with this one. Must not be {@code null}.
	 * @throws IllegalStateException If this {@link Disposable} or the given one is already disposed.
	 */
	public default void bindDisposal(Disposable disposable) {
		// Checked only with assertions enabled; without them, a null is stored and fails when this
		// object is disposed.
		assert disposable != null;
		// The listener is tied to disposable, so if that object is disposed first, this object
		// drops its reference to it.
		this.disposeListeners().add(disposable, (d) -> disposable.destroy());
	}
	
	/**
	 * Tests if this object is {@link #dispose()}d or not.
	 * @return Whether this object is disposed.
	 * @see DisposeListenerList#isDisposed()
	 */
	public default boolean isDisposed() {
		return this.disposeListeners().isDisposed();
	}
}
