package owg.util.eventscript;

import java.util.LinkedList;
import java.util.Queue;

import owg.util.observables.DisposableImpl;

/**
 * <pre>
 * Defines a script whose execution can be paused at various points in time.
 * Extending instances implement the run() method, which is executed on an
 * internal script thread when <code>start()</code> is called.
 * 
 * Interaction with the Event Script happens through EventTasks (created on the
 * script thread), which are run on the game thread and return values when
 * they are declared as complete.
 * 
 * Invoking an EventTask's await() method hands control to the game thread and
 * blocks the script thread until the EventTask is complete. Only one of the two
 * threads runs at a time. Invoking dispose() cancels the Script.
 * </pre>
 */
public abstract class EventScript extends DisposableImpl {
	/**
	 * INITIAL until start, RUNNING while the script runs. TerminalEventTask sets COMPLETE and
	 * dispose sets CANCELLED.
	 */
	public enum State {
		INITIAL,
		RUNNING,
		COMPLETE,
		CANCELLED
	}
	
	/**
	 * Set only on the script thread. EventTask reads it, so tasks can only be built there.
	 */
	public static final ThreadLocal<EventScript> CURRENT_SCRIPT =
	    new ThreadLocal<EventScript>();
	
	protected Thread scriptThread = null;
	public final String name;
	public final boolean autoRunPendingTasks;
	protected State state;
	/**
	 * The task the script thread is blocked on. The game thread waits while this equals the task
	 * it just completed. It is cleared when the script thread ends.
	 */
	protected EventTask<?> awaitedTask = null;
	/**
	 * Set on every exit path of the script thread; dispose waits for it.
	 */
	protected boolean scriptThreadEnded = false;
	protected final Queue<EventTask<?>> pendingTasks =
		new LinkedList<EventTask<?>>();
	protected final Object syncLock = new Object();
	
	/**
	 * Creates a new instance.
	 * 
	 * @see EventScript(String name, boolean autoRunPendingTasks).
	 */
	public EventScript(String name) {
		this(name, true);
	}
	
	/**
	 * Creates a new instance.
	 * 
	 * <pre>
	 * If name is null, the class name is used instead. The script thread is
	 * named after the script.
	 * 
	 * autoRunPendingTasks indicates whether pending tasks should be run after
	 * awaiting each task.
	 * </pre>
	 */
	public EventScript(String name, boolean autoRunPendingTasks) {
		this.state = State.INITIAL;
		this.name = name == null ? getClass().getName() : name;
		this.autoRunPendingTasks = autoRunPendingTasks;
	}
	
	/**
	 * Override to do something when the script runs. This method is invoked
	 * from the script thread.
	 */
	protected abstract void run();
	
	/**
	 * A notification method invoked when the script completes. This method is
	 * invoked from the game thread.
	 */
	protected void completed() {}
	
	/**
	 * A notification method invoked when the script is cancelled. This method
	 * is invoked from the game thread.
	 */
	protected void cancelled() {}
	
	/**
	 * Starts executing the script.
	 */
	public void start() {
		synchronized(syncLock) {
			if(scriptThread != null) {
				throw new IllegalStateException("Cannot call start twice");
			} else {
				scriptThread = new Thread(name + "-thread") {
					@Override
					public void run() {
						try {
							CURRENT_SCRIPT.set(EventScript.this);
							EventScript.this.run();
							// The script ends through a task so that COMPLETE, completed() and
							// dispose all happen on the game thread.
							new TerminalEventTask().await();
						} catch(EventScriptInterruptedException e) {
							//The script has been stopped, so just return
							synchronized(syncLock) {
								// Every exit path clears the awaited task and sets the end flag,
								// then wakes waiters in pauseGameThread and dispose.
								awaitedTask = null;
								scriptThreadEnded = true;
								syncLock.notifyAll();
							}
							return;
						} catch(Throwable e) {
							synchronized(syncLock) {
								awaitedTask = null;
								scriptThreadEnded = true;
								syncLock.notifyAll();
							}
							throw e;
						}
						synchronized(syncLock) {
							awaitedTask = null;
							scriptThreadEnded = true;
							syncLock.notifyAll();
						}
					}
				};
				state = State.RUNNING;
			}
		}
		scriptThread.start();
		// start blocks the caller until the script awaits its first task, then runs the queued
		// tasks.
		pauseGameThread(null);
	}
	
	protected static class TerminalEventTask extends EventTask<Object> {
		@Override
		protected void run() {
			// Runs on the game thread inside runPendingTasks, which already holds syncLock.
			// dispose returns early here because the state is COMPLETE.
			synchronized(man.syncLock) {
				man.state = State.COMPLETE;
				markAsComplete(null);
				man.completed();
				man.dispose();
			}
		}
	}
	
	public String toString() {
		return name;
	}
	
	protected void verifyGameThread() {
		// Checked only when assertions are enabled.
		assert Thread.currentThread() != scriptThread :
		"Method cannot be called from the script thread (currentThread="
		+ Thread.currentThread() + ", scriptThread="
		+ scriptThread + ")";
	}
	
	protected void verifyScriptThread() {
		assert Thread.currentThread() == scriptThread :
		"Method must only be called from the script thread (currentThread="
		+ Thread.currentThread() + ", scriptThread="
		+ scriptThread + ")";
	}
	
	
	
	protected void pauseGameThread(EventTask<?> completedTask) {
		verifyGameThread();
		synchronized(syncLock) {
			// Waits until the script thread awaits a different task or ends. Interrupts are
			// printed and the wait continues.
			while(awaitedTask == completedTask && !scriptThreadEnded) {
				try {
					syncLock.wait();
				} catch(InterruptedException e) {
					e.printStackTrace();
				}
			}
			if(autoRunPendingTasks) {
				runPendingTasks();
			}
		}
	}
	
	protected void wakeGameThread(EventTask<?> awaitedTask) {
		verifyScriptThread();
		synchronized(syncLock) {
			this.awaitedTask = awaitedTask;
			syncLock.notifyAll();
		}
	}
	
	public void runPendingTasks() {
		verifyGameThread();
		synchronized(syncLock) {
			// Tasks run in creation order, including ones not yet awaited. Once the state leaves
			// RUNNING they stay queued.
			if(state == State.RUNNING) {
				EventTask<?> next;
				while((next = pendingTasks.poll()) != null) {
					next.run();
				}
			}
		}
	}
	
	protected void taskCreated(EventTask<?> eventTask) {
		verifyScriptThread();
		synchronized(syncLock) {
			pendingTasks.add(eventTask);
		}
	}
	
	
	public State getState() {
		synchronized(syncLock) {
			return state;
		}
	}
	
	public void dispose() {
		super.dispose();
		verifyGameThread();
		// A completed script is not cancelled and cancelled() is not called.
		if(state == State.COMPLETE) return;
		synchronized(syncLock) {
			if(state == State.RUNNING) {
				// Makes the script thread's await throw EventScriptInterruptedException.
				scriptThread.interrupt();
			}
			state = State.CANCELLED;
			try {
				while(scriptThread != null && !scriptThreadEnded) {
					syncLock.wait();
				}
			} catch(InterruptedException e) {
				e.printStackTrace();
			}
		}
		cancelled();
	}
}
