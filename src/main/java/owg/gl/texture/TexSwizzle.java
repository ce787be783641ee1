/*
 * Holds a four-entry mask that Tex.setSwizzle writes to GL_TEXTURE_SWIZZLE_RGBA. Each entry names
 * which source channel, or the constant zero or one, a shader sees in that output channel. The
 * presets let one- and two-channel textures read as gray, gray with alpha, or alpha only.
 * getSwizzle picks a preset from a BufferedImage's pixel layout.
 */
package owg.gl.texture;

import com.jogamp.opengl.GL2GL3;

import java.awt.image.BufferedImage;

import owg.util.bufferedimageformats.BufferedImageFormats;

public class TexSwizzle {

    public static enum SMC {
        RED(GL2GL3.GL_RED),
        GREEN(GL2GL3.GL_GREEN),
        BLUE(GL2GL3.GL_BLUE),
        ALPHA(GL2GL3.GL_ALPHA),
        ZERO(GL2GL3.GL_ZERO),
        ONE(GL2GL3.GL_ONE);

        public final int value;

        private SMC(int value) {
            this.value = value;
        }
    }

    public static final TexSwizzle DEFAULT = new TexSwizzle(SMC.RED, SMC.GREEN, SMC.BLUE, SMC.ALPHA);
    /**
     * LUMINANCE copies red into RGB and fixes alpha at one. LUMINANCE_ALPHA takes alpha from
     * green, the second channel of a two-channel texture.
     */
    public static final TexSwizzle LUMINANCE = new TexSwizzle(SMC.RED, SMC.RED, SMC.RED, SMC.ONE);
    public static final TexSwizzle ALPHA = new TexSwizzle(SMC.ONE, SMC.ONE, SMC.ONE, SMC.RED);
    public static final TexSwizzle LUMINANCE_ALPHA = new TexSwizzle(SMC.RED, SMC.RED, SMC.RED, SMC.GREEN);
    public static final TexSwizzle INTENSITY = new TexSwizzle(SMC.RED, SMC.RED, SMC.RED, SMC.RED);

    /**
     * RGBA and RGB images (8- or 16-bit) keep DEFAULT, gray-with-alpha images get LUMINANCE_ALPHA,
     * and plain gray images get LUMINANCE. Any other layout throws.
     */
    public static TexSwizzle getSwizzle(BufferedImage bi) {
        int t = bi.getType();
        if (t == BufferedImage.TYPE_4BYTE_ABGR || BufferedImageFormats.isRGBA16(bi)) {
            return DEFAULT;
        } else if (t == BufferedImage.TYPE_3BYTE_BGR || BufferedImageFormats.isRGB16(bi)) {
            return DEFAULT;
        } else if (BufferedImageFormats.isLA8(bi) || BufferedImageFormats.isLA16(bi)) {
            return LUMINANCE_ALPHA;
        } else if (t == BufferedImage.TYPE_BYTE_GRAY || t == BufferedImage.TYPE_USHORT_GRAY) {
            return LUMINANCE;
        } else {

            throw new RuntimeException("Unsupported image format " + BufferedImageFormats.getBufferedImageTypeString(t));
        }

    }

    /**
     * An array of 4 swizzle mask components
     */
    public final int[] swizzleMask;

    public TexSwizzle(SMC r, SMC g, SMC b, SMC a) {
        this(r.value, g.value, b.value, a.value);
    }

    /**
     * Entry order is red, green, blue, alpha output, the order GL_TEXTURE_SWIZZLE_RGBA expects.
     */
    public TexSwizzle(int r, int g, int b, int a) {
        this.swizzleMask = new int[]{r, g, b, a};
    }

}
