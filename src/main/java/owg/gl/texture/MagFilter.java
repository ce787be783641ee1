package owg.gl.texture;

import com.jogamp.common.util.IntObjectHashMap;

/**
 * Enum that contains the {@link GL} magnification filter values.
 */
public enum MagFilter
{
    /**
     * GL enum values, identical to MinFilter's NEAREST and LINEAR.
     */
    NEAREST(9728), LINEAR(9729);
    
    protected static final IntObjectHashMap map;
    static
    {
        map = new IntObjectHashMap();
        
        for(MagFilter filter : values())
            map.put(filter.value, filter);
    }
    
    /**
     * Throws IllegalArgumentException for any value other than the two listed.
     */
    public static MagFilter of(int glMagFilter) throws IllegalArgumentException
    {
        MagFilter result = (MagFilter) map.get(glMagFilter);
        if(result == null) throw new IllegalArgumentException(
                "Unrecognized magnification filter enum: " + glMagFilter + " (" + Integer.toHexString(glMagFilter) + ")");
        return result;
    }
    
    /**
     * The {@link GL} enum integer value (a magnification filter).
     */
    public final int value;
    
    private MagFilter(int value)
    {
        this.value = value;
    }
}
