/*
 * Holds the sample rate, per-sample timestep and a camera rectangle (center and half-size) that
 * Sampler2D reads to compute panning; activate and cameraUpdated are empty hooks.
 */
package owg.blunt.audio;

import owg.competent.machines.CADestination;
import owg.util.math.Vec2D;

public class AudioSpace2D {
  public final CADestination defaultDestination;
  public double sps; // samples per second
  public double timestep;
  public Vec2D cameraCenter = Vec2D.ZERO;
  public Vec2D cameraHalfSize = new Vec2D(1, 1);
  
  public AudioSpace2D(CADestination defaultDestination, double sps){
    this.defaultDestination = defaultDestination;
    this.sps = sps;
    // The timestep is the reciprocal of the rate, so 44100 sps gives about 22.7 microseconds.
    this.timestep = 1.0/sps;
  }
  
  public void activate(Sampler2D sampler){
    // no-op in 2D space
  }
  
  public void updateCamera(Vec2D cameraCenter, Vec2D cameraHalfSize){
    this.cameraCenter = cameraCenter;
    this.cameraHalfSize = cameraHalfSize;
    cameraUpdated();
  }
  
  public void cameraUpdated(){
    // no-op here
  }
  
}
