/*
 * Ties each PBO target constant to its raw GL integer. A static map filled from values() gives the
 * reverse lookup: of rejects unknown integers, while toString prints them in decimal and hex.
 */
package owg.gl.pbo;

import com.jogamp.common.util.IntObjectHashMap;

public enum PBOType {
	
	/** GL_PIXEL_PACK_BUFFER */
	DOWNLOAD(35051),
	/** GL_PIXEL_UNPACK_BUFFER */
	UPLOAD(35052);
	
	public final int value;
	
	PBOType(int value) {
		this.value = value;
	}

	/**
	 * Keyed by each constant's value; raw Object values, hence the casts on lookup.
	 */
	protected final static IntObjectHashMap map;
	static {
		map = new IntObjectHashMap();
		for (PBOType v : values()) {
			map.put(v.value, v);
		}
	}
	
	public static PBOType of(int pboType) throws IllegalArgumentException {
		PBOType r = (PBOType)map.get(pboType);
		if (r == null) {
			throw new IllegalArgumentException("Unrecognized pbo type enum: " + pboType + " (" + Integer.toHexString(pboType) + ")");
		}
		return r;
	}
	
	public static String toString(int pboType) {
		PBOType r = (PBOType)map.get(pboType);
		if (r == null) {
			// Unknown values yield text rather than an exception.
			return pboType + " (0x" + Integer.toHexString(pboType) + ")";
		}
		return r.name();
	}
	
}
