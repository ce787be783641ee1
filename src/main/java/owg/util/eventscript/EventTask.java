package owg.util.eventscript;

/**
 * Represents an action that one would like to do in synchronous code blocks,
 * but which can not actually be executed synchronously on the current thread.
 * 
 * Instances should be instantly constructed and scheduled with a single call to
 * an {@link EventTask#await()}. Internally, it is stored as complete with a
 * result value (may be null), and the {@link EventTask#await()} returns that
 * value as soon as it is stored.
 * 
 * @param <T>
 *            the type of result returned by calling {@link EventTask#await()}
 */
public abstract class EventTask<T> {
	public final EventScript man;
	protected boolean isComplete;
	protected T result;
	
	public EventTask() {
		// Non-null only on a script thread, so construction elsewhere fails.
		this.man = EventScript.CURRENT_SCRIPT.get();
		if(man == null) {
			throw new IllegalStateException("EventTask can only be constructed on the script thread");
		}
		isComplete = false;
		result = null;
		// Queued at once, so run() executes at the next game thread pause even before await.
		man.taskCreated(this);
	}
	
	/**
	 * Override to do something on the game thread (when for example one
	 * needs to access game data).
	 * 
	 * If the override doesn't declare the task complete, then the script
	 * thread remains blocked in {@link #await()} until complete is called.
	 */
	protected abstract void run();
	
	/**
	 * Declares this task to be finished executing, storing the given result
	 * internally. The result can be later accessed via the {@link #await()}
	 * method.
	 * 
	 * Note that this method must only be called on the game thread.
	 */
	protected void markAsComplete(T result) {
		man.verifyGameThread();
		synchronized(this) {
			// A task can be completed only once.
			if(isComplete) {
				throw new IllegalStateException("Cannot mark " + getClass().getSimpleName() + " as complete twice!");
			}
			this.result = result;
			isComplete = true;
			// Wakes the script thread waiting in await.
			notifyAll();
		}
	}
	
	/**
	 * Marks this task as complete, storing the given result internally. Then
	 * pauses the game thread until the script awaits another task or ends.
	 * 
	 * The result is returned by {@link #await()} on the script thread.
	 * */
	public void complete(T result) {
		markAsComplete(result);
		// The game thread then stays blocked until the script awaits another task or ends.
		man.pauseGameThread(this);
	}
	
	public boolean isComplete() {
		synchronized(this) {
			return isComplete;
		}
	}
	
	/**
	 * <pre>
	 * Wakes the game thread and blocks the script thread until this task is
	 * complete.
	 * 
	 * If the task is already complete, the stored result is returned
	 * immediately.
	 * </pre>
	 * 
	 * @return the result passed to {@link #complete(Object)}
	 * @throws EventScriptInterruptedException
	 *             if the thread was interrupted while waiting for completion
	 *             (eg. because the script was disposed)
	 */
	public T await() throws EventScriptInterruptedException {
		// Clears the interrupt flag, so a dispose surfaces here even if the task is already
		// complete.
		if(Thread.interrupted()) {
			throw new EventScriptInterruptedException();
		}
		synchronized(this) {
			// An already complete task returns its result without waking the game thread.
			if(!isComplete) {
				// Called while holding this monitor, so completion cannot be missed between the
				// check and wait().
				man.wakeGameThread(this);
				while(!isComplete) {
					try {
						wait();
					} catch(InterruptedException e) {
						// Unwinds the script's run() up to the script thread, which then ends.
						throw new EventScriptInterruptedException(e);
					}
				}
			}
			return result;
		}
	}
}
