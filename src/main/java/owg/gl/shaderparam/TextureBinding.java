/*
 * Binds a texture to the sampler uniform named samplerName. set only records the texture target
 * and handle; apply, when the program has the sampler, takes the next free texture unit from the
 * shared BindingPoints, points the sampler at that unit and binds the texture there.
 */
package owg.gl.shaderparam;

import com.jogamp.opengl.GL2GL3;

import owg.gl.shader.ShaderProgram;
import owg.gl.texture.Tex;

public class TextureBinding implements ShaderParameter {

    public final String samplerName;
    public int target;
    public int texture;

    public TextureBinding(String samplerName) {
        this.samplerName = samplerName;
    }

    @Override
    public boolean covers(Type type, String name) {
        if (type == Type.UNIFORM && name.equals(samplerName)) {
            return true;
        }
        return false;
    }

    public void set(Tex texture) {
        this.set(texture.target, texture.texture);
    }

    public void set(int target, int texture) {
        this.target = target;
        this.texture = texture;
    }

    @Override
    public void apply(GL2GL3 gl, ShaderProgram shaderProgram, BindingPoints bindingPoints) {
        final int location = shaderProgram.getUniformLocation(samplerName);
        if (location > -1) {
            // The post-increment claims this unit for the rest of the pass: with textureUnit at 2
            // the sampler gets unit 2 and the next texture parameter starts from 3.
            int index = bindingPoints.textureUnit++;
            gl.glUniform1i(location, index);
            gl.glActiveTexture(GL2GL3.GL_TEXTURE0 + index);
            gl.glBindTexture(target, texture);
        }
    }

}
