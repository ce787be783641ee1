/*
 * Drives rendering of a set of GL drawables on its own thread, pacing frames toward a target rate
 * and keeping frame-rate statistics. start() spawns a thread whose run() calls frame() until it
 * returns false. Each frame takes a snapshot of state under stateLock, then draws every realized
 * drawable and runs tasks queued by invokeOnAnimator outside that lock. Finally it updates the
 * counters and works out how long to sleep. stateLock guards the other mutable fields, while the
 * task queue uses its own monitor so that producers don't wait on a frame.
 */
package owg.gl.util;

import com.jogamp.opengl.GLAnimatorControl;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLException;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Queue;

public class UltimateAnimator implements GLAnimatorControl, Runnable {
	protected static final int STOPPED = 0;
	protected static final int ANIMATING = 1;
	protected static final int PAUSED = 2;
	
	/**
	 * A value of zero or less means frames run back to back, and a paused loop sleeps 16 ms per
	 * pass.
	 */
	protected int targetFPS;
	
	protected long
			fpsStartTime = Long.MIN_VALUE,
			lastFPSUpdateTime = fpsStartTime;
	protected int lastFPSPeriod = 0;
	/**
	 * Holds the scheduled nanoTime of the next frame. Phase 3 advances it by one frame period, and
	 * resetFrameTime sets it to now.
	 */
	protected long frameTime = Long.MIN_VALUE;
	protected int totalFPSFrames = 0;
	/**
	 * framesUntilFPSUpdate counts down from updateFPSFrames, and when it reaches zero the period
	 * of the last batch is measured.
	 */
	protected int updateFPSFrames, framesUntilFPSUpdate;
	
	protected PrintStream fpsOut = null;
	
	
	protected Object stateLock = new Object();
	/**
	 * Only start() leaves STOPPED, only pause() moves ANIMATING to PAUSED, and stop() returns to
	 * STOPPED from either state.
	 */
	protected int state = STOPPED;
	protected Thread thread = null;
	protected final boolean daemon;
	
	protected Queue<Runnable> runnables = new LinkedList<Runnable>();
	LinkedHashSet<GLAutoDrawable> drawables = new LinkedHashSet<GLAutoDrawable>();
	UncaughtExceptionHandler exceptionHandler = null;
	
	public UltimateAnimator(int targetFPS, boolean daemon, GLAutoDrawable... drawables) {
		this.targetFPS = targetFPS;
		// A target of zero still reports FPS every 60 frames.
		this.updateFPSFrames = targetFPS == 0 ? 60 : targetFPS;
		this.framesUntilFPSUpdate = targetFPS;
		this.daemon = daemon;
		this.drawables.addAll(Arrays.asList(drawables));
		for (GLAutoDrawable d: drawables)
			d.setAnimator(this);
	}
	
	// animator control
	
	@Override
	public void setUpdateFPSFrames(int frames, PrintStream out) {
		// Setting frames to zero or less turns off FPS counting in phase 3.
		synchronized (stateLock) {
			updateFPSFrames = frames;
			framesUntilFPSUpdate = frames;
			fpsOut = out;
			resetFPSCounter();
		}
	}

	@Override
	public void resetFPSCounter() {
		synchronized (stateLock) {
			fpsStartTime = System.currentTimeMillis();
			lastFPSUpdateTime = fpsStartTime;
			totalFPSFrames = 0;
			framesUntilFPSUpdate = updateFPSFrames;
			resetFrameTime();
		}
	}
	
	public void resetFrameTime() {
		synchronized (stateLock) {
			frameTime = System.nanoTime();
		}
	}

	@Override
	public int getUpdateFPSFrames() {
		synchronized (stateLock) {
			return updateFPSFrames;
		}
	}

	@Override
	public long getFPSStartTime() {
		synchronized (stateLock) {
			return fpsStartTime;
		}
	}

	@Override
	public long getLastFPSUpdateTime() {
		synchronized (stateLock) {
			return lastFPSUpdateTime;
		}
	}

	@Override
	public long getLastFPSPeriod() {
		synchronized (stateLock) {
			return lastFPSPeriod;
		}
	}

	@Override
	public float getLastFPS() {
		synchronized (stateLock) {
			// The rate is updateFPSFrames frames over lastFPSPeriod ms, so 60 frames in 1000 ms
			// gives 60.0.
			return lastFPSPeriod == 0 ? 0 : (1000f*updateFPSFrames/lastFPSPeriod);
		}
	}

	@Override
	public int getTotalFPSFrames() {
		synchronized (stateLock) {
			return totalFPSFrames;
		}
	}

	@Override
	public long getTotalFPSDuration() {
		synchronized (stateLock) {
			return System.currentTimeMillis() - fpsStartTime;
		}
	}

	@Override
	public float getTotalFPS() {
		synchronized (stateLock) {
			// Measured up to the last periodic update rather than to now, so it stays 0 until the
			// first update.
			return lastFPSUpdateTime == fpsStartTime ? 0 : (1000f*totalFPSFrames/(lastFPSUpdateTime - fpsStartTime));
		}
	}

	@Override
	public boolean isStarted() {
		synchronized (stateLock) {
			return state != STOPPED;
		}
	}

	@Override
	public boolean isAnimating() {
		synchronized (stateLock) {
			return state == ANIMATING;
		}
	}

	@Override
	public boolean isPaused() {
		synchronized (stateLock) {
			return state == PAUSED;
		}
	}

	@Override
	public Thread getThread() {
		synchronized (stateLock) {
			return thread;
		}
	}

	@Override
	public boolean start() {
		synchronized (stateLock) {
			if (state != STOPPED)
				return false;
			
			state = ANIMATING;
			// Every start creates a fresh thread. An old thread that is still running exits on its
			// next frame because this field no longer names it.
			thread = new Thread(this);
			resetFPSCounter();
			thread.setDaemon(daemon);
			thread.start();
			return true;
		}
	}

	@Override
	public boolean stop() {
		synchronized (stateLock) {
			if (state == STOPPED)
				return false;
			
			state = STOPPED;
			// Clearing the thread is enough, since the loop notices on its next state check. The
			// frame in progress may still finish.
			thread = null;
			return true;
		}
	}

	@Override
	public boolean pause() {
		synchronized (stateLock) {
			if (state != ANIMATING)
				return false;
			
			state = PAUSED;
			return true;
		}
	}

	@Override
	public boolean resume() {
		synchronized (stateLock) {
			if (state != PAUSED)
				return false;
			
			state = ANIMATING;
			// Restarting the schedule here keeps the paused time from counting as frames the
			// pacing must catch up on.
			resetFrameTime();
			return true;
		}
	}

	@Override
	public void add(GLAutoDrawable drawable) {
		synchronized (stateLock) {
			drawables.add(drawable);
			drawable.setAnimator(this);
		}
	}

	@Override
	public void remove(GLAutoDrawable drawable) {
		synchronized (stateLock) {
			drawables.remove(drawable);
			// Detaches the drawable only if it still points to this animator, so a drawable
			// already given to another animator is left alone.
			if (drawable.getAnimator() == this)
				drawable.setAnimator(null);
		}
	}

	public GLAutoDrawable[] getDrawables() {
		synchronized (stateLock) {
			// Returns a copy, so callers can iterate over it while the set changes.
			return drawables.toArray(new GLAutoDrawable[drawables.size()]);
		}
	}

	@Override
	public UncaughtExceptionHandler getUncaughtExceptionHandler() {
		synchronized (stateLock) {
			return exceptionHandler;
		}
	}

	@Override
	public void setUncaughtExceptionHandler(UncaughtExceptionHandler handler) {
		synchronized (stateLock) {
			exceptionHandler = handler;
		}
	}
	
	// internal Runnable stuff
	
	@Override
	public void run() {
		while (frame());
	}
	
	protected boolean frame() {
		UncaughtExceptionHandler
			exceptionHandler;
		GLAutoDrawable[] drawables;
		long waitTime;
		
		// phase 1, update state
		synchronized (stateLock) {
			// Ends the loop after stop(), or when start() has replaced this thread.
			if (state == STOPPED || thread != Thread.currentThread())
				return false;
			
			exceptionHandler = this.exceptionHandler;
			
			// A paused frame draws nothing, runs no queued tasks and skips the counters. It only
			// sleeps one frame period, which is 1000/targetFPS ms.
			if (state == PAUSED) {
				drawables = null;
				waitTime = (targetFPS <= 0) ? 16/*60fps*/ : (1000 / targetFPS);
			} else {
				waitTime = 0;
				// Copied under the lock so that the displays run without holding stateLock,
				// letting add and remove go ahead meanwhile.
				drawables = this.drawables.toArray(
						new GLAutoDrawable[this.drawables.size()]);
			}
		}
		
		if (drawables != null) {
			// phase 2, draw
			for (GLAutoDrawable d: drawables) {
				try {
					if (d.isRealized())
						d.display();
				} catch (Throwable e) {
					// unwrap exceptions that JOGL rethrows wrapped as "Caught ..."
					if (e instanceof RuntimeException && e.getCause() instanceof GLException &&
							e.getCause().getMessage().startsWith("Caught ") &&
							e.getCause().getCause() != null)
						e = e.getCause().getCause();
					// A second pass catches a GLException whose own message starts with "Caught",
					// including one left over after the first unwrap.
					if (e instanceof GLException && e.getCause() != null &&
							e.getMessage().startsWith("Caught "))
						e = e.getCause();
					
					// The first failing drawable stops the animator. Without a handler, the
					// exception then leaves run() and ends the thread.
					if (exceptionHandler != null) {
						// The handler receives the failing drawable. The remaining drawables and
						// the queued tasks are skipped, and the loop ends.
						exceptionHandler.uncaughtException(this, d, e);
						stop();
						return false;
					} else {
						stop();
						if (e instanceof RuntimeException)
							throw (RuntimeException)e;
						else
							throw new RuntimeException(e);
					}
				}
			}
			
			
			Runnable[] toRun;
			synchronized (runnables) {
				// Drained into an array under the queue's own lock, so tasks queued while these
				// run wait for the next frame.
				toRun = runnables.toArray(new Runnable[runnables.size()]);
				runnables.clear();
			}
			
			try {
				// If a task throws, the rest of this batch does not run, because the queue was
				// already cleared. With a handler set, the failure is reported with a null
				// drawable and the animator keeps running.
				for (int i = 0; i < toRun.length; i++)
					toRun[i].run();
			} catch (Throwable e) {
				if (exceptionHandler == null) {
					if (e instanceof RuntimeException)
						throw (RuntimeException)e;
					else
						throw new RuntimeException(e);
				} else {
					exceptionHandler.uncaughtException(this, null, e);
				}
			}
			
			// phase 3, update state
			synchronized (stateLock) {
				// For example, with updateFPSFrames at 60, every 60th frame sets lastFPSPeriod to
				// the milliseconds since the previous update.
				if (updateFPSFrames > 0) {
					totalFPSFrames += 1;
					framesUntilFPSUpdate -= 1;
					if (framesUntilFPSUpdate <= 0) {
						long currentTime = System.currentTimeMillis();
						lastFPSPeriod = (int) (currentTime - lastFPSUpdateTime);
						lastFPSUpdateTime = currentTime;
						framesUntilFPSUpdate = updateFPSFrames;
						
						if (fpsOut != null)
							fpsOut.println(getLastFPS());
					}
				}
				
				long nanoTime = System.nanoTime();
				
				// If the schedule has drifted more than half a second either way, for instance
				// after a long stall, it snaps to now instead of rushing through the missed
				// frames.
				if (Math.abs(frameTime - nanoTime) > 1000_000_000L/2)
					frameTime = nanoTime;
				
				// At 60 FPS the step is 16,666,666 ns. A frame that ends 5 ms past the old
				// frameTime then sleeps about 11.67 ms, which truncates to 11 ms.
				if (targetFPS > 0)
					frameTime += 1000_000_000L/targetFPS;
				
				waitTime = (frameTime - nanoTime) / 1000_000L;
			}
		}
		
		if (waitTime > 0)
			try {
				// An interrupt only cuts the sleep short, and the loop carries on.
				Thread.sleep(waitTime);
			} catch (InterruptedException e) {
			}
		
		return true;
	}
	
	/**
	 * Tasks run on the animation thread after the next drawn frame, and while the animator is
	 * paused or stopped they stay queued.
	 */
	public void invokeOnAnimator(Runnable task) {
		synchronized (runnables) {
			runnables.offer(task);
		}
	}

	public long getFrameTime() {
		synchronized (stateLock) {
			return frameTime;
		}
	}
	
	public int getTargetFPS() {
		synchronized (stateLock) {
			return targetFPS;
		}
	}

	/**
	 * Takes effect from the next frame's pacing and in the paused sleep. The FPS report interval
	 * chosen at construction stays as it was.
	 */
	public void setTargetFPS(int fps) {
		synchronized (stateLock) {
			targetFPS = fps;
		}
	}
}
