/*
 * Maps GL primitive mode codes to constants and back. Ordinals differ from codes (LINE_STRIP is
 * ordinal 2 but code 3), so GL calls must use value; of throws IllegalArgumentException on unknown
 * codes.
 */
package owg.gl;

import com.jogamp.common.util.IntObjectHashMap;

public enum PrimitiveType {
	POINTS(0),
	LINES(1),
	LINE_STRIP(3),
	LINE_LOOP(2),
	TRIANGLES(4),
	TRIANGLE_STRIP(5),
	TRIANGLE_FAN(6);

	public final int value;

	protected static final IntObjectHashMap map = new IntObjectHashMap();
	static { for(var v: values()) map.put(v.value, v); }
	
	public static PrimitiveType of(int glPrimitiveType) throws IllegalArgumentException {
		PrimitiveType r = (PrimitiveType)map.get(glPrimitiveType);
		if(r == null) throw new IllegalArgumentException("Unrecognized primitive type enum: "+glPrimitiveType+" ("+Integer.toHexString(glPrimitiveType)+")");
		return r;
	}

	private PrimitiveType(int v) {
		value = v;
	}

}
