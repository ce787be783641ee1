/*
 * Lists texture wrap modes with their raw GL integers and converts a raw integer back to a
 * constant through a lookup map built when the class loads.
 */
package owg.gl.texture;

import com.jogamp.common.util.IntObjectHashMap;

public enum Wrap {
	CLAMP_TO_EDGE(33071),
	CLAMP_TO_BORDER(33069),
	MIRRORED_REPEAT(33648),
	REPEAT(10497);
	
	protected static final IntObjectHashMap map = new IntObjectHashMap();
	static {
		for (Wrap v: Wrap.values())
			map.put(v.value, v);
	}
	public static Wrap of(int glTextureWrap) throws IllegalArgumentException {
		final Wrap r = (Wrap) map.get(glTextureWrap);
		if (r == null)
			throw new IllegalArgumentException(
					"Unrecognized minification filter enum: " + glTextureWrap + " (" +
					Integer.toHexString(glTextureWrap) + ")");
		else
			return r;
	}
	
	public final int value;
	Wrap(int value) {
		this.value = value;
	}
}
