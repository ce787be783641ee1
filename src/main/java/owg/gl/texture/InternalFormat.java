package owg.gl.texture;

import com.jogamp.common.util.IntObjectHashMap;

import java.awt.image.BufferedImage;

import owg.gl.DataType;
import owg.util.bufferedimageformats.BufferedImageFormats;

/**
 * Common view over SizedFormat, DataFormat and CompressedFormat. All three register in one shared
 * lookup map.
 */
public interface InternalFormat
{
    /** Persistent glEnum -> InternalFormat map */
    static class Map
    {
        /**
         * This holder's field is initialized on first use, so enum constructors can register here
         * before their own static fields exist.
         */
        protected static final IntObjectHashMap internalFormatMap = new IntObjectHashMap();
        
        public static void put(int key, InternalFormat value)
        {
            internalFormatMap.put(key, value);
        }
        
        /**
         * Holds only statics and is never instantiated.
         */
        private Map()
        {
        }
    }
    
    /**
     * Finds the {@link InternalFormat} with the input {@code glInternalFormat}.
     * 
     * @param glInternalFormat -- The input {@link GL} format.
     * @return The corresponding {@link InternalFormat}.
     * @throws IllegalArgumentException If the input {@link GL} format does not have a corresponding {@link InternalFormat}.
     */
    public static InternalFormat of(int glInternalFormat) throws IllegalArgumentException
    {
        // An entry exists only after its enum class is initialized. A value from an enum not yet
        // loaded is reported as unrecognized.
        InternalFormat result = (InternalFormat) Map.internalFormatMap.get(glInternalFormat);
        
        if(result == null) throw new IllegalArgumentException(
                "Unrecognized internal format: " + glInternalFormat + " (" + Integer.toHexString(glInternalFormat) + ")");
        
        return result;
    }
    
    /**
     * Returns the {@link SizedFormat} that the input {@link BufferedImage} {@code bi} WOULD map to during pixel transfer.
     * 
     * @param bi -- The input {@link BufferedImage}.
     * @return The {@link SizedFormat} to which the input {@link BufferedImage} {@code bi} maps during pixel transfer.
     */
    public static SizedFormat get(BufferedImage bi)
    {
        int type = bi.getType();
        
        // 8-bit types are tested first. 16-bit images map to the normalized 16-bit formats
        // (RGBA16, RGB16, RG16, R16) rather than the unsigned integer ones.
        if(type == BufferedImage.TYPE_4BYTE_ABGR) return SizedFormat.RGBA8;
        else if(type == BufferedImage.TYPE_3BYTE_BGR) return SizedFormat.RGB8;
        else if(BufferedImageFormats.isLA8(bi)) return SizedFormat.RG8;
        else if(type == BufferedImage.TYPE_BYTE_GRAY) return SizedFormat.R8;
        else if(BufferedImageFormats.isRGBA16(bi)) return SizedFormat.RGBA16;
        else if(BufferedImageFormats.isRGB16(bi)) return SizedFormat.RGB16;
        else if(BufferedImageFormats.isLA16(bi)) return SizedFormat.RG16;
        else if(type == BufferedImage.TYPE_USHORT_GRAY) return SizedFormat.R16;
        else throw new RuntimeException("Unsupported image format " + BufferedImageFormats.getBufferedImageTypeString(type));
    }
    
    /**
     * Returns the {@link GL} {@code int} enum value.
     * 
     * @return The {@link GL} {@code int} enum value.
     */
    public int value();
    
    /**
     * Returns the {@link DataFormat} which best generalizes this format.
     * 
     * @return the {@link DataFormat} which best generalizes this format.
     */
    public DataFormat baseFormat();
    
    /**
     * Returns the {@link DataType} which best represents this format.<br>
     * This is used to determine which data type to utilize when sending uncompressed data.<br>
     * <br>
     * For compressed images, this will always return {@link DataType#UNSIGNED_BYTE}.
     * 
     * @return the {@link DataType} which best represents this format.
     */
    public DataType closestType();
}
