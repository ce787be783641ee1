/*
 * Attaches a uniform buffer to the shader uniform block of the same name. Each time the block is
 * found, it claims the next free binding point from the shared BindingPoints counter.
 */
package owg.gl.shaderparam;

import com.jogamp.opengl.GL2GL3;

import owg.gl.UniformBufferObject;
import owg.gl.shader.ShaderProgram;

public class UniformBufferBinding implements ShaderParameter
{

	public final String name;
	public final int ubo;

	public UniformBufferBinding(final String name, final UniformBufferObject ubo) {
		this(name, ubo.handle);
	}

	public UniformBufferBinding(final String name, final int ubo) {
		this.name = name;
		this.ubo = ubo;
	}

	@Override
	public boolean covers(final Type type, final String name) {
		if(type == Type.UNIFORM_BLOCK ? name.equals(this.name) : false)
			return true;
		return false;
	}

	@Override
	public void apply(final GL2GL3 gl,
					  final ShaderProgram shaderProgram,
					  final BindingPoints bindingPoints)
	{
		final int blockIndex = shaderProgram.getUniformBlockIndex(name);
		// A block index of -1 means the program lacks the block; then nothing is bound and no
		// binding point is consumed.
		if(blockIndex > -1) {
			final int bindingPoint = (bindingPoints.uniformBlockBindingPoint++);
			gl.glBindBufferBase(GL2GL3.GL_UNIFORM_BUFFER, bindingPoint, ubo);
			gl.glUniformBlockBinding(shaderProgram.program, blockIndex, bindingPoint);
		}
	}

}
