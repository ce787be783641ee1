package owg.blunt.util;

/** Provides an accurate measurement of some event's frequency. */
public class RateMeasurement {
  protected boolean initialized = false;
  /** Current measurement. */
  protected double measurement = 0;
  /** Number of events since the last measurement. */
  protected int counter;
  /** Time stamp of the last measurement. */
  protected long lastMeasurementTime;
  
  /** Called once for each event. */
  public void increment(long nanoTime) {
    // The first call only records the start time, and the measurement stays 0 until more than a
    // second has passed.
    if(initialized) {
      counter++;
      if(nanoTime > lastMeasurementTime + 1000000000) {
        // This divides by the actual elapsed span, not a fixed second. For example, 90 events over
        // 1.5e9 ns give 60 per second.
        measurement = counter * 1e9 / (nanoTime - lastMeasurementTime);
        counter = 0;
        lastMeasurementTime = nanoTime;
      }
    }
    else {
      initialized = true;
      measurement = 0;
      counter = 0;
      lastMeasurementTime = nanoTime;
    }
  }
  
  /** Returns the current measurement (events per second). */
  public double get() {
    return measurement;
  }
}
