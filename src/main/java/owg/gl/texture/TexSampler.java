/*
 * Immutable set of sampler parameters (min and mag filters, S/T/R wrap modes and a max
 * anisotropy), stored as raw GL enum values. Tex.setSampler reads these fields and applies them to
 * a texture object. It clamps maxAnisotropy to between 1 and the context's supported maximum, so
 * the 0f used by the presets and the shorter constructors becomes 1, which turns anisotropic
 * filtering off.
 */
package owg.gl.texture;

import com.jogamp.opengl.GL;

public class TexSampler {

    /**
     * REPEAT and CLAMP pair linear minification with nearest magnification, unlike the LINEAR_
     * presets, which use linear for both.
     */
    public static final TexSampler REPEAT = new TexSampler(GL.GL_LINEAR, GL.GL_NEAREST, GL.GL_REPEAT, GL.GL_REPEAT, GL.GL_REPEAT, 0f);
    public static final TexSampler CLAMP = new TexSampler(GL.GL_LINEAR, GL.GL_NEAREST, GL.GL_CLAMP_TO_EDGE, GL.GL_CLAMP_TO_EDGE, GL.GL_CLAMP_TO_EDGE, 0f);

    public static final TexSampler NEAREST_REPEAT = new TexSampler(GL.GL_NEAREST, GL.GL_NEAREST, GL.GL_REPEAT, GL.GL_REPEAT, GL.GL_REPEAT, 0f);
    public static final TexSampler NEAREST_CLAMP = new TexSampler(GL.GL_NEAREST, GL.GL_NEAREST, GL.GL_CLAMP_TO_EDGE, GL.GL_CLAMP_TO_EDGE, GL.GL_CLAMP_TO_EDGE, 0f);

    public static final TexSampler LINEAR_REPEAT = new TexSampler(GL.GL_LINEAR, GL.GL_LINEAR, GL.GL_REPEAT, GL.GL_REPEAT, GL.GL_REPEAT, 0f);
    public static final TexSampler LINEAR_CLAMP = new TexSampler(GL.GL_LINEAR, GL.GL_LINEAR, GL.GL_CLAMP_TO_EDGE, GL.GL_CLAMP_TO_EDGE, GL.GL_CLAMP_TO_EDGE, 0f);

    public final int wrapS;
    public final int wrapT;
    public final int wrapR;
    public final int minFilter;
    public final int magFilter;
    public final float maxAnisotropy;

    /**
     * Uses GL_REPEAT as the wrap mode for R.
     */
    public TexSampler(MinFilter minFilter, MagFilter magFilter, Wrap wrapS, Wrap wrapT) {
        // Both shorter enum constructors pass an anisotropy of 0, which Tex.setSampler raises to
        // 1.
        this(minFilter.value, magFilter.value, wrapS.value, wrapT.value, GL.GL_REPEAT, 0);
    }

    public TexSampler(MinFilter minFilter, MagFilter magFilter, Wrap wrapS, Wrap wrapT, Wrap wrapR) {
        this(minFilter.value, magFilter.value, wrapS.value, wrapT.value, wrapR.value, 0);
    }

    public TexSampler(MinFilter minFilter, MagFilter magFilter, Wrap wrapS, Wrap wrapT, Wrap wrapR, float maxAnisotropy) {
        this(minFilter.value, magFilter.value, wrapS.value, wrapT.value, wrapR.value, maxAnisotropy);
    }

    /**
     * Values are stored without any checks, so any int is accepted here; only GL decides whether
     * it is valid when setSampler applies it.
     */
    public TexSampler(int minFilter, int magFilter, int wrapS, int wrapT, int wrapR, float maxAnisotropy) {
        this.minFilter = minFilter;
        this.magFilter = magFilter;
        this.wrapS = wrapS;
        this.wrapT = wrapT;
        this.wrapR = wrapR;
        this.maxAnisotropy = maxAnisotropy;
    }

    /**
     * The getters turn the stored ints back into enum constants through each enum's of lookup.
     */
    public MinFilter getMinFilter() {
        return MinFilter.of(minFilter);
    }

    public MagFilter getMagFilter() {
        return MagFilter.of(magFilter);
    }

    public Wrap getWrapS() {
        return Wrap.of(wrapS);
    }

    public Wrap getWrapT() {
        return Wrap.of(wrapT);
    }

    public Wrap getWrapR() {
        return Wrap.of(wrapR);
    }
}
