/*
 * Adds a fixed-depth save and restore stack to Transform2D. All maxDepth slots are allocated up
 * front, and push and pop copy values between the live transform and a slot, so no allocation
 * happens afterwards. Each pop must follow a matching push: pushing past maxDepth or popping an
 * empty stack throws IndexOutOfBoundsException.
 */
package owg.gl.shaderparam;

import jogamp.graph.geom.plane.AffineTransform;

import owg.gl.shader.ShaderUniform;

public class Transform2DStack extends Transform2D {

    protected final AffineTransform[] stack;
    /**
     * Counts saved entries and is also the index of the next free slot.
     */
    protected int stackPtr;

    public Transform2DStack(int maxDepth) {
        this(ShaderUniform.TRANSFORM.uniformName, new AffineTransform(), maxDepth);
    }

    public Transform2DStack(ShaderUniform uniform, int maxDepth) {
        this(uniform.uniformName, new AffineTransform(), maxDepth);
    }

    public Transform2DStack(String uniformName, AffineTransform transform, int maxDepth) {
        super(uniformName, transform);
        stackPtr = 0;
        stack = new AffineTransform[maxDepth];
        for (int i = 0; i < maxDepth; i++) {
            stack[i] = new AffineTransform();
        }
    }

    public void push() {
        if (stackPtr >= stack.length) {
            throw new IndexOutOfBoundsException("Transform stack overflow (maxDepth=" + stack.length + ")");
        }
        this.stack[stackPtr].setTransform(transform);
        stackPtr++;
    }

    public void pop() {
        if (stackPtr <= 0) {
            throw new IndexOutOfBoundsException("Transform stack underflow");
        }
        stackPtr--;
        this.setTransform(stack[stackPtr]);
    }

}
