package owg.gl.shader;

import owg.gl.shaderparam.UniformParam;

/**
 * Uniforms shared by the shaders, each with the name it has in shader source code.
 */
public enum ShaderUniform {

    /** mat4 projection */
    PROJECTION("projection"),
    /** mat4 modelview */
    MODELVIEW("modelview"),
    /** mat3 normalMatrix */
    NORMAL_MATRIX("normalMatrix"),
    /** mat4 textureMatrix0 */
    TEXTURE_MATRIX0("textureMatrix0"),
    /** vec4 textureOffset0 */
    TEXTURE_OFFSET0("textureOffset0"),
    /** vec4 textureScale0 */
    TEXTURE_SCALE0("textureScale0"),
    /** vec4 emission; differs from the sampler {@link ShaderSampler#EMISSION} */
    EMISSION("emission"),
    /** vec4 rgma; differs from the sampler {@link ShaderSampler#RGMA} */
    RGMA("rgma"),
    /** mat3 transform */
    TRANSFORM("transform");

    /**
     * The name of this uniform, as it is used in shader source code.
     */
    public final String uniformName;

    /**
     * One parameter object per constant, built once and shared by every caller: each call to
     * {@link #float4(float, float, float, float)} overwrites the value of the previous one.
     */
    protected final UniformParam.F4e float4;

    private ShaderUniform(String uniformName) {
        this.uniformName = uniformName;
        this.float4 = new UniformParam.F4e(uniformName);
    }

    /**
     * Set four scalar values on this uniform's shared parameter object.
     *
     * @return the uniform parameter object, ready to be applied to a shader program
     */
    public UniformParam.F4e float4(float x, float y, float z, float w) {
        this.float4.set(x, y, z, w);
        return this.float4;
    }
}
