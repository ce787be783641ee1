package owg.baugr;

import owg.util.math.Vec;

public class DirectionalLight implements Light {
	
	/**The direction the light travels in, in world space.*/
	public final float[/*3*/] lightDirection = Vec.float3(0,0,-1);
	
	public int color = 0xFFFFFFFF; //alpha not used
	
	public float intensity = 1;
	
	/**How far, along the light's direction, the shadow map is pushed away from the light:
	 * constantBias in world units, plus slopeScaledBias times the tangent of the angle between the
	 * surface and the light times the width of the shadow map's view.*/
	public float constantBias = 0.02f;
	public float slopeScaledBias = 0.005f;
	
	/**How far the shadow map's depth range reaches beyond a cascade's frustum slice, away from
	 * (negative) and toward (positive) the light, so that casters outside the slice are kept.*/
	public float negativeZTolerance = 0;
	public float positiveZTolerance = 32;
	
	public final boolean castShadow;
	
	public DirectionalLight(boolean shadow) {
		castShadow = shadow;
	}
	
	@Override
	public boolean castShadow() {
		return castShadow;
	}
}
