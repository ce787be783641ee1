package owg.baugr;

import java.io.File;

import owg.gl.texture.TexSize;

/**
 * Settings of a Baugr renderer and its shaders. The two headers carry the sizes that the GLSL
 * uniform blocks need to match the byte layouts Baugr writes.
 */
public class BaugrConf {
	
	/**How fog density turns into fog cover along a view ray.*/
	public enum FogType {
		/**Visibility is 1/(1+d), d being the fog density integrated along the ray.*/
		INVERSE_PROPORTIONAL
	}
	
	/**The directory the shader files are read from.*/
	public final File shaderDir;
	/**Width and height of each shadow map layer; depth is the number of layers.*/
	public TexSize shadowMapSize = new TexSize(1024, 1024, 8);
	public boolean leftHanded = false;
	public FogType fogType = FogType.INVERSE_PROPORTIONAL;
	/**Shadow map layers used by one directional light; at least 2.*/
	public int cascadeCount = 4;
	public int maxDirectionalLights = 2, maxPointLights = 8, maxSpotLights = 8;
	public float[] primaryBloomKernel = Gaussian.makeHalfKernel(8), secondaryBloomKernel = Gaussian.makeHalfKernel(8);
	public float primaryBloomStep = 0.004f, secondaryBloomStep = 0.004f;
	public int blurSizeDivision = 4;
	public int maxShadowMapShaderCompilations = 4;
	
	public BaugrConf(File shaderDir) {
		this.shaderDir = shaderDir;
	}
	
	/**@return The defines that size the ShadowMaps and Lights blocks.*/
	public String getVertexHeader() {
		return "#define SHADOW_MAP_DEPTH " + shadowMapSize.depth + "\n" +
			"#define CASCADE_COUNT " + cascadeCount + "\n" +
			"#define MAX_DIRECTIONAL_LIGHTS " + maxDirectionalLights + "\n" +
			"#define MAX_POINT_LIGHTS " + maxPointLights + "\n" +
			"#define MAX_SPOT_LIGHTS " + maxSpotLights;
	}
	
	/**@return The block sizes of {@link #getVertexHeader()} and the fog type.*/
	public String getLightingEquationsHeader() {
		return getVertexHeader() + "\n#define FOG_" + fogType.name();
	}
}
