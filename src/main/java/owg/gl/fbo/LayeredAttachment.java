package owg.gl.fbo;

import static com.jogamp.opengl.GL3.*;

import com.jogamp.opengl.GL2GL3;

import owg.gl.texture.Tex;

/**
 * Attaches the whole texture level, with all layers or faces, for layered rendering; the layer is
 * always 0 and unused.
 */
public class LayeredAttachment extends Attachment {
	public LayeredAttachment(AttachmentPoint attachmentPoint, Tex texture, int textureLevel) {
		super(attachmentPoint, texture, textureLevel, 0);
	}

	public LayeredAttachment(AttachmentPoint attachmentPoint, Tex texture) {
		super(attachmentPoint, texture);
	}

	public LayeredAttachment(int attachmentPoint, int textureTarget, int texture, int textureLevel) {
		super(attachmentPoint, textureTarget, texture, textureLevel, 0);
	}

	/**
	 * Assumes that {@link FramebufferObject#bind bind(FramebufferUsage)} has been called on an appropriate frame buffer. Does not unbind the framebuffer.
	 */
	@Override
	public void attach(GL2GL3 gl) {
		// This call takes no texture target or layer, so textureTarget is not used here.
		gl.glFramebufferTextureEXT(GL_FRAMEBUFFER, attachmentPoint, texture, textureLevel);
	}
}
