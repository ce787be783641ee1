/*
 * Binds a 4x4 float matrix, held in the inherited array m, to one named uniform. covers answers
 * true only for UNIFORM with this name, and apply looks the location up on each call and uploads
 * with transpose false, so m has to be stored column-major already.
 */
package owg.gl.shaderparam;

import com.jogamp.opengl.GL2GL3;

import owg.gl.shader.ShaderProgram;
import owg.gl.shader.ShaderUniform;
import owg.util.math.Matrix4x4F;

/**
 * A 4x4 affine, column-major, 3D homogeneous transformation matrix (in OpenGL).
 */
public class Transform3D extends Matrix4x4F implements ShaderParameter {

    protected final String uniformName;

    public Transform3D(ShaderUniform uniform) {
        this(uniform.uniformName, Matrix4x4F.newIdentityMatrix4x4F());
    }

    public Transform3D(String uniformName, float[] transform) {
        super(transform);
        this.uniformName = uniformName;
    }

    @Override
    public boolean covers(Type type, String name) {
        if (type == Type.UNIFORM && name.equals(uniformName)) {
            return true;
        }
        return false;
    }

    @Override
    public void apply(GL2GL3 gl, ShaderProgram shaderProgram, BindingPoints bp) {
        final int location = shaderProgram.getUniformLocation(uniformName);
        if (location > -1) {
            gl.glUniformMatrix4fv(location, 1, false, m, 0);
        }
    }

    @Override
    public Transform3D clone() {
        // Copies the array so the clone and this object change independently; the uniform name
        // stays the same.
        return new Transform3D(uniformName, m.clone());
    }

}
