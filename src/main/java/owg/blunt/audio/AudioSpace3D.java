/*
 * Holds the listener state that Sampler3D instances share: sample rate, per-sample sound speed,
 * default reference distance, and camera position, right vector and velocity. Samplers register
 * through activate. updateCamera stores a new camera and then recomputes every registered playing
 * sampler, dropping deleted or stopped ones as it goes.
 */
package owg.blunt.audio;

import java.util.Iterator;
import java.util.WeakHashMap;

import owg.competent.SamplerState;
import owg.competent.machines.CADestination;
import owg.util.math.Vec3D;

public class AudioSpace3D {
  public CADestination defaultDestination;
  
  /** samples per second */
  public double sps;
  /** time per sample */
  public double timestep;
  /** distance travelled by sound per sample */
  public double speedOfSound;
  public double defaultReferenceDistance;
  
  public Vec3D cameraPosition = Vec3D.ZERO;
  public Vec3D cameraRight = Vec3D.X;
  public Vec3D cameraSpeed = Vec3D.ZERO;
  
  /**
   * Used as a weak set: activate always stores null values, and samplers no longer reachable
   * elsewhere drop out on their own.
   */
  protected final WeakHashMap<Sampler3D, Void> activeSamplers = new WeakHashMap<>();
  
  public AudioSpace3D(CADestination defaultDestination, double sps, double oneMeter){
    this.defaultDestination = defaultDestination;
    this.sps = sps;
    this.timestep = 1.0/sps;
    // With oneMeter 1 and 44100 sps this is about 0.0078 units per sample.
    this.speedOfSound = 343.2900085449219*oneMeter / sps;
    this.defaultReferenceDistance = 16 * oneMeter;
  }
  
  public void activate(Sampler3D sampler){
    activeSamplers.put(sampler, null);
  }

  public void updateCamera(Vec3D cameraPosition, Vec3D cameraRight, Vec3D cameraSpeed){
    this.cameraPosition = cameraPosition;
    this.cameraRight = cameraRight;
    this.cameraSpeed = cameraSpeed;
    updateCamera();
  }
  
  public void updateCamera(){
    for(Iterator<Sampler3D> it = activeSamplers.keySet().iterator(); it.hasNext(); ){
      Sampler3D s = it.next();
      SamplerState st;
      // The state is fetched only for samplers that are not deleted, and removal goes through the
      // iterator so the set can shrink during the walk.
      if( s.isDeleted() || (st = s.getState()) == SamplerState.STOPPED ){
        it.remove();
        continue;
      }
      if( st == SamplerState.PLAYING ){
        // we only need to update playing ones.  (we should force an update when a sampler starts, but not here)
        s.update(timestep);
      }
    }
  }
}
