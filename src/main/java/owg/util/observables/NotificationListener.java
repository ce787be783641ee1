package owg.util.observables;

/**
 * Contract for a {@link NotificationListenerList} type listener.
 * 
 * @see NotificationListenerList
 */
public interface NotificationListener {
	
	/**
	 * Receives the list that fired, so a listener registered on several lists can tell them apart.
	 */
	public void notification(NotificationListenerList source);
	
}
