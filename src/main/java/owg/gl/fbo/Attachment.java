/*
 * Describes one texture binding to a framebuffer attachment point as immutable OpenGL enum values
 * and a texture name, and issues the matching glFramebufferTexture call. Constructors that take a
 * Tex reject disposed textures and default the level and layer to 0. The framebuffer must already
 * be bound to GL_FRAMEBUFFER before attach runs, and attach picks the call variant from the
 * texture target.
 */
package owg.gl.fbo;

import static com.jogamp.opengl.GL3.*;

import com.jogamp.opengl.GL2GL3;
import com.jogamp.opengl.GLException;

import owg.gl.texture.Tex;
import owg.gl.texture.TexTarget;

public class Attachment {
	public final int attachmentPoint, textureTarget, texture, textureLayer, textureLevel;

	/**
	 * Parameters come as level then layer, unlike the field declaration order.
	 */
	public Attachment(int attachmentPoint, int textureTarget, int texture, int textureLevel, int textureLayer) {
		this.attachmentPoint = attachmentPoint;
		this.textureTarget = textureTarget;
		this.texture = texture;
		this.textureLayer = textureLayer;
		this.textureLevel = textureLevel;
	}

	protected static int checkTexture(Tex texture) {
		if (texture.isDisposed()) {
			throw new IllegalArgumentException("Cannot create attachment for disposed texture: " + texture);
		}
		return texture.texture;
	}

	/**
	 * @param textureLevel usually 0
	 * @param textureLayer for cube maps, the face index counted from GL_TEXTURE_CUBE_MAP_POSITIVE_X
	 */
	public Attachment(AttachmentPoint attachmentPoint, Tex texture, int textureLevel, int textureLayer) {
		// checkTexture runs inside the delegating call, so a disposed texture throws before any
		// field is assigned.
		this(attachmentPoint.value, texture.target, checkTexture(texture), textureLevel, textureLayer);
	}

	public Attachment(AttachmentPoint attachmentPoint, Tex texture) {
		this(attachmentPoint, texture, 0, 0);
	}

	public AttachmentPoint getAttachmentPoint() {
		return AttachmentPoint.of(attachmentPoint);
	}

	public TexTarget getTextureTarget() {
		return TexTarget.of(textureTarget);
	}

	/**
	 * Assumes that {@link FramebufferObject#bind bind(FramebufferUsage)} has been called on an appropriate frame buffer. Does not unbind the framebuffer.
	 */
	public void attach(GL2GL3 gl) {
		int fboTarget = GL_FRAMEBUFFER;

		TexTarget texTarget = getTextureTarget();

		switch (texTarget) {
		case TEXTURE_1D:
			gl.glFramebufferTexture1D(fboTarget, attachmentPoint, textureTarget, texture, textureLevel);
			break;
		case TEXTURE_2D:
		case TEXTURE_RECTANGLE:
		case TEXTURE_2D_MULTISAMPLE:
			gl.glFramebufferTexture2D(fboTarget, attachmentPoint, textureTarget, texture, textureLevel);
			break;
		case TEXTURE_1D_ARRAY:
		case TEXTURE_2D_ARRAY:
		case TEXTURE_CUBE_MAP_ARRAY:
		case TEXTURE_2D_MULTISAMPLE_ARRAY:
			// The layered call takes no texture target; textureLayer selects the array slice.
			gl.glFramebufferTextureLayer(fboTarget, attachmentPoint, texture, textureLevel, textureLayer);
			break;
		case TEXTURE_3D:
			// For 3D textures textureLayer is passed as the z offset of the slice.
			gl.glFramebufferTexture3D(fboTarget, attachmentPoint, textureTarget, texture, textureLevel, textureLayer);
			break;
		case TEXTURE_CUBE_MAP:
			// there is no GL_TEXTURE_CUBE_MAP_X, just GL_TEXTURE_CUBE_MAP_POSITIVE_X and GL_TEXTURE_CUBE_MAP_NEGATIVE_X, which are sequential
			gl.glFramebufferTexture2D(fboTarget, attachmentPoint, GL_TEXTURE_CUBE_MAP_POSITIVE_X + textureLayer, texture, textureLevel);
			break;
		default:
			throw new GLException("Invalid texture type for framebuffer object attachment: " + texTarget);
		}
	}

	/**
	 * @return true if the attachment point is in the colour range
	 */
	public boolean isColorAttachment() {
		// Works as a range test because the 32 colour attachment enums are consecutive values.
		return attachmentPoint >= GL_COLOR_ATTACHMENT0 && attachmentPoint <= GL_COLOR_ATTACHMENT31;
	}
}
