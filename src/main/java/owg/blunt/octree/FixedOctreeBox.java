/*
 * Holds an axis-aligned box whose six bounds are set once in the constructor and returned as they
 * are by the OctreeBox getters.
 */
package owg.blunt.octree;

/**
 * An OctreeBox whose bounds are fixed at construction.
 */
public class FixedOctreeBox implements OctreeBox {
  /**
   * These are final, so a box never changes after construction and each getter always returns the
   * value passed to the constructor.
   */
  protected final double minX, minY, minZ, maxX, maxY, maxZ;
  
  public FixedOctreeBox(final double minX, final double minY, final double minZ, final double maxX, final double maxY, final double maxZ) {
    this.minX = minX;
    this.minY = minY;
    this.minZ = minZ;
    this.maxX = maxX;
    this.maxY = maxY;
    this.maxZ = maxZ;
  }
  
  @Override
  public double getMinimumX() { return minX; }
  @Override
  public double getMinimumY() { return minY; }
  @Override
  public double getMinimumZ() { return minZ; }
  @Override
  public double getMaximumX() { return maxX; }
  @Override
  public double getMaximumY() { return maxY; }
  @Override
  public double getMaximumZ() { return maxZ; }
}
