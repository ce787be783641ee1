package owg.baugr;

import owg.gl.shader.ShaderProgram;

/**Provides access to the gbuffer and shadow map shader programs.*/
public class OpaqueShader {
	
	//used during the material pass
	protected final ShaderProgram materialShader;
	
	//used during the shadow map pass
	protected final ShadowMapShader shadowMapShader;
	
	public OpaqueShader(ShaderProgram mat, ShadowMapShader sm) {
		materialShader = mat;
		shadowMapShader = sm;
	}
	
	/**Gets the shader program for the renderer's current pass.
	 * Only valid within the
	 * {@link RenderPass#MATERIAL} and {@link RenderPass#SHADOW_MAP}
	 * passes.
	 * @param renderer The calling renderer.
	 * @return The shader program for the renderer's current pass.
	 * @throws IllegalStateException If the renderer is currently in
	 * any of the {@link RenderPass} passes besides {@link RenderPass#MATERIAL}
	 * and {@link RenderPass#SHADOW_MAP}.*/
	public ShaderProgram get(Baugr renderer) throws IllegalStateException {
		// Chooses the program by pass. The shadow map program also depends on the renderer's
		// shadow map count.
		if(renderer.currentPass == RenderPass.MATERIAL) {
			return materialShader;
		} else if(renderer.currentPass == RenderPass.SHADOW_MAP) {
			return shadowMapShader.get(renderer);
		} else {
			// Any other pass, including EFFECTS and TRANSPARENT, is a caller error.
			throw new IllegalStateException("Cannot use " + getClass().getName()
				+ " during render pass: " + renderer.currentPass);
		}
	}
}
