package owg.gl.fbo;

import static com.jogamp.opengl.GL3.*;

import com.jogamp.opengl.GL2GL3;
import com.jogamp.opengl.GLException;

import owg.gl.ResourceImpl;
import owg.gl.texture.Tex;

/**
 * Owns one framebuffer name, deleted through a dispose task; every call goes through the stored
 * gl, so its context must be current.
 */
public class FramebufferObject extends ResourceImpl {
	public final GL2GL3 gl;
	/**
	 * OpenGL identifier for the Framebuffer Object
	 */
	public final int fbo;

	/**
	 * A null entry becomes 0, the OpenGL name meaning no texture.
	 */
	protected static int[] intArray(Tex[] textures) {
		int[] r = new int[textures.length];
		for (int i = 0; i < r.length; i++) {
			r[i] = textures[i] == null ? 0 : textures[i].texture;
		}
		return r;
	}

	/**
	 * Checks the current framebuffer's completeness.
	 * @param target the target used for the binding
	 * @throws GLException if something is wrong with the current framebuffer
	 */
	public static void checkFramebufferStatus(GL2GL3 gl, int target) throws GLException {
		// Checks whatever framebuffer is currently bound to target, not necessarily this object's.
		int status = gl.glCheckFramebufferStatus(target);
		switch (status) {
		case GL_FRAMEBUFFER_COMPLETE:
			return;
		case GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT:
			throw new GLException("GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT: Deleted, zero-size, or non-renderable texture attachment");
		case GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT:
			throw new GLException("GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT: No texture attachment");
		case GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS:
			throw new GLException("GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS: Different texture sizes");
		case GL_FRAMEBUFFER_UNSUPPORTED:
			throw new GLException("GL_FRAMEBUFFER_UNSUPPORTED: Internal formats of attachments incompatible with driver");
		default:
			// Any other status, such as an incomplete draw or read buffer, ends up here.
			throw new GLException("Unknown framebuffer completeness error : " + status + "(0x" + Integer.toHexString(status) + ")");
		}
	}

	/**
	 * Colour textures go to COLOR0 upward in argument order; a depth-stencil name of 0 or less is
	 * skipped. Resets the binding to 0 after a successful check.
	 */
	public static int genFBO2D(GL2GL3 gl, int depthStencilTexture, int ... colorTextures) throws GLException {
		// create and configure the fbo
		int[] r = new int[1];
		gl.glGenFramebuffers(1, r, 0);
		int framebuffer = r[0];
		gl.glBindFramebuffer(GL_FRAMEBUFFER, framebuffer);
		for (int i = 0; i < colorTextures.length; i++) {
			// Index i maps to GL_COLOR_ATTACHMENT0 + i, so the third texture goes to COLOR2.
			gl.glFramebufferTexture2D(GL_FRAMEBUFFER, i + GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, colorTextures[i], 0);
		}
		if (depthStencilTexture > 0) {
			gl.glFramebufferTexture2D(GL_FRAMEBUFFER, GL_DEPTH_STENCIL_ATTACHMENT, GL_TEXTURE_2D, depthStencilTexture, 0);
		}
		checkFramebufferStatus(gl, GL_FRAMEBUFFER);
		gl.glBindFramebuffer(GL_FRAMEBUFFER, 0);
		return framebuffer;
	}

	/**
	 * Same as above, but with separate depth and stencil textures, each skipped when 0 or less.
	 */
	public static int genFBO2D(GL2GL3 gl, int depthTexture, int stencilTexture, int ... colorTextures) throws GLException {
		// create and configure the fbo
		int[] r = new int[1];
		gl.glGenFramebuffers(1, r, 0);
		int framebuffer = r[0];
		gl.glBindFramebuffer(GL_FRAMEBUFFER, framebuffer);
		for (int i = 0; i < colorTextures.length; i++) {
			gl.glFramebufferTexture2D(GL_FRAMEBUFFER, i + GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, colorTextures[i], 0);
		}
		if (depthTexture > 0) {
			gl.glFramebufferTexture2D(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_TEXTURE_2D, depthTexture, 0);
		}
		if (stencilTexture > 0) {
			gl.glFramebufferTexture2D(GL_FRAMEBUFFER, GL_STENCIL_ATTACHMENT, GL_TEXTURE_2D, stencilTexture, 0);
		}
		checkFramebufferStatus(gl, GL_FRAMEBUFFER);
		gl.glBindFramebuffer(GL_FRAMEBUFFER, 0);
		return framebuffer;
	}

	/**
	 * Wraps an existing framebuffer object, which is deleted on dispose.
	 * 
	 * @param fbo the OpenGL identifier of the framebuffer
	 */
	public FramebufferObject(GL2GL3 gl, int fbo) throws GLException {
		// Takes ownership, so the name is deleted on dispose even though this object did not
		// create it.
		this.gl = gl;
		this.fbo = fbo;

		// delete on dispose
		addDisposeTask(() -> gl.glDeleteFramebuffers(1, new int[] {fbo}, 0));
	}


	/**
	 * Prepares a framebuffer object.
	 * 
	 * @param attachments
	 * @throws GLException if anything is problematic with the framebuffer initialisation
	 */
	public FramebufferObject(GL2GL3 gl, Attachment ... attachments) throws GLException {
		this.gl = gl;

		// create and configure the fbo
		int[] r = new int[1];
		gl.glGenFramebuffers(1, r, 0);
		int framebuffer = r[0];

		// delete on dispose
		addDisposeTask(() -> gl.glDeleteFramebuffers(1, r, 0));

		// With no attachments the framebuffer is generated but never bound, given draw buffers or
		// checked.
		if (attachments.length != 0) {
			gl.glBindFramebuffer(GL_FRAMEBUFFER, framebuffer);

			// register the colour buffers
			int[] drawBuffers = new int[attachments.length];
			// Only colour attachments are counted. DEPTH, COLOR0, COLOR2 gives draw buffers
			// COLOR0, COLOR2 and a count of 2.
			int drawBufferCount = 0;

			for (int i = 0; i < attachments.length; i++) {
				// register as a drawbuffer if relevant
				if (attachments[i].isColorAttachment()) {
					drawBuffers[drawBufferCount++] = attachments[i].attachmentPoint;
				}

				// attach
				attachments[i].attach(gl);
			}
			// set the corresponding draw buffers
			gl.glDrawBuffers(drawBufferCount, drawBuffers, 0);

			// check our effort
			checkFramebufferStatus(gl, GL_FRAMEBUFFER);
			// Resets to the default framebuffer, not to whatever was bound before.
			gl.glBindFramebuffer(GL_FRAMEBUFFER, 0);
		}
		this.fbo = framebuffer;
	}

	/**
	 * Attachment points not in the list keep whatever was attached before.
	 */
	public void setAttachments(Attachment ... attachments) {
		gl.glBindFramebuffer(GL_FRAMEBUFFER, fbo);

		// register the colour buffers
		int[] drawBuffers = new int[attachments.length];
		int drawBufferCount = 0;
		for (int i = 0; i < attachments.length; i++) {
			// register as a drawbuffer if relevant
			if (attachments[i].isColorAttachment()) {
				drawBuffers[drawBufferCount++] = attachments[i].attachmentPoint;
			}

			// attach
			attachments[i].attach(gl);
		}
		// set the corresponding draw buffers
		gl.glDrawBuffers(drawBuffers.length, drawBuffers, 0);

		// check our effort
		checkFramebufferStatus(gl, GL_FRAMEBUFFER);
		gl.glBindFramebuffer(GL_FRAMEBUFFER, 0);
	}

	/**
	 * @param usage the target you want to bind. Note: if the current binding is not a value in GL_READ_FRAMEBUFFER, GL_DRAW_FRAMEBUFFER, and GL_FRAMEBUFFER, then the state of the read and draw framebuffer bindings are undefined.
	 */
	public void bind(FramebufferUsage usage) {
		// DRAW_READ binds this framebuffer for both reading and drawing.
		gl.glBindFramebuffer(usage.value, fbo);
	}

	/**
	 * @param usage the target to reset to the default framebuffer
	 */
	public void unbind(FramebufferUsage usage) {
		// Binds 0 whether or not this framebuffer was the one bound.
		gl.glBindFramebuffer(usage.value, 0);
	}
}
