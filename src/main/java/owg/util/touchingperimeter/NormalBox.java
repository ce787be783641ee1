package owg.util.touchingperimeter;

/** A placed box as the packer sees it: its bounds, and how much of its right edge is still free. */
class NormalBox {
    int x;
    int y;
    int width;
    int height;
    /** Set once a box placed above reaches past this box's right edge. */
    boolean shadowed = false;
    /** The length of the right edge that no box touches yet. */
    int rightEdgeAvail;

    NormalBox(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.rightEdgeAvail = height;
    }
}
