package owg.gl.shader;

import com.jogamp.opengl.GL3;

/**
 * The shader stages, each carrying its GL enum.
 */
public enum ShaderType {
    VERTEX(GL3.GL_VERTEX_SHADER),
    GEOMETRY(GL3.GL_GEOMETRY_SHADER),
    FRAGMENT(GL3.GL_FRAGMENT_SHADER);

    /**
     * The GL enum passed straight to glCreateShader.
     */
    public final int value;

    private ShaderType(int value) {
        this.value = value;
    }
}
