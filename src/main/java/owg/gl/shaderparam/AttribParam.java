package owg.gl.shaderparam;

import com.jogamp.opengl.GL2GL3;

import owg.gl.shader.ShaderProgram;

/**
 * A single vertex attribute value, which will be made available in a
 * {@link ShaderProgram shader program}.
 *
 * <p>
 *
 * Each subclass passes its value with one of OpenGL's
 * {@code glVertexAttrib<n>{f}{v}} methods, looking up the attribute location
 * by name in {@link #apply(GL2GL3, ShaderProgram, BindingPoints)}.
 */
public abstract class AttribParam implements ShaderParameter {

    /**
     * The name of this attribute, as it is used in shader source code.
     */
    public final String attributeName;

    public AttribParam(String attributeName) {
        this.attributeName = attributeName;
    }

    @Override
    public boolean covers(Type type, String name) {
        // The name comparison is exact and case-sensitive. Only vertex attributes match, never
        // uniforms of the same name.
        if (type == Type.VERTEX_ATTRIBUTE && name.equals(attributeName)) {
            return true;
        }
        return false;
    }

    /**
     * Pass the current state of this attribute parameter to the specified
     * shader program.
     *
     * @param gl your GL context
     * @param shaderProgram the target shader program
     * @param bindingPoints a {@link BindingPoints#clear() cleared}
     * <tt>BindingPoints</tt> instance. Implementations that bind textures and
     * uniform buffers may increment the appropriate binding point fields to
     * affect parameters that have not yet been applied.
     */
    @Override
    public void apply(GL2GL3 gl, ShaderProgram shaderProgram, BindingPoints bindingPoints) {
        // The location is looked up on every apply. If the attribute is absent (-1), apply does
        // nothing and raises no error, so one parameter can be applied to any program. Binding
        // points are never consumed.
        final int location = shaderProgram.getAttribLocation(attributeName);
        if (location > -1) {
            this.apply(gl, location);
        }
    }

    /**
     * Pass the current state of this attribute parameter to the specified
     * shader program.
     *
     * <p>
     *
     * This method calls one of the {@code glVertexAttrib<n>{f}{v}}, depending
     * on the kind of vertex data represented by this attribute parameter.
     *
     * @param gl your GL context
     * @param location the location of the attribute in the target shader
     * program
     */
    protected abstract void apply(GL2GL3 gl, int location);

    public static interface AttribFunc {

        public void apply(GL2GL3 gl, int location);
    }

    /**
     * One dimensional vertex attribute.
     */
    public static abstract class F1 extends AttribParam {

        public F1(String attributeName) {
            super(attributeName);
        }

    }

    /**
     * One dimensional vertex attribute, set from scalar values.
     */
    public static class F1e extends F1 {

        /**
         * The value persists until the next set or direct field write, and every apply sends the
         * current value.
         */
        public float x;

        public F1e(String attrName) {
            super(attrName);
        }

        @Override
        protected void apply(GL2GL3 gl, int loc) {
            // glVertexAttrib sets a constant value for the location. It is used only while the
            // vertex attribute array for that location is disabled.
            gl.glVertexAttrib1f(loc, this.x);
        }

        public void set(float x) {
            this.x = x;
        }

    }

    /**
     * One dimensional vertex attribute, set from vector values.
     *
     */
    public static class F1v extends F1 {

        /**
         * vec is null until set is called, and it is held by reference, not copied.
         */
        public float[] vec;
        public int off;

        public F1v(String attrName) {
            super(attrName);
        }

        @Override
        protected void apply(GL2GL3 gl, int loc) {
            // Reads the float at vec[off] only. The F2v, F3v and F4v variants read 2, 3 or 4
            // floats starting at off; for example, F3v with off 3 reads vec[3] to vec[5].
            gl.glVertexAttrib1fv(loc, this.vec, this.off);
        }

        public void set(float[] vec, int off) {
            this.vec = vec;
            this.off = off;
        }

    }

    /**
     * Two dimensional vertex attribute.
     */
    public static abstract class F2 extends AttribParam {

        public F2(String attributeName) {
            super(attributeName);
        }

    }

    /**
     * Two dimensional vertex attribute, set from scalar values.
     */
    public static class F2e extends F2 {

        public float x;
        public float y;

        public F2e(String attrName) {
            super(attrName);
        }

        @Override
        protected void apply(GL2GL3 gl, int loc) {
            gl.glVertexAttrib2f(loc, this.x, this.y);
        }

        public void set(float x, float y) {
            this.x = x;
            this.y = y;
        }

    }

    /**
     * Two dimensional vertex attribute, set from vector values.
     */
    public static class F2v extends F2 {

        public float[] vec;
        public int off;

        public F2v(String attrName) {
            super(attrName);
        }

        @Override
        protected void apply(GL2GL3 gl, int loc) {
            gl.glVertexAttrib2fv(loc, this.vec, this.off);
        }

        public void set(float[] vec, int off) {
            this.vec = vec;
            this.off = off;
        }

    }

    /**
     * Three dimensional vertex attribute.
     */
    public static abstract class F3 extends AttribParam {

        public F3(String attributeName) {
            super(attributeName);
        }

    }

    /**
     * Three dimensional vertex attribute, set from scalar values.
     */
    public static class F3e extends F3 {

        public float x;
        public float y;
        public float z;

        public F3e(String attrName) {
            super(attrName);
        }

        @Override
        protected void apply(GL2GL3 gl, int loc) {
            gl.glVertexAttrib3f(loc, this.x, this.y, this.z);
        }

        public void set(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

    }

    /**
     * Three dimensional vertex attribute, set from vector values.
     */
    public static class F3v extends F3 {

        public float[] vec;
        public int off;

        public F3v(String attrName) {
            super(attrName);
        }

        @Override
        protected void apply(GL2GL3 gl, int loc) {
            gl.glVertexAttrib3fv(loc, this.vec, this.off);
        }

        public void set(float[] vec, int off) {
            this.vec = vec;
            this.off = off;
        }

    }

    /**
     * Four dimensional vertex attribute.
     */
    public static abstract class F4 extends AttribParam {

        public F4(String attributeName) {
            super(attributeName);
        }

    }

    /**
     * Four dimensional vertex attribute, set from scalar values.
     */
    public static class F4e extends F4 {

        public float x;
        public float y;
        public float z;
        public float w;

        public F4e(String attrName) {
            super(attrName);
        }

        @Override
        protected void apply(GL2GL3 gl, int loc) {
            gl.glVertexAttrib4f(loc, this.x, this.y, this.z, this.w);
        }

        public void set(float x, float y, float z, float w) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.w = w;
        }

    }

    /**
     * Four dimensional vertex attribute, set from vector values.
     */
    public static class F4v extends F4 {

        public float[] vec;
        public int off;

        public F4v(String attrName) {
            super(attrName);
        }

        @Override
        protected void apply(GL2GL3 gl, int loc) {
            gl.glVertexAttrib4fv(loc, this.vec, this.off);
        }

        public void set(float[] vec, int off) {
            this.vec = vec;
            this.off = off;
        }

    }

}
