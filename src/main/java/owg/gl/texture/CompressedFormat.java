package owg.gl.texture;

import com.jogamp.common.util.IntObjectHashMap;

import owg.gl.DataType;

/**
 * Enum that contains values of internal compressed formats.
 */
public enum CompressedFormat implements InternalFormat
{
    // @formatter:off
    COMPRESSED_RED(33317, DataFormat.RED),
    /**
     * Each constant's base format is the uncompressed component order it encodes.
     */
    COMPRESSED_RG(33318, DataFormat.RG),
    COMPRESSED_RGB(34029, DataFormat.RGB),
    COMPRESSED_RGBA(34030, DataFormat.RGBA),
    COMPRESSED_SRGB(35912, DataFormat.RGB),
    COMPRESSED_SRGB_ALPHA(35913, DataFormat.RGBA),
    COMPRESSED_RED_RGTC1(36283, DataFormat.RED),
    COMPRESSED_SIGNED_RED_RGTC1(36284, DataFormat.RED),
    COMPRESSED_RG_RGTC2(36285, DataFormat.RG),
    COMPRESSED_SIGNED_RG_RGTC2(36286, DataFormat.RG),
    COMPRESSED_RGB_S3TC_DXT1_EXT(33776, DataFormat.RGB),
    COMPRESSED_RGBA_S3TC_DXT1_EXT(33777, DataFormat.RGBA),
    COMPRESSED_RGBA_S3TC_DXT3_EXT(33778, DataFormat.RGBA),
    COMPRESSED_RGBA_S3TC_DXT5_EXT(33779, DataFormat.RGBA)
    ;
    // @formatter:on
    
    protected static final IntObjectHashMap compressedFormatMap;
    /**
     * Filled after all constants exist. Enum constructors run before this block, so they cannot
     * use this map and register in InternalFormat.Map instead.
     */
    static
    {
        compressedFormatMap = new IntObjectHashMap();
        
        for(CompressedFormat format : values())
            compressedFormatMap.put(format.value, format);
    }
    
    /**
     * Finds a {@link CompressedFormat} with the input {@code glCompressedFormat}.
     * 
     * @param glCompressedFormat -- The input {@link GL} compressed format.
     * @return The corresponding {@link CompressedFormat}.
     * @throws IllegalArgumentException If the input {@link GL} compressed format does not have a corresponding
     *             {@link CompressedFormat}.
     */
    public static CompressedFormat compressedFormatOf(int glCompressedFormat) throws IllegalArgumentException
    {
        // A missing key yields null, which is turned into an exception below.
        CompressedFormat result = (CompressedFormat) compressedFormatMap.get(glCompressedFormat);
        
        // The message gives the value in both decimal and hex.
        if(result == null) throw new IllegalArgumentException("Unrecognized compressed format enum: " + glCompressedFormat + " ("
                + Integer.toHexString(glCompressedFormat) + ")");
        
        return result;
    }
    
    /**
     * The {@link GL} enum integer value (an internal compressed format).
     */
    public final int value;
    
    /**
     * The base {@link DataFormat} component ordering.
     */
    public final DataFormat baseFormat;
    
    private CompressedFormat(int value, DataFormat baseFormat)
    {
        this.value = value;
        this.baseFormat = baseFormat;
        
        // Makes the constant reachable through InternalFormat.of. Values must be unique across
        // CompressedFormat, DataFormat and SizedFormat, or the enum initialized later overwrites
        // the entry.
        InternalFormat.Map.put(value, this);
    }
    
    @Override
    public int value()
    {
        return value;
    }
    
    @Override
    public DataFormat baseFormat()
    {
        return baseFormat;
    }
    
    @Override
    public DataType closestType()
    {
        // The same for every compressed format, as the interface documents.
        return DataType.UNSIGNED_BYTE;
    }
}
