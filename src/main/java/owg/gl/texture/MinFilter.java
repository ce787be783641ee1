/*
 * Maps the GL minification filter enum integers to constants and back. of() looks an integer up in
 * a table built once the constants exist, and it throws IllegalArgumentException for any value not
 * listed.
 */
package owg.gl.texture;

import com.jogamp.common.util.IntObjectHashMap;

/**
 * Enum that contains the {@link GL} minification filter values.
 */
public enum MinFilter
{
    // @formatter:off
    NEAREST(9728),
    LINEAR(9729),
    NEAREST_MIPMAP_NEAREST(9984),
    LINEAR_MIPMAP_NEAREST(9985),
    NEAREST_MIPMAP_LINEAR(9986),
    LINEAR_MIPMAP_LINEAR(9987)
    ;
    // @formatter:on
    
    protected static final IntObjectHashMap map;
    /**
     * The table is filled here and not in the constructor, because an enum constructor cannot read
     * the enum's own static fields.
     */
    static
    {
        map = new IntObjectHashMap();
        
        for(MinFilter filter : values())
            map.put(filter.value, filter);
    }
    
    public static MinFilter of(int glMinFilter) throws IllegalArgumentException
    {
        MinFilter result = (MinFilter) map.get(glMinFilter);
        if(result == null) throw new IllegalArgumentException(
                "Unrecognized minification filter enum: " + glMinFilter + " (" + Integer.toHexString(glMinFilter) + ")");
        return result;
    }
    
    /**
     * The {@link GL} enum integer value (a minification filter).
     */
    public final int value;
    
    private MinFilter(int value)
    {
        this.value = value;
    }
}
