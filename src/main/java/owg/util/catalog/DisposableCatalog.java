/*
 * Catalog of Disposable objects that registers itself as a dispose listener of each element it
 * accepts, so a disposed element drops out of every set on its own.
 */
package owg.util.catalog;

import owg.util.observables.Disposable;
import owg.util.observables.DisposeListener;
import owg.util.observables.DisposeListenerList;

public class DisposableCatalog extends Catalog<Disposable>
implements Disposable, DisposeListener {

	protected final DisposeListenerList disposeListeners = new DisposeListenerList(
			this);

	@Override
	public DisposeListenerList disposeListeners() {
		return disposeListeners;
	}

	@Override
	public boolean add(Disposable e) {
		if (super.add(e)) {
			e.disposeListeners().add(this);
			return true;
		} else
			return false;
	}

	@Override
	public void disposed(Disposable d) {
		// Uses rem, so only the catalog's own sets change and this listener stays on the disposed
		// object's list.
		rem(d);
	}

	@Override
	public boolean remove(Object d) {
		if (super.remove(d)) {
			((Disposable) d).disposeListeners().remove(this);
			return true;
		} else
			return false;
	}

	@Override
	public void clear() {
		// Unregisters from every element before the parent clears instances, after which they can
		// no longer be reached.
		for (Disposable d : instances)
			d.disposeListeners().remove(this);
		super.clear();
	}

}
