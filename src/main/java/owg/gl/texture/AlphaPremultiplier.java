package owg.gl.texture;

/**
 * Simple class to process images with an alpha channel.
 */
public class AlphaPremultiplier
{
    
    /**
     * Multiply the channels of a 8-bit RGBA image by the alpha channel.
     */
    public static void processRGBA8(byte[] pixels, int w, int h)
    {
        // Expects 4 bytes per pixel with alpha last. A length that is not a multiple of 4 fails on
        // the last partial pixel.
        for(int ind = 0; ind < pixels.length; ind += 4)
        {
            // Reads the byte as unsigned, so (byte) -1 becomes 255.
            int alpha = pixels[ind + 3] & 0xFF;
            
            // Integer division truncates: 200 * 128 / 255 = 100. The largest product, 255 * 255,
            // fits an int.
            pixels[ind] = (byte) ((pixels[ind] & 0xFF) * alpha / 255);
            pixels[ind + 1] = (byte) ((pixels[ind + 1] & 0xFF) * alpha / 255);
            pixels[ind + 2] = (byte) ((pixels[ind + 2] & 0xFF) * alpha / 255);
        }
    }
    
    /**
     * Multiply the channels of a 16-bit RGBA image by the alpha channel.
     */
    public static void processRGBA16(short[] pixels, int w, int h)
    {
        for(int ind = 0; ind < pixels.length; ind += 4)
        {
            // Reads the short as unsigned, so (short) -1 becomes 65535.
            long alpha = pixels[ind + 3] & 0xFFFF;
            
            pixels[ind] = (short) ((pixels[ind] & 0xFFFF) * alpha / 65535);
            pixels[ind + 1] = (short) ((pixels[ind + 1] & 0xFFFF) * alpha / 65535);
            pixels[ind + 2] = (short) ((pixels[ind + 2] & 0xFFFF) * alpha / 65535);
        }
    }
    
    /**
     * Multiply the luminance channel of an 8-bit luminance-alpha image by its alpha channel.
     */
    public static void processLA8(byte[] pixels, int w, int h)
    {
        // Two components per pixel, with alpha at the odd index.
        for(int ind = 0; ind < pixels.length; ind += 2)
        {
            int alpha = pixels[ind + 1] & 0xFF;
            pixels[ind] = (byte) ((pixels[ind] & 0xFF) * alpha / 255);
        }
    }
    
    /**
     * Multiply the luminance channel of a 16-bit luminance-alpha image by its alpha channel.
     */
    public static void processLA16(short[] pixels, int w, int h)
    {
        for(int ind = 0; ind < pixels.length; ind += 2)
        {
            long alpha = pixels[ind + 1] & 0xFFFF;
            pixels[ind] = (short) ((pixels[ind] & 0xFFFF) * alpha / 65535);
        }
    }
    
}
