package owg.blunt.util;

import owg.blunt.obj.PipelineStage;

/** Provides several synchronized timers.
  * <p>
  * {@link #time} provides a time stamp, increased by one on each frame.
  * <p>
  * {@link #sixty} increments once per frame, reaching 59 and then resetting to zero (60 FPS).
  * <p>
  * {@link #four} increases once per frame, reaching 3 and then resetting to zero (15 FPS).
  * <p>
  * {@link #blink} toggles once per frame. */
public class Timers implements PipelineStage {
  public long time;
  public int sixty;
  public int four;
  public boolean blink;
  
  @Override
  public void run() {
    time++;
    // Modulo keeps each counter in range. The counters stay in step only if run executes exactly
    // once per frame.
    sixty = (sixty + 1) % 60;
    four = (four + 1) % 4;
    blink = !blink;
  }
}
