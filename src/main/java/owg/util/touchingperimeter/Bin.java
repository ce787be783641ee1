package owg.util.touchingperimeter;

import java.util.List;

/**
 * A bin with some {@link PackRect}s in it, created by the {@link TouchingPerimeterBinPacker}.
 * @param <T> The packable rectangle type
 */
public class Bin<T extends PackRect> {

    /**
     * Bin size. An item larger than the packer's bin gets a bin of exactly its own size.
     */
    public int width;
    public int height;
    public List<T> items;

    protected Bin(int width, int height, List<T> items) {
        this.width = width;
        this.height = height;
        this.items = items;
    }

}
