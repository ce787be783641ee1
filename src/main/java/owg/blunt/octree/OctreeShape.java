/*
 * Shapes report, as axis bits, which halves of an octree node they touch.
 */
package owg.blunt.octree;

public interface OctreeShape {
  public int mask(final Octree<?> visitingOctree);
}
