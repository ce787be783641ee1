/*
 * Binds a 3x3 float matrix, held in the inherited array m, to one named uniform of a shader
 * program. covers answers true only for the UNIFORM kind with this exact name; apply looks the
 * location up on each call and uploads m untransposed, doing nothing when the program lacks that
 * uniform.
 */
package owg.gl.shaderparam;

import com.jogamp.opengl.GL2GL3;

import owg.gl.shader.ShaderProgram;
import owg.gl.shader.ShaderUniform;
import owg.util.math.Matrix3x3F;

public class Orientation3D extends Matrix3x3F implements ShaderParameter {

    protected final String uniformName;

    public Orientation3D(ShaderUniform uniform) {
        this(uniform.uniformName, Matrix3x3F.newIdentityMatrix3x3F());
    }

    public Orientation3D(String uniformName, float[] transform) {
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
            gl.glUniformMatrix3fv(location, 1, false, m, 0);
        }
    }

    @Override
    public Orientation3D clone() {
        // m.clone() copies the array, so the clone and this object can change independently while
        // keeping the same uniform name.
        return new Orientation3D(uniformName, m.clone());
    }

}
