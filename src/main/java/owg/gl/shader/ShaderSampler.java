package owg.gl.shader;

import owg.gl.shaderparam.TextureBinding;
import owg.gl.texture.Tex;

/**
 * Samplers shared by the shaders, each with the name it has in shader source code.
 */
public enum ShaderSampler {

    COLOR("colorTex"),
    EMISSION("emissionTex"),
    RGMA("rgmaTex"),
    NORMAL("normalTex"),
    DEPTH("depthTex"),
    SRC("srcTex"),
    NOISE("noiseTex");

    /**
     * The name of this sampler, as it is used in shader source code.
     */
    public final String samplerName;

    /**
     * One binding per constant, built once and shared by every caller: each call to
     * {@link #binding(Tex)} overwrites the texture of the previous one.
     */
    protected final TextureBinding binding;

    private ShaderSampler(String samplerName) {
        this.samplerName = samplerName;
        this.binding = new TextureBinding(samplerName);
    }

    /**
     * @return this sampler's shared binding, set to the texture
     */
    public TextureBinding binding(Tex tex) {
        this.binding.set(tex);
        return this.binding;
    }

    /**
     * @return a new binding of the texture to the named sampler
     */
    public static TextureBinding binding(String samplerName, Tex tex) {
        TextureBinding b = new TextureBinding(samplerName);
        b.set(tex);
        return b;
    }
}
