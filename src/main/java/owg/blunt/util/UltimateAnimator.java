/*
 * Runs a thread that repeatedly calls frame() until the animator is stopped. Each frame snapshots
 * the handler and drawables under stateLock, then displays every realized drawable outside that
 * lock. After that it drains the tasks queued by invokeOnAnimator, updates the FPS counters and
 * sleeps until the next scheduled frame time. Animator state and counters are guarded by
 * stateLock, while the task queue is guarded by its own monitor.
 */
package owg.blunt.util;

import com.jogamp.opengl.GLAnimatorControl;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLException;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Queue;

/** An animator that repeatedly displays some set of {@link GLAutoDrawable}s in a thread, limiting the frame rate. */
public class UltimateAnimator implements GLAnimatorControl, Runnable {
  /**
   * Transitions: start only leaves STOPPED, pause only leaves ANIMATING, resume only leaves
   * PAUSED, and stop leaves either of the last two.
   */
  protected static final int STOPPED = 0;
  protected static final int ANIMATING = 1;
  protected static final int PAUSED = 2;
  
  protected int targetFPS;
  /**
   * Long.MIN_VALUE marks "never reset"; start() calls resetFPSCounter, which replaces both times
   * with the wall clock.
   */
  protected long fpsStartTime = Long.MIN_VALUE;
  protected long lastFPSUpdateTime = fpsStartTime;
  protected int lastFPSPeriod = 0;
  /**
   * Scheduled nanoTime of the next frame, advanced by 1e9 / targetFPS per frame; at 60 FPS that is
   * 16666666 ns.
   */
  protected long frameTime = Long.MIN_VALUE;
  protected int totalFPSFrames = 0;
  /**
   * Frames per FPS sample, with framesUntilFPSUpdate counting down to the next sample; a value of
   * 0 or less disables the counters.
   */
  protected int updateFPSFrames;
  protected int framesUntilFPSUpdate;
  protected PrintStream fpsOut = null;
  protected Object stateLock = new Object();
  protected int state = STOPPED;
  protected Thread thread = null;
  protected final boolean daemon;
  protected Queue<Runnable> runnables = new LinkedList<>();
  
  /** Automatically calls {@link GLAutoDrawable#setAnimator} to set the drawable's animator to this one.
    * @param targetFPS 0 for perpetual motion. */
  public UltimateAnimator(int targetFPS, boolean daemon, GLAutoDrawable... drawables) {
    this.targetFPS = targetFPS;
    // With perpetual motion there is no frame rate to match, so a sample is taken every 60 frames
    // instead.
    updateFPSFrames = (targetFPS == 0) ? 60 : targetFPS;
    framesUntilFPSUpdate = targetFPS;
    this.daemon = daemon;
    // The drawables field is declared further down, but field initializers run before the
    // constructor body, so the set already exists here.
    this.drawables.addAll(Arrays.asList(drawables));
    for(GLAutoDrawable drawable : drawables)
      drawable.setAnimator(this);
  }
  
  @Override
  public void setUpdateFPSFrames(int frames, PrintStream out) {
    synchronized(stateLock) {
      updateFPSFrames = frames;
      framesUntilFPSUpdate = frames;
      fpsOut = out;
      resetFPSCounter();
    }
  }
  
  @Override
  public void resetFPSCounter() {
    synchronized(stateLock) {
      fpsStartTime = System.currentTimeMillis();
      lastFPSUpdateTime = fpsStartTime;
      totalFPSFrames = 0;
      framesUntilFPSUpdate = updateFPSFrames;
      resetFrameTime();
    }
  }
  
  public void resetFrameTime() {
    synchronized(stateLock) {
      frameTime = System.nanoTime();
    }
  }
  
  @Override
  public int getUpdateFPSFrames() {
    synchronized(stateLock) {
      return updateFPSFrames;
    }
  }
  
  @Override
  public long getFPSStartTime() {
    synchronized(stateLock) {
      return fpsStartTime;
    }
  }
  
  @Override
  public long getLastFPSUpdateTime() {
    synchronized(stateLock) {
      return lastFPSUpdateTime;
    }
  }
  
  @Override
  public long getLastFPSPeriod() {
    synchronized(stateLock) {
      return lastFPSPeriod;
    }
  }
  
  @Override
  public float getLastFPS() {
    synchronized(stateLock) {
      // For example, 60 frames sampled over a 1000 ms period gives 1000 * 60 / 1000 = 60.0.
      return (lastFPSPeriod == 0) ? 0 : (1000f * updateFPSFrames) / lastFPSPeriod;
    }
  }
  
  @Override
  public int getTotalFPSFrames() {
    synchronized(stateLock) {
      return totalFPSFrames;
    }
  }
  
  @Override
  public long getTotalFPSDuration() {
    synchronized(stateLock) {
      return System.currentTimeMillis() - fpsStartTime;
    }
  }
  
  @Override
  public float getTotalFPS() {
    synchronized(stateLock) {
      // Measured only up to the last completed sample, so this returns 0 until the first sample
      // has been taken.
      long duration = lastFPSUpdateTime - fpsStartTime;
      return (duration <= 0) ? 0 : (1000f * totalFPSFrames) / duration;
    }
  }
  
  @Override
  public boolean isStarted() {
    synchronized(stateLock) {
      return state != STOPPED;
    }
  }
  
  @Override
  public boolean isAnimating() {
    synchronized(stateLock) {
      return state == ANIMATING;
    }
  }
  
  @Override
  public boolean isPaused() {
    synchronized(stateLock) {
      return state == PAUSED;
    }
  }
  
  @Override
  public Thread getThread() {
    synchronized(stateLock) {
      return thread;
    }
  }
  
  @Override
  public boolean start() {
    synchronized(stateLock) {
      if(state != STOPPED)
        return false;
      state = ANIMATING;
      // A fresh thread is made on each start; any thread left over from an earlier stop exits on
      // its next check in frame().
      thread = new Thread(this);
      resetFPSCounter();
      thread.setDaemon(daemon);
      thread.start();
      return true;
    }
  }
  
  @Override
  public boolean stop() {
    synchronized(stateLock) {
      if(state == STOPPED)
        return false;
      state = STOPPED;
      // Does not wait for the thread: the frame in progress finishes, and then the identity check
      // in frame() ends the loop.
      thread = null;
      return true;
    }
  }
  
  @Override
  public boolean pause() {
    synchronized(stateLock) {
      if(state != ANIMATING)
        return false;
      state = PAUSED;
      return true;
    }
  }
  
  @Override
  public boolean resume() {
    synchronized(stateLock) {
      if(state != PAUSED)
        return false;
      state = ANIMATING;
      // Restarts the schedule from now, so the paused time is not counted as frames that are owed.
      resetFrameTime();
      return true;
    }
  }
  
  /** Calls {@link GLAutoDrawable#setAnimator} to set the drawable's animator to this one. */
  @Override
  public void add(GLAutoDrawable drawable) {
    synchronized(stateLock) {
      drawables.add(drawable);
      drawable.setAnimator(this);
    }
  }
  
  @Override
  public void remove(GLAutoDrawable drawable) {
    synchronized(stateLock) {
      drawables.remove(drawable);
      // Only clears the animator if the drawable still points at this one, so another animator's
      // claim is left alone.
      if(drawable.getAnimator() == this)
        drawable.setAnimator(null);
    }
  }
  
  public GLAutoDrawable[] getDrawables() {
    synchronized(stateLock) {
      return drawables.toArray(new GLAutoDrawable[drawables.size()]);
    }
  }
  
  /** The exception handler will be passed null as the drawable for errors thrown by tasks from
    * {@link #invokeOnAnimator}. */
  @Override
  public GLAnimatorControl.UncaughtExceptionHandler getUncaughtExceptionHandler() {
    synchronized(stateLock) {
      return exceptionHandler;
    }
  }
  
  @Override
  public void setUncaughtExceptionHandler(GLAnimatorControl.UncaughtExceptionHandler handler) {
    synchronized(stateLock) {
      exceptionHandler = handler;
    }
  }

  /**
   * Insertion order fixes the display order, and adding the same drawable again has no effect.
   */
  LinkedHashSet<GLAutoDrawable> drawables = new LinkedHashSet<>(); // GuardedBy("stateLock")
  GLAnimatorControl.UncaughtExceptionHandler exceptionHandler = null; // GuardedBy("stateLock")
  
  /** Runs as long as animation continues. */
  @Override
  public void run() {
    while(frame()) {
    }
  }
  
  /** Executes a single frame. */
  protected boolean frame() {
    final UncaughtExceptionHandler exceptionHandler;
    final GLAutoDrawable[] drawables;
    long waitTime;
    
    synchronized(stateLock) {
      // Comparing the thread lets an old thread exit even if stop() is followed at once by
      // start().
      if(state == STOPPED || thread != Thread.currentThread())
        return false;
      exceptionHandler = this.exceptionHandler;
      if(state == PAUSED) {
        drawables = null;
        // Paused frames just sleep for one frame period, for example 1000 / 30 = 33 ms, or 16 ms
        // when targetFPS is 0.
        waitTime = (targetFPS <= 0) ? 16 : (1000 / targetFPS);
      }
      else {
        waitTime = 0;
        // The copy lets drawables be displayed without holding stateLock; adds and removes made
        // meanwhile take effect next frame.
        drawables = this.drawables.toArray(new GLAutoDrawable[this.drawables.size()]);
      }
    }
    if(drawables != null) {
      for(GLAutoDrawable drawable : drawables) {
        try {
          // Drawables that are not yet realized are skipped rather than treated as errors.
          if(drawable.isRealized())
            drawable.display();
        }
        catch(Throwable e) {
          // Unwrap the underlying cause from exceptions wrapped with a "Caught " message
          Throwable error = e;
          // A RuntimeException whose cause is a "Caught " GLException is replaced by that
          // GLException's cause.
          if((error instanceof RuntimeException) &&
              (error.getCause() instanceof GLException) &&
              (error.getCause().getMessage().startsWith("Caught ")) &&
              (error.getCause().getCause() != null)) {
            error = error.getCause().getCause();
          }
          // Then, if the result is itself a "Caught " GLException with a cause, that cause is
          // taken.
          if((error instanceof GLException) &&
              (error.getCause() != null) &&
              (error.getMessage().startsWith("Caught "))) {
            error = error.getCause();
          }
          // The first display error stops the animator and ends the loop. Without a handler, the
          // error then escapes run() and ends the thread.
          if(exceptionHandler != null) {
            exceptionHandler.uncaughtException(this, drawable, error);
            stop();
            return false;
          }
          stop();
          if(error instanceof RuntimeException)
            throw (RuntimeException)error;
          else
            throw new RuntimeException(error);
        }
      }
      Runnable[] toRun;
      synchronized(runnables) {
        // The queue is emptied under its lock, but the tasks run outside it, so a task may queue
        // more tasks; those run after the next frame.
        toRun = runnables.toArray(new Runnable[runnables.size()]);
        runnables.clear();
      }
      try {
        // The first task that throws skips the rest of this batch, and those tasks are lost
        // because the queue was already cleared.
        for(int i = 0; i < toRun.length; i++)
          toRun[i].run();
      }
      catch(Throwable e) {
        if(exceptionHandler == null) {
          if(e instanceof RuntimeException)
            throw (RuntimeException)e;
          else
            throw new RuntimeException(e);
        }
        else
          exceptionHandler.uncaughtException(this, null, e);
      }
      synchronized(stateLock) {
        if(updateFPSFrames > 0) {
          totalFPSFrames++;
          framesUntilFPSUpdate--;
          if(framesUntilFPSUpdate <= 0) {
            long currentTime = System.currentTimeMillis();
            // Wall-clock milliseconds spent on the last updateFPSFrames frames.
            lastFPSPeriod = (int)(currentTime - lastFPSUpdateTime);
            lastFPSUpdateTime = currentTime;
            framesUntilFPSUpdate = updateFPSFrames;
            if(fpsOut != null)
              fpsOut.println(getLastFPS());
          }
        }
        long nanoTime = System.nanoTime();
        // Reset it if we're off by more than a half-second.
        if(Math.abs(frameTime - nanoTime) > 500000000) {
          frameTime = nanoTime;
        }
        if(targetFPS > 0)
          frameTime += 1000000000 / targetFPS;
        // Because frameTime accumulates, time lost on a slow frame is made up by shorter sleeps
        // later. At 60 FPS, a frame that took 5 ms waits about 11 ms. With targetFPS 0, frameTime
        // is not advanced, so the wait is 0 or less and the thread never sleeps.
        waitTime = (frameTime - nanoTime) / 1000000;
      }
    }
    if(waitTime > 0) {
      try {
        // Sleeps outside stateLock, so control calls from other threads are not blocked.
        Thread.sleep(waitTime);
      }
      catch(InterruptedException e) {
        // Never mind continuing to sleep
      }
    }
    // Keeps run() looping; only the stopped or replaced-thread check and the display error path
    // return false.
    return true;
  }
  
  /** The task will be executed on the animation thread after the next frame is drawn. This may be
    * called from outside the animation thread, from inside the animation thread, or from the animated
    * GLAutoDrawables. */
  public void invokeOnAnimator(Runnable task) {
    synchronized(runnables) {
      // Tasks run in the order they were queued, and the queue has no size limit.
      runnables.offer(task);
    }
  }
  
  public long getFrameTime() {
    synchronized(stateLock) {
      return frameTime;
    }
  }
  
  public int getTargetFPS() {
    synchronized(stateLock) {
      return targetFPS;
    }
  }
  
  public void setTargetFPS(int fps) {
    synchronized(stateLock) {
      // Takes effect on the next frame; updateFPSFrames is left unchanged.
      targetFPS = fps;
    }
  }
}
