/*
 * Plays a clip on a stereo CASampler placed in an AudioSpace3D. The play and update variants store
 * position, velocity, volume, pitch and reference distance, then call the protected update, which
 * turns them into frequency, gain and a one-row stereo channel matrix relative to the space's
 * camera. A Doppler shift needs both position and velocity, while panning and distance attenuation
 * need only a position. play registers with the space so that camera changes recompute the
 * sampler.
 */
package owg.blunt.audio;

import owg.competent.CAClip;
import owg.competent.CompetentAudio;
import owg.competent.SoundModel;
import owg.competent.machines.CADestination;
import owg.competent.machines.CASampler;
import owg.util.math.Vec;
import owg.util.math.Vec3D;
import owg.util.observables.Disposable;
import owg.util.observables.DisposeListenerList;

public class Sampler3D extends CASampler implements Disposable {
  protected final DisposeListenerList disposeListeners = new DisposeListenerList(this);
  
  public final AudioSpace3D space;
  public final String name;
  
  public final CAClip clip;
  
  protected boolean hasPosition = false;
  protected boolean hasSpeed = false;
  protected double[] position = new double[3];
  protected double[] speed = new double[3];
  /**
   * Scratch vector for the camera-to-source direction, reused on each update.
   */
  protected double[] ls = new double[3];
  protected float volume = 1;
  protected double pitch = 1;
  protected double referenceDistance = 1;

  public Sampler3D(AudioSpace3D space, TaggedClip clip){
    this(space, space.defaultDestination, clip.name, clip.content);
  }

  public Sampler3D(AudioSpace3D space, CADestination destination, String name, CAClip clip){
    super(destination, clip);
    this.clip = clip;
    // update writes a two-column channel matrix, so the sink is expected to be stereo.
    assert getSink().getSoundModel() == SoundModel.STEREO;
    this.space = space;
    this.name = name;
  }
  
  @Override
  public void dispose(){
    delete();
    Disposable.super.dispose();
  }
  
  @Override
  public DisposeListenerList disposeListeners(){
    return disposeListeners;
  }
  
  @Override
  public synchronized void play(){
    // Computes parameters with time 0 so playback starts with them, then registers with the space
    // for camera updates.
    update(0.0);
    super.play();
    space.activate(this);
  }

  public synchronized void play(Vec3D pos, float volume, Vec3D speed, double pitch){
    play(pos, volume, speed, pitch, space.defaultReferenceDistance);
  }

  public synchronized void play(Vec3D pos, float volume, Vec3D speed, double pitch, double referenceDistance){
    // A null position or speed clears its flag but leaves the stored values in place.
    if( hasPosition = (pos != null) ){
      pos.toArray(position, 0);
    }
    
    this.volume = volume;
    
    if( hasSpeed = (speed != null) ){
      speed.toArray(this.speed, 0);
    }
    
    this.pitch = pitch;
    this.referenceDistance = referenceDistance;
    
    play();
  }

  public synchronized void play(double x, double y, double z, float volume, double sx, double sy, double sz, double pitch){
    play(x, y, z, volume, sx, sy, sz, pitch, space.defaultReferenceDistance);
  }

  public synchronized void play(double x, double y, double z, float volume, double sx, double sy, double sz, double pitch, double referenceDistance){
    hasPosition = true;
    position[0] = x;
    position[1] = y;
    position[2] = z;
    
    this.volume = volume;
    
    hasSpeed = true;
    speed[0] = sx;
    speed[1] = sy;
    speed[2] = sz;
    
    this.pitch = pitch;
    this.referenceDistance = referenceDistance;
    
    play();
  }

  public synchronized void update(Vec3D pos, float volume, Vec3D speed, double pitch){
    update(pos, volume, speed, pitch, space.defaultReferenceDistance);
  }

  public synchronized void update(Vec3D pos, float volume, Vec3D speed, double pitch, double referenceDistance){
    if( hasPosition = (pos != null) ){
      pos.toArray(position, 0);
    }
    
    this.volume = volume;
    
    if( hasSpeed = (speed != null) ){
      speed.toArray(this.speed, 0);
    }
    
    this.pitch = pitch;
    this.referenceDistance = referenceDistance;
    
    // Passes one timestep whether or not the sampler is playing.
    update(space.timestep);
  }

  public synchronized void update(double x, double y, double z, float volume, double sx, double sy, double sz, double pitch){
    update(x, y, z, volume, sx, sy, sz, pitch, space.defaultReferenceDistance);
  }

  public synchronized void update(double x, double y, double z, float volume, double sx, double sy, double sz, double pitch, double referenceDistance){
    hasPosition = true;
    position[0] = x;
    position[1] = y;
    position[2] = z;
    
    this.volume = volume;
    
    hasSpeed = true;
    speed[0] = sx;
    speed[1] = sy;
    speed[2] = sz;
    
    this.pitch = pitch;
    this.referenceDistance = referenceDistance;
    
    update(space.timestep);
  }
  
  /**
   * Volume is unchanged within the reference distance and falls with the inverse square beyond it:
   * reference 16 at distance 32 gives 1024/256 = 4, a quarter of the volume.
   */
  public static double getAttenuation(double sqDist, double volume, double referenceDistance){
    double sqRef = referenceDistance*referenceDistance;
    sqDist = Math.max(sqRef, sqDist);
    return volume / (sqDist/sqRef);
  }

  /**
   * Dot product of the unit direction with the camera right vector, scaled by 0.75, so unit inputs
   * give a value in [-0.75, 0.75], positive to the right.
   */
  public static double getPan(double[] listenerToSource, double camRX, double camRY, double camRZ){
    return .75 * (listenerToSource[0]*camRX + listenerToSource[1]*camRY + listenerToSource[2]*camRZ);
  }

  /**
   * Both speeds are the negated components along the camera-to-source direction, each capped just
   * below speedOfSound so the denominator stays positive, and the result is at least 0.0001.
   * Example: speedOfSound 1, a still camera and a source approaching at 0.5 give vls 0.5 and twice
   * clipFrequency.
   */
  public static double getDoppler(double[] listenerToSource, Vec3D cameraSpeed, double speedOfSound, double[] clipSpeed, double clipFrequency){
    double vss = -Vec.dot(listenerToSource, 0, cameraSpeed.x, cameraSpeed.y, cameraSpeed.z);
    double vls = -Vec.dot(listenerToSource, 0, clipSpeed[0], clipSpeed[1], clipSpeed[2]);
    vss = Math.min(vss, speedOfSound-0.0001);
    vls = Math.min(vls, speedOfSound-0.0001);
    return Math.max(0.0001, clipFrequency*(speedOfSound-vss)/(speedOfSound-vls));
  }
  
  protected void update(double timestep){
    // Without a position, volume goes straight to gain and the channel matrix is cleared.
    if( !hasPosition ){
      setFrequency(timestep, pitch);

      // overly simple method
      setGain(timestep, volume);
      // no position, so no panning
      clearChannelMatrix();
      
    }else{
      if( !hasSpeed ){
        setFrequency(timestep, pitch);
      }else{
        // direction from the camera to the source
        Vec.set(ls, 0, position, 0, 3);
        Vec.mad(ls, 0, space.cameraPosition, -1);
        Vec.normalize(ls, 0, 0, 0, 1);
        setFrequency(timestep, getDoppler(ls, space.cameraSpeed, space.speedOfSound, speed, pitch));
      }

      // Recomputed because ls is filled only in the speed branch above, and the length is needed
      // for attenuation.
      Vec.set(ls, 0, position, 0, 3);
      Vec.mad(ls, 0, space.cameraPosition, -1);
      double len = Vec.len(ls, 0, 3);
      // A source at the camera gets a fixed direction instead of being divided by a near-zero
      // length.
      if( Math.abs(len) < 1e-6 ){
        Vec.set(ls, 0, 0, 0, 1);
      }else{
        Vec.multiply(ls, 0, 3, 1/len);
      }
      // Capped at 1 even when volume is larger.
      float vol = Math.min(1, (float)getAttenuation(len*len, volume, referenceDistance));
      float pan = (float)getPan(ls, space.cameraRight.x, space.cameraRight.y, space.cameraRight.z);
      
      validateChannelMatrix(2);
      channelMatrixCount = 1;
      // Left uses 1-pan and right 1+pan, each capped at 1: pan 0.75 gives left 0.25*vol and right
      // vol, while pan 0 gives vol on both.
      channelMatrix.put(vol*Math.min(1, 1-pan));
      channelMatrix.put(vol*Math.min(1, 1+pan));
      channelMatrix.rewind();
      
      // Gain stays at 1 because the volume is carried in the matrix.
      setGain(timestep, 1);

      // Sends the matrix to the native sampler as 1 row by 2 columns.
      CompetentAudio.CA.setChannelMatrix(handle, timestep, 1, 2, channelMatrix);
    }
  }
  
  @Override
  public Sampler3D clone(){
    // Copies only space, destination, name and clip; position, volume, pitch and looping are not
    // carried over.
    return new Sampler3D(space, destination, name, clip);
  }
}
