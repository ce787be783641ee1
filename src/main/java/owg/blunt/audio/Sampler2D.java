/*
 * Plays a clip on a CASampler positioned in the 2D camera space of an AudioSpace2D. Callers set
 * location, gain and frequency through update, updateNS or the play variants that update first.
 * updatePan turns the location relative to the camera into a channel matrix, and a missing
 * location clears it. delete also notifies dispose listeners.
 */
package owg.blunt.audio;

import java.util.Set;

import owg.competent.CAClip;
import owg.competent.SamplerState;
import owg.competent.machines.CADestination;
import owg.competent.machines.CASampler;
import owg.util.math.Clamp;
import owg.util.math.Vec2D;
import owg.util.observables.Disposable;
import owg.util.observables.DisposeListenerList;

public class Sampler2D extends CASampler implements Disposable {
  
  protected final DisposeListenerList disposeListeners = new DisposeListenerList(this);
  
  public final AudioSpace2D space;
  public final String name;
  
  public final CAClip clip;
  
  protected boolean hasLocation = false;
  protected double x = 0;
  protected double y = 0;
  /**
   * One row per clip channel and two output columns; only the first row's left entry and the last
   * row's right entry are ever written, so a mono clip uses its single row for both sides.
   */
  protected final float[][] panMatrix;

  public Sampler2D(AudioSpace2D space, TaggedClip clip){
    this(space, space.defaultDestination, clip.name, clip.content, clip.tags);
  }

  public Sampler2D(AudioSpace2D space, CADestination destination, String name, CAClip clip, Set<String> tags){
    this(space, destination, name, clip);
    // Only the "loop" tag is read; its presence turns looping on and its absence turns it off.
    setTags(tags);
  }
  
  public Sampler2D(AudioSpace2D space, CADestination destination, String name, CAClip clip){
    super(destination, clip);
    this.space = space;
    this.name = name;
    this.clip = clip;
    panMatrix = new float[clip.getChannelCount()][2];
  }
  
  public void setTags(Set<String> tags){
    setLooping(tags.contains("loop"));
  }
  
  @Override
  public void dispose(){
    delete();
  }
  
  @Override
  public synchronized void delete(){
    super.delete();
    Disposable.super.dispose();
  }
  
  @Override
  public DisposeListenerList disposeListeners(){
    return disposeListeners;
  }
  
  public synchronized void play(Vec2D location, float gain, double frequency){
    update(location, gain, frequency);
    play();
  }
  public synchronized void play(double x, double y, float gain, double frequency){
    update(x, y, gain, frequency);
    play();
  }
  public synchronized void playAndDelete(Vec2D location, float gain, double frequency){
    update(location, gain, frequency);
    playAndDelete();
  }
  public synchronized void playAndDelete(double x, double y, float gain, double frequency){
    update(x, y, gain, frequency);
    playAndDelete();
  }
  
  @Override
  public synchronized void play(){
    space.activate(this);
    super.play();
  }
  
  @Override
  public synchronized void playAt(double position){
    space.activate(this);
    super.playAt(position);
  }
  
  public synchronized void update(Vec2D location, float gain, double frequency){
    if( location != null ){
      update(location.x, location.y, gain, frequency);
    }else{
      updateNS(gain, frequency);
    }
  }
  
  public synchronized void update(double x, double y, float gain, double frequency){
    // While playing, changes get one timestep as their time argument; otherwise 0.
    double ft = getState() == SamplerState.PLAYING ? space.timestep : 0;
    hasLocation = true;
    this.x = x;
    this.y = y;
    updatePan(ft);
    // Gain and frequency are set only when they differ from the current values.
    if( gain != this.gain ){
      setGain(ft, gain);
    }
    if( frequency != this.frequency ){
      setFrequency(ft, frequency);
    }
  }
  
  public synchronized void updateNS(float gain, double frequency){
    double ft = getState() == SamplerState.PLAYING ? space.timestep : 0;
    hasLocation = false;
    updatePan(ft);
    if( gain != this.gain ){
      setGain(ft, gain);
    }
    if( frequency != this.frequency ){
      setFrequency(ft, frequency);
    }
  }
  
  public void updatePan(double ft){
    if( !hasLocation ){
      clearChannelMatrix();
    }else{
      double dx = this.x - space.cameraCenter.x;
      double dy = this.y - space.cameraCenter.y;
      // Example: half-size (10, 5) and a source 15 right of center give pan 1.5 and attn 2-1.5 =
      // 0.5, so left is 0.5*0.25 = 0.125 and right 0.5*1 = 0.5. attn is 1 inside the camera
      // rectangle and reaches 0 at twice its half-size.
      float pan = (float) (dx / space.cameraHalfSize.x);
      float attn = (float) Clamp.clamp(2 - Math.max(
                     Math.abs(dx)/space.cameraHalfSize.x,
                     Math.abs(dy)/space.cameraHalfSize.y), 0.0, 1.0);
      int r = panMatrix.length-1;
      // Each side is at least 0.25 before attenuation, and pan 0 gives 1 on both.
      panMatrix[0][0] = attn * (.25f+.75f*Clamp.clamp(1-pan, 0f, 1f));
      panMatrix[r][1] = attn * (.25f+.75f*Clamp.clamp(1+pan, 0f, 1f));
      setChannelMatrix(ft, panMatrix);
    }
  }
  
  @Override
  public Sampler2D clone(){
    // Copies looping, frequency, gain and any channel matrix with time 0; the location is not
    // copied, so the clone starts without one.
    Sampler2D r = new Sampler2D(space, destination, name, clip);
    r.setLooping(getLooping());
    r.setFrequency(0, getFrequency());
    r.setGain(0, getGain());
    float[][] chm = getChannelMatrix();
    if( chm != null ){
      r.setChannelMatrix(0, chm);
    }
    return r;
  }
}
