/*
 * Sets plain uniform values on a shader program by name. The base apply looks up the uniform's
 * location and, if it exists, passes it to a subclass that issues one glUniform call; covers tells
 * callers whether a parameter handles a given uniform name. For each float or int type of width 1
 * to 4, one form stores scalar fields and the other stores a count, array and offset and uploads
 * count elements from the array. Values change only through set or the public fields and reach GL
 * on the next apply.
 */
package owg.gl.shaderparam;

import com.jogamp.opengl.GL2GL3;

import owg.gl.shader.ShaderProgram;

public abstract class UniformParam implements ShaderParameter
{

	public final String uniformName;

	public UniformParam(final String name) {
		uniformName = name;
	}

	@Override
	public void apply(final GL2GL3 gl,
					  final ShaderProgram shaderProgram,
					  final BindingPoints bindingPoints)
	{
		// A negative location means the program has no such active uniform; the upload is skipped,
		// so one parameter can be applied to programs that lack it.
		final int location = shaderProgram.getUniformLocation(uniformName);
		if(location > -1)
			apply(gl, location);
	}

	@Override
	public boolean covers(final Type type, final String name) {
		// Only UNIFORM types match, by exact name or with a "[0]" suffix so array uniforms are
		// found too; for example uniformName "lights" covers "lights" and "lights[0]" but not
		// "lights[1]".
		if(type == Type.UNIFORM
		   ? (name.equals(uniformName)
				   || name.equals(uniformName + "[0]"))
		   : false)
			return true;
		return false;
	}

	/**
	 * Receives a location already checked to be non-negative and uploads the stored values there.
	 */
	protected abstract void apply(GL2GL3 gl, int loc);

	/**
	 * Abstract base for one-float uniforms, shared by the scalar and array forms.
	 */
	public static abstract class F1 extends UniformParam
	{
		public F1(final String name) {
			super(name);
		}
	}

	public static class F1e extends F1
	{

		/**
		 * Held until apply; assigning it between applies changes what the next apply uploads.
		 */
		public float x;

		public F1e(final String name) {
			super(name);
		}

		@Override
		protected void apply(final GL2GL3 gl, final int loc) {
			gl.glUniform1f(loc, x);
		}

		public void set(final float x) {
			this.x = x;
		}

	}

	public static class F1v extends F1
	{

		public int count;
		public float[] vec;
		public int off;

		public F1v(final String name) {
			super(name);
		}

		@Override
		protected void apply(final GL2GL3 gl, final int loc) {
			// Uploads count floats starting at vec[off]; for example count 3, off 2 reads vec[2],
			// vec[3] and vec[4].
			gl.glUniform1fv(loc, count, vec, off);
		}

		/**
		 * Keeps the caller's array reference without copying, so edits to that array before apply
		 * are what gets uploaded.
		 */
		public void set(final int count, final float[] vec, final int off) {
			this.count = count;
			this.vec = vec;
			this.off = off;
		}
	}

	public static abstract class F2 extends UniformParam
	{
		public F2(final String name) {
			super(name);
		}
	}

	public static class F2e extends F2
	{

		public float x, y;

		public F2e(final String name) {
			super(name);
		}

		@Override
		protected void apply(final GL2GL3 gl, final int loc) {
			gl.glUniform2f(loc, x, y);
		}

		public void set(final float x, final float y) {
			this.x = x;
			this.y = y;
		}

	}

	public static class F2v extends F2
	{

		public int count;
		public float[] vec;
		public int off;

		public F2v(final String name) {
			super(name);
		}

		@Override
		protected void apply(final GL2GL3 gl, final int loc) {
			// Each element is a two-float vector, so count 2 with off 4 reads vec[4] through
			// vec[7].
			gl.glUniform2fv(loc, count, vec, off);
		}

		public void set(final int count, final float[] vec, final int off) {
			this.count = count;
			this.vec = vec;
			this.off = off;
		}
	}

	public static abstract class F3 extends UniformParam
	{
		public F3(final String name) {
			super(name);
		}
	}

	public static class F3e extends F3
	{

		public float x, y, z;

		public F3e(final String name) {
			super(name);
		}

		@Override
		protected void apply(final GL2GL3 gl, final int loc) {
			gl.glUniform3f(loc, x, y, z);
		}

		public void set(final float x, final float y, final float z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}

	public static class F3v extends F3
	{

		public int count;
		public float[] vec;
		public int off;

		public F3v(final String name) {
			super(name);
		}

		@Override
		protected void apply(final GL2GL3 gl, final int loc) {
			// Reads 3*count floats from off; count 2, off 0 uploads vec[0..5] as two
			// three-component vectors.
			gl.glUniform3fv(loc, count, vec, off);
		}

		public void set(final int count, final float[] vec, final int off) {
			this.count = count;
			this.vec = vec;
			this.off = off;
		}
	}

	public static abstract class F4 extends UniformParam
	{
		public F4(final String name) {
			super(name);
		}
	}

	public static class F4e extends F4
	{

		public float x, y, z, w;

		public F4e(final String name) {
			super(name);
		}

		@Override
		protected void apply(final GL2GL3 gl, final int loc) {
			gl.glUniform4f(loc, x, y, z, w);
		}

		public void set(final float x, final float y, final float z, final float w) {
			this.x = x;
			this.y = y;
			this.z = z;
			this.w = w;
		}

	}

	public static class F4v extends F4
	{

		public int count;
		public float[] vec;
		public int off;

		public F4v(final String name) {
			super(name);
		}

		@Override
		protected void apply(final GL2GL3 gl, final int loc) {
			// vec must hold at least off + 4*count floats, for example 8 floats for count 2 at off
			// 0.
			gl.glUniform4fv(loc, count, vec, off);
		}

		public void set(final int count, final float[] vec, final int off) {
			this.count = count;
			this.vec = vec;
			this.off = off;
		}
	}

	public static abstract class I1 extends UniformParam
	{
		public I1(final String name) {
			super(name);
		}
	}

	public static class I1e extends I1
	{

		public int x;

		public I1e(final String name) {
			super(name);
		}

		@Override
		protected void apply(final GL2GL3 gl, final int loc) {
			// glUniform1i is also the GL call that sets sampler uniforms to a texture unit; x is
			// sent as-is.
			gl.glUniform1i(loc, x);
		}

		public void set(final int x) {
			this.x = x;
		}
	}

	public static class I1v extends I1
	{

		public int count;
		public int[] vec;
		public int off;

		public I1v(final String name) {
			super(name);
		}

		@Override
		protected void apply(final GL2GL3 gl, final int loc) {
			// Same layout as the float array form but with ints: count ints read from vec[off].
			gl.glUniform1iv(loc, count, vec, off);
		}

		public void set(final int count, final int[] vec, final int off) {
			this.count = count;
			this.vec = vec;
			this.off = off;
		}
	}

	public static abstract class I2 extends UniformParam
	{
		public I2(final String name) {
			super(name);
		}
	}

	public static class I2e extends I2
	{

		public int x, y;

		public I2e(final String name) {
			super(name);
		}

		@Override
		protected void apply(final GL2GL3 gl, final int loc) {
			gl.glUniform2i(loc, x, y);
		}

		public void set(final int x, final int y) {
			this.x = x;
			this.y = y;
		}

	}

	public static class I2v extends I2
	{

		public int count;
		public int[] vec;
		public int off;

		public I2v(final String name) {
			super(name);
		}

		@Override
		protected void apply(final GL2GL3 gl, final int loc) {
			// Reads 2*count ints starting at vec[off], each pair forming one two-component integer
			// vector.
			gl.glUniform2iv(loc, count, vec, off);
		}

		public void set(final int count, final int[] vec, final int off) {
			this.count = count;
			this.vec = vec;
			this.off = off;
		}
	}

	public static abstract class I3 extends UniformParam
	{
		public I3(final String name) {
			super(name);
		}
	}

	public static class I3e extends I3
	{

		public int x, y, z;

		public I3e(final String name) {
			super(name);
		}

		@Override
		protected void apply(final GL2GL3 gl, final int loc) {
			gl.glUniform3i(loc, x, y, z);
		}

		public void set(final int x, final int y, final int z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}

	public static class I3v extends I3
	{

		public int count;
		public int[] vec;
		public int off;

		public I3v(final String name) {
			super(name);
		}

		@Override
		protected void apply(final GL2GL3 gl, final int loc) {
			// Needs off + 3*count ints in vec; count 1, off 6 reads vec[6..8].
			gl.glUniform3iv(loc, count, vec, off);
		}

		public void set(final int count, final int[] vec, final int off) {
			this.count = count;
			this.vec = vec;
			this.off = off;
		}
	}

	public static abstract class I4 extends UniformParam
	{
		public I4(final String name) {
			super(name);
		}
	}

	public static class I4e extends I4
	{

		public int x, y, z, w;

		public I4e(final String name) {
			super(name);
		}

		@Override
		protected void apply(final GL2GL3 gl, final int loc) {
			gl.glUniform4i(loc, x, y, z, w);
		}

		public void set(final int x, final int y, final int z, final int w) {
			this.x = x;
			this.y = y;
			this.z = z;
			this.w = w;
		}
	}

	public static class I4v extends I4
	{

		public int count;
		public int[] vec;
		public int off;

		public I4v(final String name) {
			super(name);
		}

		@Override
		protected void apply(final GL2GL3 gl, final int loc) {
			// Reads 4*count ints from off; count 2, off 0 uploads vec[0..7] as two four-component
			// vectors.
			gl.glUniform4iv(loc, count, vec, off);
		}

		/**
		 * Like the other array setters, stores the reference, so the array must still hold the
		 * intended data when apply runs.
		 */
		public void set(final int count, final int[] vec, final int off) {
			this.count = count;
			this.vec = vec;
			this.off = off;
		}
	}
}
