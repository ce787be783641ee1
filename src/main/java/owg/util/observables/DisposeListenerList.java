package owg.util.observables;

import java.util.Iterator;

/** A list of {@link DisposeListener}s. */
public class DisposeListenerList extends ListenerList<DisposeListener> {
	
	/**
	 * {@code true} ONLY if {@link #fireDisposed()} has started firing events. This is not a general {@code isDisposed()} method, but
	 * externally it behaves so as to tell others if the initial disposal event has started yet.
	 */
	protected boolean disposed = false;
	
	/** Creates a new list of listeners to notify of disposal. */
	public DisposeListenerList(Disposable source) {
		super(source);
	}
	
	/** Notifies all listeners of the event and sets the {@link DisposeListenerList} to fire no more events. */
	public void fireDisposed() {
		if(this.disposed) throw new IllegalStateException(this.source + " is already disposed!");
		// Set before notifying, so listeners that call back into dispose, destroy or add see this
		// object as already disposed.
		this.disposed = true;
		
		// Listeners are kept after firing; the flag alone prevents a second round.
		for(DisposeListener l : this.iterator()) l.disposed(this.source);
	}
	
	@Override
	public boolean add(Disposable disposable, DisposeListener listener) {
		// ListenerList.add also reaches this method when it registers itself here, so binding to
		// an already disposed object throws too.
		if(this.disposed) throw new IllegalStateException(this.source + " is already disposed!");
		return super.add(disposable, listener);
	}
	
	public <LD extends Disposable & DisposeListener> boolean add(LD listener) {
		if(this.disposed) throw new IllegalStateException(this.source + " is already disposed!");
		return this.add(listener, listener);
	}
	
	public boolean isDisposed() {
		return this.disposed;
	}
	
	/** Iterates the listeners in reverse order of addition, skipping those removed meanwhile. */
	@Override
	protected Iterable<DisposeListener> iterator() {
		// Reverse insertion order: objects bound later are notified before those bound earlier.
		DisposeListener[] list = listeners.keySet().toArray(new DisposeListener[listeners.size()]);
		
		return () -> new Iterator<DisposeListener>() {
			// Counts down from the newest entry; hasNext skips listeners removed by earlier
			// listeners in the same round.
			int index=list.length - 1;

			@Override
			public boolean hasNext() {
				while(index>=0 && !contains(list[index])) index--;
				if (index>=0) return true;
				
				return false;
			}

			@Override
			public DisposeListener next() {
				DisposeListener tmp = list[index];
				index--;
				return tmp;
			}
		};
	}
}
