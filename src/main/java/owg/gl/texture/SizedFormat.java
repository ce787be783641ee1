/*
 * Lists sized GL internal formats, each with its GL enum integer, the DataFormat used as its pixel
 * layout and the DataType used for uncompressed uploads. Each constant registers itself in the
 * shared InternalFormat.Map when the enum class initializes, so InternalFormat.of can resolve
 * these values only after that has happened. The enum's own table, used by of(), is built in the
 * static block, and unknown values make of() throw IllegalArgumentException.
 */
package owg.gl.texture;

import com.jogamp.common.util.IntObjectHashMap;

import owg.gl.DataType;

/**
 * Enum that contains values of internal formats.
 */
public enum SizedFormat implements InternalFormat
{
    // @formatter:off
    R8(33321, DataFormat.RED, DataType.UNSIGNED_BYTE),
    /**
     * SNORM formats pair with signed types: BYTE for 8-bit and SHORT for 16-bit components.
     */
    R8_SNORM(36756, DataFormat.RED, DataType.BYTE),
    R16(33322, DataFormat.RED, DataType.UNSIGNED_SHORT),
    R16_SNORM(36760, DataFormat.RED, DataType.SHORT),
    RG8(33323, DataFormat.RG, DataType.UNSIGNED_BYTE),
    RG8_SNORM(36757, DataFormat.RG, DataType.BYTE),
    RG16(33324, DataFormat.RG, DataType.UNSIGNED_SHORT),
    RG16_SNORM(36761, DataFormat.RG, DataType.SHORT),
    /**
     * Formats with packed channels use the matching packed type, so each pixel is sent as one
     * unit.
     */
    R3_G3_B2(10768, DataFormat.RGB, DataType.UNSIGNED_BYTE_3_3_2),
    RGB4(32847, DataFormat.RGB, DataType.UNSIGNED_BYTE),
    RGB5(32848, DataFormat.RGB, DataType.UNSIGNED_BYTE),
    RGB565(36194, DataFormat.RGB, DataType.UNSIGNED_SHORT_5_6_5),
    RGB8(32849, DataFormat.RGB, DataType.UNSIGNED_BYTE),
    RGB8_SNORM(36758, DataFormat.RGB, DataType.BYTE),
    /**
     * 10-bit and 12-bit channels do not fit in a byte, so they are sent as UNSIGNED_SHORT. RGB4
     * and RGB5 fit and use UNSIGNED_BYTE.
     */
    RGB10(32850, DataFormat.RGB, DataType.UNSIGNED_SHORT),
    RGB12(32851, DataFormat.RGB, DataType.UNSIGNED_SHORT),
    RGB16(32852, DataFormat.RGB, DataType.UNSIGNED_SHORT),
    RGB16_SNORM(36762, DataFormat.RGB, DataType.SHORT),
    RGBA2(32853, DataFormat.RGBA, DataType.UNSIGNED_BYTE),
    RGBA4(32854, DataFormat.RGBA, DataType.UNSIGNED_SHORT_4_4_4_4),
    RGB5_A1(32855, DataFormat.RGBA, DataType.UNSIGNED_SHORT_5_5_5_1),
    RGBA8(32856, DataFormat.RGBA, DataType.UNSIGNED_BYTE),
    RGBA8_SNORM(36759, DataFormat.RGBA, DataType.BYTE),
    RGB10_A2(32857, DataFormat.RGBA, DataType.UNSIGNED_INT_2_10_10_10_REV),
    /**
     * GL requires integer internal formats to be uploaded with an integer pixel layout, hence
     * RGBA_INTEGER here and the *_INTEGER layouts below.
     */
    RGB10_A2UI(36975, DataFormat.RGBA_INTEGER, DataType.UNSIGNED_INT_2_10_10_10_REV),
    RGBA12(32858, DataFormat.RGBA, DataType.UNSIGNED_SHORT),
    RGBA16(32859, DataFormat.RGBA, DataType.UNSIGNED_SHORT),
    RGBA16_SNORM(36763, DataFormat.RGBA, DataType.SHORT),
    SRGB8(35905, DataFormat.RGB, DataType.UNSIGNED_BYTE),
    SRGB8_ALPHA8(35907, DataFormat.RGBA, DataType.UNSIGNED_BYTE),
    /**
     * Half-float formats are fed FLOAT data just as the 32-bit float formats are, and GL converts
     * the data on upload.
     */
    R16F(33325, DataFormat.RED, DataType.FLOAT),
    RG16F(33327, DataFormat.RG, DataType.FLOAT),
    RGB16F(34843, DataFormat.RGB, DataType.FLOAT),
    RGBA16F(34842, DataFormat.RGBA, DataType.FLOAT),
    R32F(33326, DataFormat.RED, DataType.FLOAT),
    RG32F(33328, DataFormat.RG, DataType.FLOAT),
    RGB32F(34837, DataFormat.RGB, DataType.FLOAT),
    RGBA32F(34836, DataFormat.RGBA, DataType.FLOAT),
    R11F_G11F_B10F(35898, DataFormat.RGB, DataType.UNSIGNED_INT_10F_11F_11F_REV),
    RGB9_E5(35901, DataFormat.RGB, DataType.UNSIGNED_INT_5_9_9_9_REV),
    /**
     * In the integer formats, signedness and width set the type: R8I takes BYTE, R8UI takes
     * UNSIGNED_BYTE, and so on up to INT and UNSIGNED_INT for 32 bits.
     */
    R8I(33329, DataFormat.RED_INTEGER, DataType.BYTE),
    R8UI(33330, DataFormat.RED_INTEGER, DataType.UNSIGNED_BYTE),
    R16I(33331, DataFormat.RED_INTEGER, DataType.SHORT),
    R16UI(33332, DataFormat.RED_INTEGER, DataType.UNSIGNED_SHORT),
    R32I(33333, DataFormat.RED_INTEGER, DataType.INT),
    R32UI(33334, DataFormat.RED_INTEGER, DataType.UNSIGNED_INT),
    RG8I(33335, DataFormat.RG_INTEGER, DataType.BYTE),
    RG8UI(33336, DataFormat.RG_INTEGER, DataType.UNSIGNED_BYTE),
    RG16I(33337, DataFormat.RG_INTEGER, DataType.SHORT),
    RG16UI(33338, DataFormat.RG_INTEGER, DataType.UNSIGNED_SHORT),
    RG32I(33339, DataFormat.RG_INTEGER, DataType.INT),
    RG32UI(33340, DataFormat.RG_INTEGER, DataType.UNSIGNED_INT),
    RGB8I(36239, DataFormat.RGB_INTEGER, DataType.BYTE),
    RGB8UI(36221, DataFormat.RGB_INTEGER, DataType.UNSIGNED_BYTE),
    RGB16I(36233, DataFormat.RGB_INTEGER, DataType.SHORT),
    RGB16UI(36215, DataFormat.RGB_INTEGER, DataType.UNSIGNED_SHORT),
    RGB32I(36227, DataFormat.RGB_INTEGER, DataType.INT),
    RGB32UI(36209, DataFormat.RGB_INTEGER, DataType.UNSIGNED_INT),
    RGBA8I(36238, DataFormat.RGBA_INTEGER, DataType.BYTE),
    RGBA8UI(36220, DataFormat.RGBA_INTEGER, DataType.UNSIGNED_BYTE),
    RGBA16I(36232, DataFormat.RGBA_INTEGER, DataType.SHORT),
    RGBA16UI(36214, DataFormat.RGBA_INTEGER, DataType.UNSIGNED_SHORT),
    RGBA32I(36226, DataFormat.RGBA_INTEGER, DataType.INT),
    RGBA32UI(36208, DataFormat.RGBA_INTEGER, DataType.UNSIGNED_INT),
    /**
     * Depth formats use the DEPTH_COMPONENT layout, and both 24-bit and 32-bit integer depth send
     * UNSIGNED_INT.
     */
    DEPTH_COMPONENT16(33189, DataFormat.DEPTH_COMPONENT, DataType.UNSIGNED_SHORT),
    DEPTH_COMPONENT24(33190, DataFormat.DEPTH_COMPONENT, DataType.UNSIGNED_INT),
    DEPTH_COMPONENT32(33191, DataFormat.DEPTH_COMPONENT, DataType.UNSIGNED_INT),
    DEPTH_COMPONENT32F(36012, DataFormat.DEPTH_COMPONENT, DataType.FLOAT),
    /**
     * Combined depth-stencil formats use the packed depth-stencil types that DEPTH_STENCIL data
     * needs.
     */
    DEPTH24_STENCIL8(35056, DataFormat.DEPTH_STENCIL, DataType.UNSIGNED_INT_24_8),
    DEPTH32F_STENCIL8(36013, DataFormat.DEPTH_STENCIL, DataType.FLOAT_32_UNSIGNED_INT_24_8_REV)
    ;
    // @formatter:on
    
    protected static final IntObjectHashMap map;
    /**
     * Filled after construction because an enum constructor cannot touch the enum's non-constant
     * static fields, and map is still null while the constants are being built.
     */
    static
    {
        map = new IntObjectHashMap();
        
        for(SizedFormat format : values())
            map.put(format.value, format);
    }
    
    /**
     * Searches only this enum's table, so a DataFormat or CompressedFormat value throws here even
     * though InternalFormat.of accepts it.
     */
    public static SizedFormat of(int glSizedFormat) throws IllegalArgumentException
    {
        SizedFormat result = (SizedFormat) map.get(glSizedFormat);
        
        if(result == null) throw new IllegalArgumentException(
                "Unrecognized sized format enum: " + glSizedFormat + " (" + Integer.toHexString(glSizedFormat) + ")");
        
        return result;
    }
    
    /**
     * The {@link GL} enum integer value (an internal format).
     */
    public final int value;
    
    /**
     * The base {@link DataFormat} component ordering.
     */
    public final DataFormat baseFormat;
    
    /**
     * The closest {@link DataType} that best represents this format.<br>
     * This is used to determine which data type to utilize when sending uncompressed data.
     */
    public final DataType closestType;
    
    private SizedFormat(int value, DataFormat baseFormat, DataType closestType)
    {
        this.value = value;
        this.baseFormat = baseFormat;
        this.closestType = closestType;
        
        // Registering in the shared map lets InternalFormat.of return this constant for its value.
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
        return closestType;
    }
}
