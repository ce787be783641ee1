/*
 * Ties each buffer-access constant to its raw GL integer. A static map filled from values() gives
 * the reverse lookup: of rejects unknown integers, while toString prints them in decimal and hex.
 */
package owg.gl.pbo;

import com.jogamp.common.util.IntObjectHashMap;

public enum BufferAccess {
	
	/** GL_READ_ONLY */
	READ(35000),
	/** GL_WRITE_ONLY */
	WRITE(35001),
	/** GL_READ_WRITE */
	READ_WRITE(35002);
	
	public final int value;
	
	BufferAccess(int value) {
		this.value = value;
	}

	/**
	 * Keyed by each constant's value; raw Object values, hence the casts on lookup.
	 */
	protected final static IntObjectHashMap map;
	static {
		map = new IntObjectHashMap();
		for (BufferAccess v : values()) {
			map.put(v.value, v);
		}
	}
	
	public static BufferAccess of(int pboAccess) throws IllegalArgumentException {
		BufferAccess r = (BufferAccess)map.get(pboAccess);
		if (r == null) {
			// Unknown values are reported with both decimal and hex forms.
			throw new IllegalArgumentException("Unrecognized pbo access enum: " + pboAccess + " (" + Integer.toHexString(pboAccess) + ")");
		}
		return r;
	}
	
	public static String toString(int pboAccess) {
		BufferAccess r = (BufferAccess)map.get(pboAccess);
		if (r == null) {
			// Unknown values yield text rather than an exception.
			return pboAccess + " (0x" + Integer.toHexString(pboAccess) + ")";
		}
		return r.name();
	}
	
}
