/*
 * Lists texture binding targets, each paired with a raw GL integer and a proxy flag. It maps a raw
 * integer back to its constant through a hash map that the static initializer fills once. The
 * two-argument constructor marks the proxy entries, and every other constant defaults to false.
 */
package owg.gl.texture;

import com.jogamp.common.util.IntObjectHashMap;

public enum TexTarget {
	TEXTURE_1D(3552),
	TEXTURE_2D(3553),
	TEXTURE_1D_ARRAY(35864),
	TEXTURE_RECTANGLE(34037),
	TEXTURE_2D_ARRAY(35866),
	TEXTURE_3D(32879),
	TEXTURE_CUBE_MAP(34067),
	TEXTURE_CUBE_MAP_ARRAY(36873),
	TEXTURE_2D_MULTISAMPLE(37120),
	TEXTURE_2D_MULTISAMPLE_ARRAY(37122),
	TEXTURE_BUFFER(35882),
	
	TEXTURE_PROXY_1D(32867, true),
	TEXTURE_PROXY_2D(32868, true),
	TEXTURE_PROXY_1D_ARRAY(35865, true),
	TEXTURE_PROXY_RECTANGLE(34039, true),
	TEXTURE_PROXY_2D_ARRAY(35867, true),
	TEXTURE_PROXY_3D(32880, true),
	TEXTURE_PROXY_CUBE_MAP(34075, true),
	TEXTURE_PROXY_CUBE_MAP_ARRAY(36875, true),
	TEXTURE_PROXY_2D_MULTISAMPLE(37121, true),
	TEXTURE_PROXY_2D_MULTISAMPLE_ARRAY(37123, true);
	
	/**
	 * Keys are the value fields, so if two constants shared a value, only the later one would be
	 * reachable through of().
	 */
	protected static final IntObjectHashMap map = new IntObjectHashMap();
	static {
		for (TexTarget v: values())
			map.put(v.value, v);
	}
	/**
	 * Any integer that no constant carries throws IllegalArgumentException, with the value shown
	 * in decimal and hex.
	 */
	public static TexTarget of(int glTextureTarget) throws IllegalArgumentException {
		final TexTarget r = (TexTarget) map.get(glTextureTarget);
		if (r == null)
			throw new IllegalArgumentException(
					"Unrecognized format enum: " + glTextureTarget + " (" + 
					Integer.toHexString(glTextureTarget) + ")");
		else
			return r;
	}
	
	public final int value;
	public final boolean proxy;
	TexTarget(int value) {
		this(value, false);
	}
	
	TexTarget(int value, boolean proxy) {
		this.value = value;
		this.proxy = proxy;
	}
}
