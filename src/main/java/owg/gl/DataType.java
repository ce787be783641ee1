/*
 * Maps GL data type codes to constants that carry their byte size, and picks the component type
 * for supported BufferedImage layouts. Lookups by code go through a static map; of throws on an
 * unknown code while toString falls back to the number.
 */
package owg.gl;

import com.jogamp.common.util.IntObjectHashMap;

import java.awt.image.BufferedImage;

import owg.util.bufferedimageformats.BufferedImageFormats;

public enum DataType {
	UNSIGNED_BYTE(5121, 1),
	BYTE(5120, 1),
	UNSIGNED_SHORT(5123, 2),
	SHORT(5122, 2),
	UNSIGNED_INT(5125, 4),
	INT(5124, 4),
	FLOAT(5126, 4),
	UNSIGNED_BYTE_3_3_2(0x8032, 1),
	UNSIGNED_BYTE_2_3_3_REV(0x8362, 1),
	UNSIGNED_SHORT_5_6_5(0x8363, 2),
	UNSIGNED_SHORT_5_6_5_REV(0x8364, 2),
	UNSIGNED_SHORT_4_4_4_4(0x8033, 2),
	UNSIGNED_SHORT_4_4_4_4_REV(0x8365, 2),
	UNSIGNED_SHORT_5_5_5_1(0x8034, 2),
	UNSIGNED_SHORT_1_5_5_5_REV(0x8366, 2),
	UNSIGNED_INT_8_8_8_8(0x8035, 4),
	UNSIGNED_INT_8_8_8_8_REV(0x8367, 4),
	UNSIGNED_INT_10_10_10_2(0x8036, 4),
	UNSIGNED_INT_2_10_10_10_REV(0x8368, 4),
	UNSIGNED_INT_5_9_9_9_REV(0x8C3E, 4),
	UNSIGNED_INT_24_8(0x84FA, 4),
	UNSIGNED_INT_10F_11F_11F_REV(0x8C3B, 4),
	FLOAT_32_UNSIGNED_INT_24_8_REV(0x8DAD, 8);

	public final int value;
    /**
     * Bytes per value, or the whole packed word for packed types; DrawCommand multiplies index
     * positions by it, so index 10 of UNSIGNED_SHORT starts at byte 20.
     */
    public final int size;
    
	/**
	 * Filled by the static block below; enum constants are created before it runs, so values() is
	 * complete.
	 */
	protected static final IntObjectHashMap map = new IntObjectHashMap();
	static { for(var b: values()) map.put(b.value, b); }
	
	/**
	 * Get the corresponding DataType for the glType arg.
	 * @param glType The GL value of the DataType value to be retrieved.
	 * @return The DataType corresponding to glType.
	 * @throws IllegalArgumentException If there is no DataType corresponding to glType.
	 */
	public static DataType of(int glType) throws IllegalArgumentException {
		DataType r = (DataType)map.get(glType);
		if(r == null) throw new IllegalArgumentException("Unrecognized data type enum: "+glType+" ("+Integer.toHexString(glType)+")");
		return r;
	}
	
	/**
	 * Never throws: an unknown code such as 12345 yields "12345 (0x3039)".
	 */
	public static String toString(int glType) {
		DataType r = (DataType)map.get(glType);
		if(r == null) return glType + " (0x" + Integer.toHexString(glType) + ")";
		return r.name();
	}

	private DataType(int value, int size) {
		this.value = value;
		this.size = size;
	}
	
	/**
	 * Byte-per-component image types map to UNSIGNED_BYTE and 16-bit ones to UNSIGNED_SHORT; any
	 * other type throws a RuntimeException naming it.
	 */
	public static DataType get(BufferedImage bi) {
		final int t = bi.getType();
		if(t == BufferedImage.TYPE_3BYTE_BGR
		|| t == BufferedImage.TYPE_4BYTE_ABGR
		|| BufferedImageFormats.isLA8(bi)
		|| t == BufferedImage.TYPE_BYTE_GRAY
		) return UNSIGNED_BYTE;

		if(BufferedImageFormats.isRGBA16(bi)
		|| BufferedImageFormats.isRGB16(bi)
		|| BufferedImageFormats.isLA16(bi)
		|| t == BufferedImage.TYPE_USHORT_GRAY
		) return UNSIGNED_SHORT;
		
		throw new RuntimeException("Unsupported image format "+BufferedImageFormats.getBufferedImageTypeString(t));
	}
}
