package owg.gl.fbo;

import static com.jogamp.opengl.GL3.*;

import com.jogamp.common.util.IntObjectHashMap;

/**
 * DRAW_READ sets both the read and the draw binding; READ and DRAW set only one.
 */
public enum FramebufferUsage {
	DRAW_READ(GL_FRAMEBUFFER), READ(GL_READ_FRAMEBUFFER), DRAW(GL_DRAW_FRAMEBUFFER);

	/**
	 * Maps OpenGL enum values to usages.
	 */
	protected static final IntObjectHashMap map = new IntObjectHashMap();
	static {
		for (FramebufferUsage v : values())
			map.put(v.value, v);
	}

	/**
	 * Returns the enum value associated with this int.
	 * @param attachmentType the OpenGL enum
	 * @throws IllegalArgumentException if the enum is not recognized
	 */
	public static FramebufferUsage of(int attachmentType) throws IllegalArgumentException {
		// Takes a framebuffer binding target enum; anything else throws.
		FramebufferUsage r = (FramebufferUsage) map.get(attachmentType);
		if (r == null) {
			throw new IllegalArgumentException("Unrecognized framebuffer usage enum: " + attachmentType + " (" + Integer.toHexString(attachmentType) + ")");
		}
		return r;
	}

	/**
	 * Returns the name of the usage with this OpenGL enum, or the number itself if it is not recognized.
	 */
	public static String toString(int attachmentType) {
		// Never throws, so it can format unknown targets in messages.
		FramebufferUsage r = (FramebufferUsage) map.get(attachmentType);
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
	 * @param value the constant int
	 */
	FramebufferUsage(int value) {
		this.value = value;
	}
}
