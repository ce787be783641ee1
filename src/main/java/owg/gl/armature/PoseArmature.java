package owg.gl.armature;

import com.jogamp.opengl.GL2ES3;
import com.jogamp.opengl.GL2GL3;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import owg.gl.BufferUsage;
import owg.gl.UniformBufferObject;
import owg.gl.shaderparam.UniformBufferBinding;
import owg.util.observables.DisposableImpl;

/**
 * Posed skeleton containing a reference to its underlying RestArmature and
 * the bone poses.
 */
public class PoseArmature extends DisposableImpl{

	/**
	 * Shared across threads, so each armature gets a distinct id.
	 */
	protected static AtomicLong ID_COUNTER=new AtomicLong();
	
	public final GL2GL3 gl;
	public final RestArmature data;
	public final String name;
	public final long id;
	
	protected HashMap<String, PoseBone> boneMap;
	protected PoseBone[] bones;
	
	protected final int sizeInBytes;
	protected final FloatBuffer buf;
	protected final UniformBufferObject ubo;
	
	public PoseArmature(GL2GL3 gl, RestArmature content){
		this.gl=gl;
		this.data=content;
		this.name=content.name;
		this.id=ID_COUNTER.getAndIncrement();
		this.boneMap=new HashMap<>();
		this.bones=new PoseBone[content.getBoneCount()];
		// 16 floats of 4 bytes per 4x4 matrix; 20 bones need 1280 bytes. getBoneCount reads
		// bones.length, so the array must be allocated first.
		this.sizeInBytes=getBoneCount()*16*4;
		// Direct native-order memory lets the same buffer be handed to GL for upload.
		this.buf=ByteBuffer.allocateDirect(sizeInBytes).order(ByteOrder.nativeOrder()).asFloatBuffer();
		this.ubo=new UniformBufferObject(gl, sizeInBytes, null, BufferUsage.DYNAMIC_DRAW);
		// The uniform buffer is disposed together with this armature.
		bindDisposal(ubo);
		
		for(int i=0;i<bones.length;i++){
			PoseBone bone=new PoseBone(this, content.getBone(i));
			bones[i]=bone;
			// Bones with the same name overwrite each other in the map, but every bone stays
			// reachable by index.
			boneMap.put(bone.name, bone);
		}
	}
	
	/**
	 * Computes the bone position for the given frame
	 * @param frame The frame index
	 * @param mirror Whether to mirror the pose
	 */
	public void computeFrame(int frame, boolean mirror) {
		if(frame<0 || frame>=data.getFrameCount()) {
			throw new IndexOutOfBoundsException("Frame index out of bounds: "+frame+" (0-"+data.getFrameCount()+")");
		}
		for(int i=0;i<bones.length;i++) {
			bones[i].compute(frame, mirror);
		}
	}

	/**
	 * Interpolates the bone position between two adjacent frames.
	 * If the fraction is 0, it'll just compute frame.
	 * @param frame The frame preceding the given time. Floor is used to round off if fractional.
	 * @param mirror Whether to mirror poses
	 */
	public void computeFrame(double frame, boolean mirror) {
		// The fraction lies in [0,1): frame 3.25 blends frames 3 and 4 with weight 0.25. A
		// fractional frame past the last index throws, because frame+1 must exist.
		double fFrameA=Math.floor(frame);
		double fraction=frame-fFrameA;
		if(fraction==0) {
			computeFrame((int)fFrameA, mirror);
		}else {
			computeFrame((int)fFrameA, mirror, (int)fFrameA+1, mirror, fraction);
		}
	}

	/**
	 * Interpolates the bone position between two adjacent frames
	 * @param frameA The first frame
	 * @param mirrorA True if frame A should be mirrored
	 * @param frameB The second frame
	 * @param mirrorB True if frame B should be mirrored
	 * @param interpolation Interpolation weight between the two frames
	 */
	public void computeFrame(int frameA, boolean mirrorA, int frameB, boolean mirrorB, double interpolation) {
		if(frameA<0 || frameA>=data.getFrameCount()) {
			throw new IndexOutOfBoundsException("Frame index A out of bounds: "+frameA+" (0-"+data.getFrameCount()+")");
		}
		if(frameB<0 || frameB>=data.getFrameCount()) {
			throw new IndexOutOfBoundsException("Frame index B out of bounds: "+frameB+" (0-"+data.getFrameCount()+")");
		}
		for(int i=0;i<bones.length;i++) {
			bones[i].compute(frameA, mirrorA, frameB, mirrorB, interpolation);
		}
	}
	
	/**
	 * @return The bones as a buffer of 4x4 matrices.
	 */
	public FloatBuffer getBonesAsMatrices(){
		// toMatrix advances the position, so the buffer is rewound before writing and again before
		// it is returned for reading.
		buf.rewind();
		for(int i=0;i<bones.length;i++){
			bones[i].toMatrix(buf);
		}
		buf.rewind();
		return buf;
	}
	
	/**
	 * @return The uniform buffer, updated with the current bone data.
	 */
	public UniformBufferObject getUniformBuffer(){
		gl.glBindBuffer(GL2ES3.GL_UNIFORM_BUFFER, ubo.handle);
		// The whole bone buffer is uploaded on every call, including each call to binding().
		gl.glBufferSubData(GL2ES3.GL_UNIFORM_BUFFER, 0, sizeInBytes, getBonesAsMatrices());
		return ubo;
	}
	
	/**
	 * @return A shader binding block for the bone buffer
	 */
	public UniformBufferBinding binding(){
		// The shader's uniform block must be named "armatureBones" to receive this buffer.
		return new UniformBufferBinding("armatureBones", getUniformBuffer());
	}
	
	/**
	 * Resets the pose to the rest pose
	 */
	public void restoreRestPose() {
		for(int i=0;i<bones.length;i++) {
			bones[i].restoreRestPose();
		}
	}
	
	/**
	 * @return The number of bones defined
	 */
	public int getBoneCount(){
		return bones.length;
	}
	
	/**
	 * Gets the bone at the given index
	 * @param index
	 * @return
	 */
	public PoseBone getBone(int index){
		return bones[index];
	}
	
	/**
	 * Gets the transform for the named bone
	 * @param name
	 * @return
	 */
	public PoseBone getBone(String name){
		return boneMap.get(name);
	}
	
	/**
	 * @return The number of frames in this armature's animation.
	 */
	public int getFrameCount() {
		return data.frameCount;
	}
	
	/**
	 * @return The time between the frames of this armature's animation.
	 */
	public float getFrameTime() {
		return data.frameTime;
	}
	
	@Override
	public String toString(){
		return name;
	}
	
	/**
	 * @return A string representation of the skeleton and its hierarchy.
	 */
	public String verboseString(){
		StringBuilder sb=new StringBuilder();
		sb.append(name);
		sb.append('[');
		sb.append(id);
		sb.append(']');
		data.writeChildren(sb);
		return sb.toString();
	}
	
}
