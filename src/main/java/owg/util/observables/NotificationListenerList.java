/*
 * Keeps NotificationListener instances bound to a Disposable source and notifies each one, passing
 * this list itself as the sender.
 */
package owg.util.observables;

public class NotificationListenerList extends ListenerList<NotificationListener> {
	
	public NotificationListenerList(Disposable source) {
		super(source);
	}
	
	public void fireNotifications() {
		for (NotificationListener listener : iterator()) {
			listener.notification(this);
		}
	}
	
	public <LD extends Disposable & NotificationListener> boolean add(LD listener) {
		return add(listener,listener);
	}
	
}
