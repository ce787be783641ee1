package owg.baugr;

import owg.util.math.Vec;

public class SpotLight implements Light {
	
	/**
	 * 24+4+4+8+4+8+8+4 = 64 bytes, a multiple of 16 for std140 arrays.
	 */
	public static final int STRUCT_SIZE =
			Float.BYTES * 3 * 2 + //position and direction vectors
			Integer.BYTES + //the ABGR color of the light, shines upon lit objects but does not do other lighting
			Float.BYTES + //luminous intensity, the total "brightness" of the light in Candella (lm/sr)
			Float.BYTES * 2 + //zNear and zFar where zNear > 0, this is for depth compression
			Float.BYTES + //1d attenuation factor (A = 1/(f*d^2+1)
			Float.BYTES * 2 + //spotlight angle cosine and angle cosine border
			Float.BYTES * 2 + //bias for shadows
			Float.BYTES; //padding to maintain 16 byte alignment
	
	public final float[/*3*/] lightPosition = Vec.float3(0,0,0);
	/**
	 * Points along negative z by default.
	 */
	public final float[/*3*/] lightDirection = Vec.float3(0,0,-1);
	
	//for GLSL 4 byte alignment, colors must use a uint instead
	public int color = 0xFFFFFFFF; //alpha not used
	
	public float intensity = 1f;
	
	//for shadow depth range
	public float zNear = 1;
	public float zFar = 16;
	
	public float attenuationFactor = 1;
	
	/**
	 * 0.866 is about the cosine of 30 degrees.
	 */
	public float cosAngle = 0.866f;
	public float borderWidth = 0.066f;
	
	public final boolean castShadow;
	
	public float constantBias = 0.02f;
	public float slopeScaledBias = 0.005f;
	
	/**
	 * The shadow flag is fixed for the light's lifetime, since castShadow is final.
	 */
	public SpotLight(boolean shadow) {
		castShadow = shadow;
	}
	
	@Override
	public boolean castShadow() {
		return castShadow;
	}
}
