/*
 * Snapshots chosen pieces of GL state when constructed and reapplies them on restore, in the order
 * the bits were given. Each Bit is a static singleton holding its saved values in its own fields,
 * so a later save with the same Bit replaces what an earlier GLState saved, and restore applies
 * the latest save.
 */
package owg.gl;

import com.jogamp.opengl.GL2GL3;

public class GLState {
	public final GL2GL3 gl;
	public final Bit[] bits;
	
	public static interface Bit {
		void save(GL2GL3 gl);
		void load(GL2GL3 gl);
	}
	
	public static final Bit FRAMEBUFFER = new Bit() {
		int[] bindings = new int[2];
		@Override
		public void save(GL2GL3 gl) {
			// Draw and read framebuffer bindings are saved separately, as they can differ.
			gl.glGetIntegerv(GL2GL3.GL_DRAW_FRAMEBUFFER_BINDING, bindings, 0);
			gl.glGetIntegerv(GL2GL3.GL_READ_FRAMEBUFFER_BINDING, bindings, 1);
		}
		
		@Override
		public void load(GL2GL3 gl) {
			gl.glBindFramebuffer(GL2GL3.GL_DRAW_FRAMEBUFFER, bindings[0]);
			gl.glBindFramebuffer(GL2GL3.GL_READ_FRAMEBUFFER, bindings[1]);
		}
	};
	

	public static final Bit VIEWPORT = new Bit() {
		int[] rect = new int[4];
		@Override
		public void save(GL2GL3 gl) {
			gl.glGetIntegerv(GL2GL3.GL_VIEWPORT, rect, 0);
		}
		
		@Override
		public void load(GL2GL3 gl) {
			gl.glViewport(rect[0], rect[1], rect[2], rect[3]);
		}
	};

	public static final Bit SCISSOR = new Bit() {
		int[] rect = new int[4];
		boolean enable;
		@Override
		public void save(GL2GL3 gl) {
			gl.glGetIntegerv(GL2GL3.GL_SCISSOR_BOX, rect, 0);
			enable = gl.glIsEnabled(GL2GL3.GL_SCISSOR_TEST);
		}
		
		@Override
		public void load(GL2GL3 gl) {
			// The box is restored even when the scissor test was off, then the test flag is set as
			// saved.
			gl.glScissor(rect[0], rect[1], rect[2], rect[3]);
			if(enable) gl.glEnable(GL2GL3.GL_SCISSOR_TEST);
			else gl.glDisable(GL2GL3.GL_SCISSOR_TEST);
		}
	};

	public static final Bit BLEND = new Bit() {
		boolean enable;
		int[] equations = new int[6];
		@Override
		public void save(GL2GL3 gl) {
			enable = gl.glIsEnabled(GL2GL3.GL_BLEND);
			// Slots 0 and 1 hold the RGB and alpha equations, slots 2 to 5 the factors in
			// glBlendFuncSeparate argument order.
			gl.glGetIntegerv(gl.GL_BLEND_EQUATION_RGB, equations, 0);
			gl.glGetIntegerv(gl.GL_BLEND_EQUATION_ALPHA, equations, 1);
			gl.glGetIntegerv(gl.GL_BLEND_SRC_RGB, equations, 2);
			gl.glGetIntegerv(gl.GL_BLEND_DST_RGB, equations, 3);
			gl.glGetIntegerv(gl.GL_BLEND_SRC_ALPHA, equations, 4);
			gl.glGetIntegerv(gl.GL_BLEND_DST_ALPHA, equations, 5);
		}
		
		@Override
		public void load(GL2GL3 gl) {
			if(enable) gl.glEnable(GL2GL3.GL_BLEND);
			else gl.glDisable(GL2GL3.GL_BLEND);
			gl.glBlendEquationSeparate(equations[0], equations[1]);
			gl.glBlendFuncSeparate(equations[2], equations[3], equations[4], equations[5]);
		}
	};

	public static final Bit VAO_BINDING = new Bit() {
		int[] vao = new int[1];
		@Override
		public void save(GL2GL3 gl) {
			gl.glGetIntegerv(GL2GL3.GL_VERTEX_ARRAY_BINDING, vao, 0);
		}
		
		@Override
		public void load(GL2GL3 gl) {
			gl.glBindVertexArray(vao[0]);
		}
	};

	public GLState(GL2GL3 gl, Bit... bits) {
		this.gl = gl;
		this.bits = bits;
		for(Bit b: bits) b.save(gl);
	}
	
	/**
	 * Can be called repeatedly; each call reapplies the same saved values.
	 */
	public void restore() {
		for(Bit b: bits) b.load(gl);
	}
}
