package owg.util.observables;

/** Contract for a listening interface to the final event in {@link Disposable} objects. */
public interface DisposeListener {
	/**
	 * Notified when the {@link Disposable} is {@link Disposable#dispose()}d.
	 * @param obj The {@link Disposable} in question.
	 */
	public abstract void disposed(Disposable obj);
}
