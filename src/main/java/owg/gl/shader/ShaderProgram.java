package owg.gl.shader;

import com.jogamp.opengl.GL2GL3;
import com.jogamp.opengl.GLException;

import java.util.Arrays;

import owg.gl.ResourceImpl;

/**
 * A program linked from {@link ShaderFile}s through {@link Shaders#link(GL2GL3, int...)}, so the
 * vertex attribute locations are those of {@link VertexAttribute}. Disposing deletes the program.
 */
public class ShaderProgram extends ResourceImpl {

    public final GL2GL3 gl;
    public final int program;

    public ShaderProgram(GL2GL3 gl, ShaderFile... files) throws GLException {
        super(Arrays.toString(files));
        this.gl = gl;
        int[] shaders = new int[files.length];
        try {
            for (int i = 0; i < files.length; i++) {
                shaders[i] = files[i].compile(gl);
            }
            program = Shaders.link(gl, shaders);
        } finally {
            // The linked program keeps its executable; the shader objects are not needed again.
            // Zero entries (not compiled) are ignored by glDeleteShader.
            for (int shader : shaders) {
                gl.glDeleteShader(shader);
            }
        }
        addDisposeTask(() -> gl.glDeleteProgram(program));
    }

    /**
     * @return the location of the named uniform, or -1 if it is not an active uniform
     */
    public int getUniformLocation(String name) {
        return gl.glGetUniformLocation(program, name);
    }

    /**
     * @return the location of the named vertex attribute, or -1 if it is not active
     */
    public int getAttribLocation(String name) {
        return gl.glGetAttribLocation(program, name);
    }

    /**
     * @return the index of the named uniform block, or -1 (GL_INVALID_INDEX) if it is absent
     */
    public int getUniformBlockIndex(String name) {
        return gl.glGetUniformBlockIndex(program, name);
    }
}
