package owg.gl.fbo;

import static com.jogamp.opengl.GL3.*;

import com.jogamp.common.util.IntObjectHashMap;

import owg.gl.texture.Tex;

/**
 * An object describing where an object should be attached to a framebuffer.
 *
 */
public enum AttachmentPoint {
	/**
	 * Depth attachment point. See {@link #DEPTH_STENCIL}
	 */
	DEPTH(GL_DEPTH_ATTACHMENT),
	/**
	 * Stencil attachment point. See {@link #DEPTH_STENCIL}
	 */
	STENCIL(GL_STENCIL_ATTACHMENT),
	/**
	 * Combined depth + stencil attachment point.
	 */
	DEPTH_STENCIL(GL_DEPTH_STENCIL_ATTACHMENT),
	/**
	 * Colour buffer 0 attachment point.
	 */
	COLOR0(GL_COLOR_ATTACHMENT0),
	/**
	 * Colour buffer 1 attachment point.
	 */
	COLOR1(GL_COLOR_ATTACHMENT1),
	/**
	 * Colour buffer 2 attachment point.
	 */
	COLOR2(GL_COLOR_ATTACHMENT2),
	/**
	 * Colour buffer 3 attachment point.
	 */
	COLOR3(GL_COLOR_ATTACHMENT3),
	/**
	 * Colour buffer 4 attachment point.
	 */
	COLOR4(GL_COLOR_ATTACHMENT4),
	/**
	 * Colour buffer 5 attachment point.
	 */
	COLOR5(GL_COLOR_ATTACHMENT5),
	/**
	 * Colour buffer 6 attachment point.
	 */
	COLOR6(GL_COLOR_ATTACHMENT6),
	/**
	 * Colour buffer 7 attachment point.
	 */
	COLOR7(GL_COLOR_ATTACHMENT7),
	/**
	 * Colour buffer 8 attachment point.
	 */
	COLOR8(GL_COLOR_ATTACHMENT8),
	/**
	 * Colour buffer 9 attachment point.
	 */
	COLOR9(GL_COLOR_ATTACHMENT9),
	/**
	 * Colour buffer 10 attachment point.
	 */
	COLOR10(GL_COLOR_ATTACHMENT10),
	/**
	 * Colour buffer 11 attachment point.
	 */
	COLOR11(GL_COLOR_ATTACHMENT11),
	/**
	 * Colour buffer 12 attachment point.
	 */
	COLOR12(GL_COLOR_ATTACHMENT12),
	/**
	 * Colour buffer 13 attachment point.
	 */
	COLOR13(GL_COLOR_ATTACHMENT13),
	/**
	 * Colour buffer 14 attachment point.
	 */
	COLOR14(GL_COLOR_ATTACHMENT14),
	/**
	 * Colour buffer 15 attachment point.
	 */
	COLOR15(GL_COLOR_ATTACHMENT15),
	/**
	 * Colour buffer 16 attachment point.
	 */
	COLOR16(GL_COLOR_ATTACHMENT16),
	/**
	 * Colour buffer 17 attachment point.
	 */
	COLOR17(GL_COLOR_ATTACHMENT17),
	/**
	 * Colour buffer 18 attachment point.
	 */
	COLOR18(GL_COLOR_ATTACHMENT18),
	/**
	 * Colour buffer 19 attachment point.
	 */
	COLOR19(GL_COLOR_ATTACHMENT19),
	/**
	 * Colour buffer 20 attachment point.
	 */
	COLOR20(GL_COLOR_ATTACHMENT20),
	/**
	 * Colour buffer 21 attachment point.
	 */
	COLOR21(GL_COLOR_ATTACHMENT21),
	/**
	 * Colour buffer 22 attachment point.
	 */
	COLOR22(GL_COLOR_ATTACHMENT22),
	/**
	 * Colour buffer 23 attachment point.
	 */
	COLOR23(GL_COLOR_ATTACHMENT23),
	/**
	 * Colour buffer 24 attachment point.
	 */
	COLOR24(GL_COLOR_ATTACHMENT24),
	/**
	 * Colour buffer 25 attachment point.
	 */
	COLOR25(GL_COLOR_ATTACHMENT25),
	/**
	 * Colour buffer 26 attachment point.
	 */
	COLOR26(GL_COLOR_ATTACHMENT26),
	/**
	 * Colour buffer 27 attachment point.
	 */
	COLOR27(GL_COLOR_ATTACHMENT27),
	/**
	 * Colour buffer 28 attachment point.
	 */
	COLOR28(GL_COLOR_ATTACHMENT28),
	/**
	 * Colour buffer 29 attachment point.
	 */
	COLOR29(GL_COLOR_ATTACHMENT29),
	/**
	 * Colour buffer 30 attachment point.
	 */
	COLOR30(GL_COLOR_ATTACHMENT30),
	/**
	 * Colour buffer 31 attachment point.
	 */
	COLOR31(GL_COLOR_ATTACHMENT31);

	/**
	 * Maps OpenGL enum values to attachment points.
	 */
	protected static final IntObjectHashMap map = new IntObjectHashMap();
	static {
		// Filled once, after all constants exist, so of() and toString(int) can find every value.
		for (AttachmentPoint v : values())
			map.put(v.value, v);
	}

	/**
	 * Returns the enum value associated with this int.
	 * @param attachmentType the OpenGL enum
	 * @throws IllegalArgumentException if the enum is not recognized
	 */
	public static AttachmentPoint of(int attachmentType) throws IllegalArgumentException {
		// A missing key comes back as null and is turned into an exception below.
		AttachmentPoint r = (AttachmentPoint) map.get(attachmentType);
		if (r == null) {
			throw new IllegalArgumentException("Unrecognized framebuffer attachment type enum: " + attachmentType + " (" + Integer.toHexString(attachmentType) + ")");
		}
		return r;
	}

	/**
	 * Returns the name of the attachment point with this OpenGL enum, or the number itself if it is not recognized.
	 */
	public static String toString(int attachmentType) {
		// Unlike of(), this never throws, so it can be used to format unknown enums in messages.
		AttachmentPoint r = (AttachmentPoint) map.get(attachmentType);
		if (r == null) {
			return attachmentType + " (0x" + Integer.toHexString(attachmentType) + ")";
		}
		return r.name();
	}

	/**
	 * The OpenGL enum.
	 */
	public final int value;

	/**
	 * value is the OpenGL enum passed to the glFramebuffer* calls.
	 */
	AttachmentPoint(int value) {
		this.value = value;
	}
	
	/**
	 * Attaches mip level 0 and layer 0 of the texture; throws IllegalArgumentException if the
	 * texture is disposed.
	 */
	public Attachment attachment(Tex texture) {
		return new Attachment(this, texture);
	}
	/**
	 * level comes before layer, matching the Attachment constructor.
	 */
	public Attachment attachment(Tex texture, int level, int layer) {
		return new Attachment(this, texture, level, layer);
	}
}
