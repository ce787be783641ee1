package owg.gl.texture;

import com.jogamp.common.util.IntObjectHashMap;

import java.awt.image.BufferedImage;

import owg.gl.DataType;
import owg.util.bufferedimageformats.BufferedImageFormats;

/**
 * Describes the ordering of components in a pixel image to be sent to {@link GL}.
 */
public enum DataFormat implements InternalFormat
{
    // @formatter:off
    RED(6403, 1),
    /**
     * The second argument is the component count, for example RGBA has 4.
     */
    RED_INTEGER(36244, 1),
    RG(33319, 2),
    RG_INTEGER(33320, 2),
    RGB(6407, 3),
    RGB_INTEGER(36248, 3),
    BGR(32992, 3),
    BGR_INTEGER(36250, 3),
    RGBA(6408, 4),
    RGBA_INTEGER(36249, 4),
    BGRA(32993, 4),
    BGRA_INTEGER(36251, 4),
    DEPTH_COMPONENT(6402, 1),
    DEPTH_STENCIL(34041, 2),
    STENCIL_INDEX(6401, 1)
    ;
    // @formatter:on
    
    protected static final IntObjectHashMap map;
    /**
     * Built after construction for the same reason as in CompressedFormat; constructors register
     * only in InternalFormat.Map.
     */
    static
    {
        map = new IntObjectHashMap();
        
        for(DataFormat format : values())
            map.put(format.value, format);
    }
    
    /**
     * Finds a {@link DataFormat} with the input {@code format}.
     * 
     * @param glFormat -- The input {@link GL} format.
     * @return The corresponding {@link DataFormat}.
     * @throws IllegalArgumentException If the input {@link GL} format does not have a corresponding {@link DataFormat}.
     */
    public static DataFormat of(int glFormat) throws IllegalArgumentException
    {
        DataFormat result = (DataFormat) map.get(glFormat);
        if(result == null) throw new IllegalArgumentException(
                "Unrecognized format enum: " + glFormat + " (" + Integer.toHexString(glFormat) + ")");
        return result;
    }
    
    /**
     * Returns the {@link DataFormat} that the input {@link BufferedImage} {@code bi} would map to during pixel transfer.
     * 
     * @param bi -- The input {@link BufferedImage}.
     * @return The {@link DataFormat} to which the input {@link BufferedImage} {@code bi} maps during pixel transfer.
     */
    public static DataFormat get(BufferedImage bi)
    {
        int type = bi.getType();
        
        // Each else binds to the nearest open if. 4-byte ABGR or 16-bit RGBA gives RGBA; 3-byte
        // BGR or 16-bit RGB gives RGB; 8- or 16-bit luminance-alpha gives RG; 8- or 16-bit gray
        // gives RED. Anything else throws. Luminance-alpha is tested before the gray types.
        if(type != BufferedImage.TYPE_4BYTE_ABGR && !BufferedImageFormats.isRGBA16(bi)) if(type != BufferedImage.TYPE_3BYTE_BGR && !BufferedImageFormats.isRGB16(bi))
            if(BufferedImageFormats.isLA8(bi) || BufferedImageFormats.isLA16(bi)) return RG;
            else if(type == BufferedImage.TYPE_BYTE_GRAY || type == BufferedImage.TYPE_USHORT_GRAY) return RED;
            else throw new RuntimeException("Unsupported image format " + BufferedImageFormats.getBufferedImageTypeString(type));
        else return RGB;
        else return RGBA;
    }
    
    /**
     * The {@link GL} enum integer value (a format).
     */
    public final int value;
    
    /**
     * The component count.
     */
    public final int componentCount;
    
    private DataFormat(int value, int componentCount)
    {
        this.value = value;
        this.componentCount = componentCount;
        
        // Lets unsized formats resolve through InternalFormat.of as well.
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
        // A data format is its own base format.
        return this;
    }
    
    @Override
    public DataType closestType()
    {
        // Returns UNSIGNED_BYTE for every constant, including the integer and depth formats.
        return DataType.UNSIGNED_BYTE;
    }
}
