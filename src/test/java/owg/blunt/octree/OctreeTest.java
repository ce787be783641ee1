package owg.blunt.octree;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.junit.jupiter.api.Test;

import owg.util.math.Vec3D;

/** Inserting, moving and removing entries of an octree, and querying it by box and by cylinder. */
public class OctreeTest {
  /** A 2x2x2 box that moves around. */
  static class Body implements OctreeBox {
    double x, y, z;
    Body(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public double getMinimumX() { return x - 1; }
    public double getMinimumY() { return y - 1; }
    public double getMinimumZ() { return z - 1; }
    public double getMaximumX() { return x + 1; }
    public double getMaximumY() { return y + 1; }
    public double getMaximumZ() { return z + 1; }
  }

  static Set<Body> collect(Iterable<Body> it) {
    Set<Body> r = new HashSet<>();
    for(Body b : it) r.add(b);
    return r;
  }

  @Test
  public void insertMoveRemoveAndQuery() {
    Octree<Body> tree = new Octree<>(null, 0, 0, 0, 64, 64, 64, 4);
    Body onAxis = new Body(10, 10, 0), offAxis = new Body(12, -12, 0), mover = new Body(-40, -40, -40);
    tree.insert(onAxis);
    tree.insert(offAxis);
    tree.insert(mover);

    Vec3D far = new Vec3D(-40, -40, -40), near = new Vec3D(40, 40, 40);
    assertEquals(Set.of(mover), collect(tree.getIterator(far, 4)));
    assertEquals(Set.of(), collect(tree.getIterator(near, 4)));

    // Moving: take it out under its old bounds, then insert it where it is now.
    assertTrue(tree.remove(mover, mover));
    mover.x = mover.y = mover.z = 40;
    tree.insert(mover);
    assertEquals(Set.of(), collect(tree.getIterator(far, 4)));
    assertEquals(Set.of(mover), collect(tree.getIterator(near, 4)));

    // The cylinder along (1,1,0) through the origin reaches onAxis; its bounding box also holds
    // offAxis, which is 17 units from the axis.
    Vec3D axis = new Vec3D(Math.sqrt(0.5), Math.sqrt(0.5), 0);
    assertEquals(Set.of(onAxis), collect(tree.getIteratorRoundedCylinder(Vec3D.ZERO, axis, 2, 20)));
    assertEquals(Set.of(onAxis, offAxis), collect(tree.getIterator(Vec3D.ZERO, 16.2, 16.2, 2)));

    assertTrue(tree.remove(mover, null));
    assertFalse(tree.remove(mover, null));
    assertEquals(Set.of(), collect(tree.getIterator(near, 4)));
    assertEquals(Set.of(onAxis, offAxis), new HashSet<>(tree.getInstancesInCuboid(0, 0, 0, 64, 64, 64, null)));
  }

  @Test
  public void removingThroughTheIteratorAndThroughWiderBounds() {
    Octree<Body> tree = new Octree<>(null, 0, 0, 0, 64, 64, 64, 4);
    Body a = new Body(10, 10, 0), b = new Body(12, -12, 0), c = new Body(-40, -40, -40);
    tree.insert(a);
    tree.insert(b);
    tree.insert(c);

    // The iterator reads one member ahead; remove() takes out the one next() returned.
    Set<Body> seen = new HashSet<>();
    Body removed = null;
    for(Iterator<Body> it = tree.getIterator(Vec3D.ZERO, 64); it.hasNext();) {
      Body x = it.next();
      seen.add(x);
      if(removed == null) {
        it.remove();
        removed = x;
      }
    }
    assertEquals(Set.of(a, b, c), seen);
    Set<Body> rest = new HashSet<>(seen);
    rest.remove(removed);
    assertEquals(rest, collect(tree.getIterator(Vec3D.ZERO, 64)));

    // Bounds that cross every center plane of the root still reach the children holding the member.
    Body left = rest.iterator().next();
    rest.remove(left);
    assertTrue(tree.remove(left, new FixedOctreeBox(-48, -48, -48, 48, 48, 48)));
    assertEquals(rest, new HashSet<>(tree.getInstancesInCuboid(0, 0, 0, 64, 64, 64, null)));
  }
}
