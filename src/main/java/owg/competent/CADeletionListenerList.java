package owg.competent;

import java.util.LinkedHashSet;

/** The deletion listeners of an owner. Thread safe. Listeners are called without the list's lock
 * held, so a listener may take other locks (or remove itself) while being notified.*/
public class CADeletionListenerList {
  /** The object whose listeners these are.*/
  protected final Object owner;
  protected final LinkedHashSet<CADeletionListener> listeners= new LinkedHashSet<>();

  public CADeletionListenerList(Object owner) {
    this.owner= owner;
  }

  public synchronized boolean add(CADeletionListener listener) {
    return listeners.add(listener);
  }

  public synchronized boolean remove(CADeletionListener listener) {
    return listeners.remove(listener);
  }

  /** Notify the listeners registered now that source is deleted, in the order they were added,
   * and empty the list.
   * @param source The deleted object.*/
  public void deleted(Object source) {
    CADeletionListener[] snapshot;
    synchronized (this) {
      snapshot= listeners.toArray(new CADeletionListener[listeners.size()]);
      listeners.clear();
    }
    for (CADeletionListener l : snapshot) l.deleted(source);
  }
}
