package owg.gl.texture;

/**
 * The position of a sub-image inside a texture, in texels (x, y) and layers or slices (z).
 */
public class TexOffset {

    public static final TexOffset ZERO = new TexOffset(0, 0, 0);

    public final int x;
    public final int y;
    public final int z;

    public TexOffset(int x, int y) {
        this(x, y, 0);
    }

    public TexOffset(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

}
