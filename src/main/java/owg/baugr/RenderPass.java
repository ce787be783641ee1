package owg.baugr;

/**
 * OpaqueShader.get accepts only MATERIAL and SHADOW_MAP; any other pass makes it throw.
 */
public enum RenderPass {
	/**Geometry is rendered into GBuffer*/
	MATERIAL,
	/**Geometry is rendered into the shadow map.*/
	SHADOW_MAP,
	/**Lights and effects are written to an intermediate image.*/
	EFFECTS,
	/**Transparent geometry is rendered onto the
	 * intermediate image.*/
	TRANSPARENT
}
