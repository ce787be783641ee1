/*
 * Immutable width, height and depth of a texture level, with 1 filling any dimension that is left
 * out. Tex uses it for level 0 and to derive mipmap counts.
 */
package owg.gl.texture;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

import owg.util.math.MinMax;

public class TexSize {

    public static TexSize get(BufferedImage img) {
        return new TexSize(img.getWidth(), img.getHeight(), 1);
    }

    public static TexSize get(Dimension size) {
        return new TexSize(size.width, size.height);
    }

    public final int width;
    public final int height;
    public final int depth;

    public TexSize(int width) {
        this(width, 1, 1);
    }

    public TexSize(int width, int height) {
        this(width, height, 1);
    }

    public TexSize(int width, int height, int depth) {
        this.width = width;
        this.height = height;
        this.depth = depth;
    }

    /**
     * Computes the max number of levels for this texture size, down to a level
     * with size 1
     */
    public int getMaxLevels() {
        // Counts how many right shifts take the largest dimension to 0. For example, for 5x3x1 the
        // largest dimension is 5, which goes 5, 2, 1, giving 3 levels; a size whose dimensions are
        // all 0 gives 0.
        int levels = 0;
        for (int dim = MinMax.max(width, height, depth); dim != 0; dim = dim >>> 1) {
            levels++;
        }
        return levels;
    }

}
