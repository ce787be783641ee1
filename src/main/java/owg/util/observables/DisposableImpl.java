package owg.util.observables;

/**
 * An abstract implementation of {@link Disposable} that holds its own {@link DisposeListenerList}.
 * @see Disposable
 */
public abstract class DisposableImpl implements Disposable {
	
	/** The list of listeners to notify of disposal. */
	protected final DisposeListenerList disposeListeners = new DisposeListenerList(this);
	
	@Override
	public DisposeListenerList disposeListeners() {
		return disposeListeners;
	}
	
	/**
	 * Runs only when the garbage collector finalizes the instance; a disposed instance prints
	 * nothing.
	 */
	@Override
	protected void finalize() {
		//Reports instances that were never disposed, to help find leaks.
		if(!isDisposed()) System.err.println("Warning: Leaked " + getClass() + ": " + this);
	}
}
