/*
 * Puts a point in exactly one half per axis; a coordinate equal to the node's center counts as
 * right, down or top.
 */
package owg.blunt.octree;

public interface OctreePoint extends OctreeShape {
  @Override
  default int mask(final Octree<?> visitingOctree) {
    return (getX() >= visitingOctree.centerX ? Octree.R_MASK : Octree.L_MASK)
         | (getY() >= visitingOctree.centerY ? Octree.D_MASK : Octree.U_MASK)
         | (getZ() >= visitingOctree.centerZ ? Octree.T_MASK : Octree.B_MASK);
  }
  
  public double getX();
  public double getY();
  public double getZ();
}
