/*
 * Lets an axis-aligned box report the halves of an octree node it overlaps by passing its six
 * bounds to the node's own mask test.
 */
package owg.blunt.octree;

public interface OctreeBox extends OctreeShape {
  @Override
  default int mask(final Octree<?> visitingOctree) {
    return visitingOctree.mask(
        getMinimumX(), getMaximumX(),
        getMinimumY(), getMaximumY(),
        getMinimumZ(), getMaximumZ()
    );
  }
  
  public double getMinimumX();
  public double getMinimumY();
  public double getMinimumZ();
  public double getMaximumX();
  public double getMaximumY();
  public double getMaximumZ();
}
