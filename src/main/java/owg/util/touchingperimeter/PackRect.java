package owg.util.touchingperimeter;

/**
 * A rectangle that can be packed by the {@link TouchingPerimeterBinPacker}
 */
public interface PackRect {

    /**
     * @return the X position of this rectangle
     */
    public int getX();

    /**
     * @return the Y position of this rectangle
     */
    public int getY();

    /**
     * @return the width of this rectangle
     */
    public int getWidth();

    /**
     * @return the height of this rectangle
     */
    public int getHeight();

    /**
     * Assign this rectangle a new position and bin id.
     * This will be called for all rectangles given to {@link TouchingPerimeterBinPacker#pack(java.util.List)}.
     * @param bin the ID of the bin
     * @param x the new X position of this rectangle
     * @param y the new Y position of this rectangle
     */
    public void setLocation(int bin, int x, int y);

}
