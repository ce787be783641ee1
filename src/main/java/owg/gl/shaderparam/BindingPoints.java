package owg.gl.shaderparam;

/**
 * OpenGL texture units, uniform buffer, etc., which must be reserved in order
 * to pass textures and other resources to the shader program.
 *
 * <p>
 *
 * Implementations of {@link ShaderParameter#apply} which bind or otherwise
 * reserve resources can obtain and <em>increment</em> these fields to determine
 * the next available identifier.
 */
public class BindingPoints {

    /**
     * The lowest available OpenGL texture unit. When binding a texture,
     * {@link GL2ES2#GL_TEXTURE0} should be added to this to form an appropriate
     * OpenGL texture unit identifier.
     */
    public int textureUnit = 0;

    /**
     * The lowest available binding point for a uniform buffer object.
     */
    public int uniformBlockBindingPoint = 0;

    /**
     * Clear any state in this object.
     */
    public void clear() {
        // Call this before applying each group of parameters. Otherwise texture units and block
        // binding points keep counting up from the previous group.
        this.textureUnit = 0;
        this.uniformBlockBindingPoint = 0;
    }

}
