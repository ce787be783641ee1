/*
 * Contract for shader inputs: covers matches a parameter kind and name, apply uploads the value
 * into a program.
 */
package owg.gl.shaderparam;

import com.jogamp.opengl.GL2GL3;

import owg.gl.shader.ShaderProgram;

public interface ShaderParameter {

    public boolean covers(Type type, String name);

    public void apply(GL2GL3 gl, ShaderProgram shaderProgram, BindingPoints bp);

    public static enum Type {

        VERTEX_ATTRIBUTE,
        UNIFORM,
        UNIFORM_BLOCK;
    }

}
