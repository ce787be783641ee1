/*
 * Keeps a fixed-depth stack of saved 4x4 transform matrices: push copies the current 16-float
 * matrix m into the next slot, and pop restores m from the most recently pushed slot, so nested
 * changes can be undone in reverse order.
 */
package owg.gl.shaderparam;

import owg.gl.shader.ShaderUniform;
import owg.util.math.Matrix4x4F;

public class Transform3DStack extends Transform3D
{

	protected int stackPtr = 0;
	protected final float[][] stack;

	public Transform3DStack(final ShaderUniform uniform, final int maxDepth) {
		this(uniform.uniformName, Matrix4x4F.newIdentityMatrix4x4F(), maxDepth);
	}

	public Transform3DStack(final String uniformName, final float[] transform, final int maxDepth) {
		super(uniformName, transform);
		// All maxDepth slots are allocated here, so push only copies into existing arrays and
		// never allocates.
		stack = new float[maxDepth][16];
	}

	public void push() {
		if(stackPtr >= stack.length)
			throw new IndexOutOfBoundsException("Transform stack overflow (maxDepth=" + stack.length + ")");
		System.arraycopy(m, 0, stack[stackPtr], 0, 16);
		stackPtr++;
	}

	public void pop() {
		if(stackPtr <= 0)
			throw new IndexOutOfBoundsException("Transform stack underflow");
		--stackPtr;
		System.arraycopy(stack[stackPtr], 0, m, 0, 16);
	}

}
