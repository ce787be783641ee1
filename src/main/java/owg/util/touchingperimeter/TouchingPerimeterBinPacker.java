package owg.util.touchingperimeter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * <p>
 * An implementation of the touching perimeter bin packing algorithm.
 * </p>
 */
public class TouchingPerimeterBinPacker<T extends PackRect> {

    public final int stripWidth;
    public final int maxHeight;
    public final long binArea;


    protected static class NonIncreasingAreaRectangleComparator implements Comparator<PackRect> {
        @Override
        public int compare(PackRect o1, PackRect o2) {
            // Larger area sorts first; ties go to the larger shorter side.
            int i = Integer.compare(o2.getWidth() * o2.getHeight(), o1.getWidth() * o1.getHeight());
            if (i != 0) {return i;}
            return Integer.compare(Math.min(o2.getWidth(), o2.getHeight()), Math.min(o1.getWidth(), o1.getHeight()));
        }
    }


    public TouchingPerimeterBinPacker(int stripWidth, int maxHeight) {
        this.stripWidth = stripWidth;
        this.maxHeight = maxHeight;
        // Computed as a long so large dimensions cannot overflow; 512 by 512 gives 262144.
        this.binArea = (long)stripWidth * maxHeight;
    }


    /**
     * normals holds one entry per box, in the same order. packedArea is the sum of box areas and
     * decides whether phase2 still offers this bin.
     */
    class OpenBin {
        int width;
        int height;
        int index;
        ArrayList<T> boxes = new ArrayList<>(64);
        ArrayList<NormalBox> normals = new ArrayList<>(64);
        long packedArea = 0;

        OpenBin(int index) {
            this.index = index;
            this.width = stripWidth;
            this.height = maxHeight;
        }

        void add(T t, int x, int y) {
            // A later phase2 run over the same boxes calls this again, so the last call decides a
            // box's bin and location.
            t.setLocation(index, x, y);
            boxes.add(t);
            packedArea += (long) t.getWidth() * t.getHeight();

            NormalBox n = new NormalBox(x, y, t.getWidth(), t.getHeight());
            normals.add(n);
        }
    }


    /**
     * Sorts the given list in place by non-increasing area, moves items larger than a bin into bins of their own
     * and packs the remaining items.<br/>
     * @param unpacked the list of rectangles to pack; it is modified by this call
     * @return a list of the items split by bin
     */
    public List<Bin<T>> pack(List<T> unpacked) {
        List<Bin<T>> done = new ArrayList<>();

        // count up number of pixels needed and trim out items larger than the bin itself
        long totalArea = 0;
        // Walk backwards so remove(i) never shifts an index still to be visited.
        for (int i = unpacked.size()-1; i >= 0; i--) {
            T t = unpacked.get(i);
            if (t.getWidth() > stripWidth || t.getHeight() > maxHeight) {
                done.add(new Bin<>(t.getWidth(), t.getHeight(), Collections.singletonList(t)));
                unpacked.remove(i);
            } else {
                totalArea += (long)t.getWidth() * t.getHeight();
            }
        }

        // divide the number of pixels by the number of pixels in a bin to estimate how many bins to open up front
        int lowerBound = (int)((totalArea + (binArea-1)) / binArea) - 1;

        sortByNonIncreasingArea(unpacked);

        // lowerBound is the area bound ceil(totalArea / binArea) minus one. For example, 600000
        // pixels in 262144-pixel bins gives 2 bins opened now; phase2 opens further bins only when
        // a box touches nothing. With no items it is -1 and nothing is opened.
        List<OpenBin> openBins = new ArrayList<>(lowerBound+2);
        for (int i = 0; i < lowerBound; i++) {
            openBins.add(new OpenBin(i));
        }
        phase2(unpacked, openBins);
        if (openBins.isEmpty()) {
            return done;
        }

        // an attempt to fix the case where the last bin gets very little
        OpenBin lastBin = openBins.get(openBins.size()-1);
        // The last bin is under half full, so try a smaller size for it.
        if (lastBin.packedArea < binArea / 2) {
            int newW = 0, newH = 0;
            for (T t : lastBin.boxes) {
                newW = Math.max(newW, t.getWidth());
                newH = Math.max(newH, t.getHeight());
            }
            // Start from powers of two covering the widest and tallest box, for example 100 by 40
            // becomes 128 by 64.
            newW = npot(newW);
            newH = npot(newH);
            // Grow the narrower side (ties grow height, and width grows once height is capped) until
            // the area covers packedArea. Since packedArea is under half a bin, the full bin size
            // always ends this loop.
            while (newW * newH < lastBin.packedArea) {
                if ((newW < newH || newH >= maxHeight) && newW < stripWidth) {
                    newW = Math.min(newW * 2, stripWidth);
                } else {
                    newH = Math.min(newH * 2, maxHeight);
                }
            }
            if (newW < this.stripWidth || newH < this.maxHeight) {
                // Repack the last bin's boxes alone at the trial size. If they need a second bin,
                // double one side, capped at the full bin, and try again.
                while (true) {
                    TouchingPerimeterBinPacker<T> packer2 = new TouchingPerimeterBinPacker<>(newW, newH);
                    List<OpenBin> openBinsSmall = new ArrayList<>(2);
                    // The last bin's index is reused so setLocation reports the same bin id.
                    openBinsSmall.add(new OpenBin(lastBin.index));
                    // phase2 reads bounds from packer2's fields, not from the OpenBin's width and
                    // height. The successful run leaves the final box locations.
                    packer2.phase2(lastBin.boxes, openBinsSmall);
                    if (openBinsSmall.size() == 1) {
                        lastBin.width = newW;
                        lastBin.height = newH;
                        break;
                    } else {
                        if ((newW < newH || newH >= this.maxHeight) && newW < this.stripWidth) {
                            newW = Math.min(newW * 2, stripWidth);
                        } else {
                            newH = Math.min(newH * 2, maxHeight);
                        }
                    }
                }
            }
        }
        for (OpenBin b : openBins) {
            done.add(new Bin<>(b.width, b.height, b.boxes));
        }
        return done;
    }


    protected void phase2(List<T> unpacked, List<OpenBin> openBins) {
        int i = 0;
        while (i < unpacked.size()) {
            T t = unpacked.get(i);
            long pieceArea = (long) t.getWidth() * t.getHeight();
            //
            // Search over all open bins and their normal boxes for the best place to place this box
            //
            OpenBin bestBin = null;
            int bestScore = 0;
            NormalBox bestNormal = null;
            NormalBox shadowedNormal = null;
            int bestX = -1, bestY = -1;
            for (int bi = 0; bi < openBins.size(); bi++) {
                OpenBin bin = openBins.get(bi);
                // This is only an area check; it does not prove the box fits.
                if (bin.packedArea + pieceArea > binArea) {continue;}
                // The bin's left wall is the first left neighbour: x 0, spanning the full height.
                int lx = 0, ly = 0, lw = maxHeight;
                NormalBox leftNormal = null;
                // n1 of -1 stands for the wall; each pass tries the right side of one left normal.
                for (int n1 = -1;;) {
                    if (lx + t.getWidth() <= stripWidth) {
                        int ty = 0, tx = 0, tw = stripWidth;
                        NormalBox topNormal = null;
                        topSearch:
                        for (;;) {
                            boolean restart = false;
                            for (int n2 = 0; n2 < bin.normals.size(); n2++) {
                                NormalBox b = bin.normals.get(n2);
                                // The overlap test is strict, so boxes that only share an edge do
                                // not block.
                                if (lx < b.x + b.width && b.x < lx + t.getWidth() && b.y < ty + t.getHeight() && ty < b.y + b.height) {
                                    ty = b.y + b.height;
                                    // pushed past the left normal, so no touching position here
                                    if (ty >= ly + lw) {break topSearch;}
                                    // Remember b only when the box reaches past b's right edge;
                                    // placing here marks b shadowed.
                                    if (lx + t.getWidth() > b.x + b.width) {
                                        topNormal = b;
                                    } else {
                                        topNormal = null;
                                    }
                                    tx = b.x;
                                    tw = b.width;
                                    restart = true;
                                } // end if
                            } // end for n2
                            if (!restart) {
                                if (ty + t.getHeight() <= maxHeight) {
                                    // Contact length along the left neighbour, for example a
                                    // neighbour at y 0 to 64 and a box at y 32 to 96 give 32. The
                                    // bin walls count as neighbours; the right and bottom edges
                                    // never do.
                                    int lScore = Math.max(0, Math.min(ly + lw, ty + t.getHeight()) - Math.max(ly, ty));
                                    int tScore = Math.max(0, Math.min(tx + tw, lx + t.getWidth()) - Math.max(tx, lx));
                                    int score = lScore + tScore;
                                    // Ties go to the fuller bin; within one bin the first position
                                    // found is kept.
                                    if (score > bestScore || score == bestScore && (bestBin == null || bin.packedArea > bestBin.packedArea)) {
                                        bestScore = score;
                                        bestBin = bin;
                                        bestX = lx;
                                        bestY = ty;

                                        bestNormal = leftNormal;
                                        shadowedNormal = topNormal;
                                    }
                                }
                                break;
                            }
                        } // end for
                    } // end if
                    //
                    // Advance to next normal
                    //
                    do {
                        n1++;
                        if (n1 >= bin.normals.size()) {break;}
                        leftNormal = bin.normals.get(n1);
                        // A shadowed normal can only be used by a box no taller than its remaining
                        // rightEdgeAvail.
                        if (leftNormal.shadowed) {
                            if (leftNormal.rightEdgeAvail >= t.getHeight()) {
                                break;
                            }
                        } else {
                            if (leftNormal.rightEdgeAvail > 0) {break;}
                        }
                    } // end do
                    while (n1 < bin.normals.size());
                    //
                    // No more left normals
                    //
                    if (n1 >= bin.normals.size()) {
                        break;
                    }
                    // Else set the fixed point to the
                    // top/right of the left normal
                    ly = leftNormal.y;
                    lw = leftNormal.height;
                    lx = leftNormal.x + leftNormal.width;
                }
            }
            // A score of 0 means no touching position in any bin, so the box starts a new bin at
            // the origin.
            if (bestScore > 0) {
                //
                // Update the left and top normals used for this place
                //
                if (bestNormal != null) {
                    // Lower the left normal's rightEdgeAvail by the length of its right edge that
                    // the new box covers.
                    bestNormal.rightEdgeAvail -= Math.max(0, Math.min(bestNormal.y + bestNormal.height, bestY + t.getHeight()) - Math.max(bestNormal.y, bestY));
                }
                if (shadowedNormal != null) {
                    shadowedNormal.shadowed = true;
                }
                bestBin.add(t, bestX, bestY);
            } else {
                // The new index equals the current count, so bin ids stay sequential.
                OpenBin newBin = new OpenBin(openBins.size());
                newBin.add(t, 0, 0);
                openBins.add(newBin);
            }
            // The input list is never modified here; i only walks it.
            i++;
        }
    }

    /**
     * Returns the smallest power of two not below v for v of at least 1: 100 gives 128, and 64
     * stays 64.
     */
    private int npot(int v) {
        v--;
        v |= v >> 1;
        v |= v >> 2;
        v |= v >> 4;
        v |= v >> 8;
        v |= v >> 16;
        v++;
        return v;
    }


    /**
     * Helper method to sort a list by largest to smallest, first by largest square pixel area, then by largest shortest edge length.
     * In the case of a tie, the items keep their original order.
     * @param rectangles the list to be sorted
     */
    protected static void sortByNonIncreasingArea(List<? extends PackRect> rectangles) {
        rectangles.sort(new NonIncreasingAreaRectangleComparator());
    }

}
