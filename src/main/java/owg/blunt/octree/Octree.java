package owg.blunt.octree;

import static java.lang.Math.abs;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Stack;

import owg.util.math.Vec3D;
import owg.util.primitivelists.IntList;

/**
 * Octree over members stored once in a shared global list. A node keeps an id in localInstances
 * when the member's mask is ALL_MASK there (it crosses all three center planes) or when the node
 * is at maxDepth. Otherwise the id goes to every child octant the mask covers, so one member can
 * sit in several nodes and queries track visited ids.
 */
public class Octree<T extends OctreeShape>
{
  /**
   * Child index bits: bit 0 set means R (high X), bit 1 set means D (high Y), bit 2 set means T
   * (high Z).
   */
  public static final byte LUB_INDEX = 0;
  public static final byte RUB_INDEX = 1;
  public static final byte LDB_INDEX = 2;
  public static final byte RDB_INDEX = 3;
  public static final byte LUT_INDEX = 4;
  public static final byte RUT_INDEX = 5;
  public static final byte LDT_INDEX = 6;
  public static final byte RDT_INDEX = 7;
  
  /**
   * A shape's mask has two bits per axis, one for each half it reaches. Having both means it
   * crosses that center plane.
   */
  public static final byte L_MASK = 1 << 0;
  public static final byte R_MASK = 1 << 1;
  public static final byte U_MASK = 1 << 2;
  public static final byte D_MASK = 1 << 3;
  public static final byte B_MASK = 1 << 4;
  public static final byte T_MASK = 1 << 5;
  public static final byte LUB_MASK = L_MASK|U_MASK|B_MASK;
  public static final byte RUB_MASK = R_MASK|U_MASK|B_MASK;
  public static final byte LDB_MASK = L_MASK|D_MASK|B_MASK;
  public static final byte RDB_MASK = R_MASK|D_MASK|B_MASK;
  public static final byte LUT_MASK = L_MASK|U_MASK|T_MASK;
  public static final byte RUT_MASK = R_MASK|U_MASK|T_MASK;
  public static final byte LDT_MASK = L_MASK|D_MASK|T_MASK;
  public static final byte RDT_MASK = R_MASK|D_MASK|T_MASK;
  public static final byte ALL_MASK = L_MASK|R_MASK|U_MASK|D_MASK|B_MASK|T_MASK;
  
  /**
   * The mask of each child node, in the same order as {@link #children}.
   */
  public static final byte SUBTREE_MASKS[] = new byte[]{ LUB_MASK, RUB_MASK, LDB_MASK, RDB_MASK, LUT_MASK, RUT_MASK, LDT_MASK, RDT_MASK };
  /**
   * Offset of a child center in units of this node's radius, chosen by that axis's bit of the
   * child index.
   */
  protected static final float dd[] = new float[]{ -0.5f, +0.5f };
  
  /** The X-coordinate of the center of this node. */
  public final double centerX;
  /** The Y-coordinate of the center of this node. */
  public final double centerY;
  /** The Z-coordinate of the center of this node. */
  public final double centerZ;
  /** The X-radius of this node. */
  public final double xRadius;
  /** The Y-radius of this node. */
  public final double yRadius;
  /** The Z-radius of this node. */
  public final double zRadius;
  
  /**
   * The list of all members, shared by every node of the tree. Nodes refer to members by their index in this list.
   */
  protected final ConstantIndexList<T> globalList;
  protected final Octree<T>[] children;
  protected final IntList localInstances;
  
  /** The depth of this node. The root node is 0. */
  public final int depth;
  /** The maxDepth of the nodes this {@link Octree} organizes. Nodes with this depth have no {@link #children}. */
  public final int maxDepth;
  
  /** Set to true when a member is inserted or removed. Set to false by {@link #getIterator(Vec3D, double)}. */
  protected volatile boolean modification;
  
  /**
   * ids lists the globalList indices to place here; null gives an empty node. A leaf keeps the
   * given list itself. Children are built only for octants that receive ids.
   */
  private Octree(final ConstantIndexList<T> globalList, IntList ids,
      final double centerX, final double centerY, final double centerZ, final double xRadius, final double yRadius, final double zRadius,
      final int currentDepth, final int maxDepth)
  {
    this.centerX = centerX;
    this.centerY = centerY;
    this.centerZ = centerZ;
    this.xRadius = xRadius;
    this.yRadius = yRadius;
    this.zRadius = zRadius;
    this.depth = currentDepth;
    this.maxDepth = maxDepth;
    this.globalList = globalList;
    modification = false;
    
    if(depth >= maxDepth) {
      if(ids == null) this.localInstances = new IntList(8);
      else            this.localInstances = ids;
      this.children = null;
    }
    else {
      this.localInstances = new IntList(8);
      @SuppressWarnings("unchecked")
      final Octree<T>[] ch = (Octree<T>[])Array.newInstance(Octree.class, 8);
      this.children = ch;
      
      if(ids != null) {
        final IntList[] idBuffers = new IntList[8];
        // + binds before >>, so each buffer starts at half of ids.length, rounded up.
        for(int i=0; i<8; i++) idBuffers[i] = new IntList(ids.length+1>>1);
        
        for(int j=0; j<ids.length; j++) {
          int id = ids.data[j];
          final T e = globalList.get(id);
          final int mask = e.mask(this);
          if(mask != ALL_MASK) {
            for(int i=0; i<8; i++) if((mask & SUBTREE_MASKS[i]) == SUBTREE_MASKS[i]) idBuffers[i].add(id);
          }
          else this.localInstances.add(id);
          id++;
        }
        // Child i is offset by half a radius on each axis. E.g. center 0 and radius 8 give child 5
        // (RUT) center (4,-4,4) and radius 4.
        for(int i=0; i<8; i++) if(idBuffers[i].length > 0) this.children[i] = new Octree<T>(
            globalList, idBuffers[i],
            centerX + xRadius*dd[i%2], centerY + yRadius*dd[(i/2)%2], centerZ + zRadius*dd[(i/4)%2],
            xRadius/2, yRadius/2, zRadius/2,
            currentDepth+1, maxDepth
          );
      }
    }
  }
  
  /**
   * Counts this node and every existing descendant.
   */
  public int getNumNodes() {
    if(this.depth >= maxDepth) return 1;
    int num = 1;
    for(final Octree<T> c : this.children) if(c != null) num += c.getNumNodes();
    return num;
  }
  
  /**
   * Construct a root Octree with the specified initial members and bounding cube.
   * 
   * @param initialMembers the initial members of the octree
   * @param center the center of the root bounding box
   * @param radius the radius of the root bounding cube
   * @param maxDepth the maximum depth of the octree
   */
  public Octree(final Collection<? extends T> initialMembers, final Vec3D center, final Vec3D radius, final int maxDepth) {
    this(initialMembers, center.x, center.y, center.z, radius.x, radius.y, radius.z, maxDepth);
  }
  
  /**
   * Construct a root Octree with the specified initial members and bounding cube.
   * 
   * @param initialMembers the initial members of the octree
   * @param centerX the X-value of the center of the root bounding box
   * @param centerY the Y-value of the center of the root bounding box
   * @param centerZ the Z-value of the center of the root bounding box
   * @param xRadius the X-value of the radius of the root bounding cube
   * @param yRadius the Y-value of the radius of the root bounding cube
   * @param zRadius the Z-value of the radius of the root bounding cube
   * @param maxDepth the maximum depth of the octree
   */
  public Octree(final Collection<? extends T> initialMembers,
      final double centerX, final double centerY, final double centerZ, final double xRadius, final double yRadius, final double zRadius,
      final int maxDepth)
  {
    this(genGlobalList(initialMembers), genIDs(initialMembers), centerX, centerY, centerZ, xRadius, yRadius, zRadius, 0, maxDepth);
  }
  
  /**
   * Ids 0..n-1 match the positions the global list takes from the same collection's toArray order.
   */
  private static IntList genIDs(final Collection <?> initialMembers) {
    if(initialMembers == null) return null;
    final IntList ids = new IntList(initialMembers.size());
    int id = 0;
    while(id < initialMembers.size()) { ids.add(id); id++; }
    return ids;
  }
  
  /**
   * With no members the tree starts empty, with a small global list.
   */
  private static<E> ConstantIndexList<E> genGlobalList(final Collection <? extends E> initialMembers) {
    if(initialMembers == null) return new ConstantIndexList<>(8);
    return new ConstantIndexList<>(initialMembers);
  }
  
  /**
   * Insert a new member into this octree.
   * 
   * @param e the new member
   */
  public void insert(final T e) {
    modification = true;
    // Inserting the same object twice would store it under two ids.
    assert !globalList.contains(e);
    this.add(e, globalList.add(e));
  }
  
  /**
   * Children are created on demand. A mask that covers no whole octant, such as one from a box
   * with min above max, leaves the member in the global list but in no node.
   */
  private void add(final T e, final int id) {
    if(this.depth >= maxDepth) {
      this.localInstances.add(id);
    }
    else {
      final int mask = e.mask(this);
      if(mask != ALL_MASK) {
        for(int i=0; i<8; i++) {
          if((mask & SUBTREE_MASKS[i]) == SUBTREE_MASKS[i]) {
            if(children[i] == null) this.children[i] = new Octree<T>(
                this.globalList, null,
                centerX + xRadius*dd[i%2],
                centerY + yRadius*dd[(i/2)%2],
                centerZ + zRadius*dd[(i/4)%2],
                xRadius/2, yRadius/2, zRadius/2,
                this.depth+1, this.maxDepth
            );
            this.children[i].add(e, id);
          }
        }
      }
      else this.localInstances.add(id);
    }
  }
  
  /**
   * Bits for the halves of this node that the box reaches. Touching the center counts for the high
   * side only: maxX equal to centerX sets R, while minX equal to it does not set L.
   */
  public int mask(final double minX, final double maxX, final double minY, final double maxY, final double minZ, final double maxZ) {
    int mask = 0;
    if(minX <  centerX) mask |= L_MASK;
    if(maxX >= centerX) mask |= R_MASK;
    if(minY <  centerY) mask |= U_MASK;
    if(maxY >= centerY) mask |= D_MASK;
    if(minZ <  centerZ) mask |= B_MASK;
    if(maxZ >= centerZ) mask |= T_MASK;
    
    return mask;
  }
  
  public interface OTPredicate<E extends OctreeShape> {
    public boolean test(E e);
  }
  
  /**
   * Short-circuits: second is not tested when first fails.
   */
  public static <E extends OctreeShape> OTPredicate<E> and(final OTPredicate<E> first, final OTPredicate<E> second) {
    return new OTPredicate<E>() {
      public boolean test(final E e) {
        if( first.test(e) && second.test(e) ) return true;
        return false;
      }
    };
  }
  
  /**
   * Collects members held by nodes the cuboid reaches. Members are not tested against the cuboid
   * themselves, and a non-null predicate filters them. visited is sized to the global list so each
   * id is reported once.
   */
  public List<T> getInstancesInCuboid(final double x, final double y, final double z, final double hw, final double hh, final double hd, final OTPredicate<T> predicate) {
    final LinkedList<T> buf = new LinkedList<>();
    final boolean[] visited = new boolean[this.globalList.size()];
    this.put(buf, visited, x-hw, y-hh, z-hd, x+hw, y+hh, z+hd, predicate);
    return buf;
  }
  
  public void getInstancesInCuboid(final Collection<? super T> buf, final double x, final double y, final double z, final double hw, final double hh, final double hd, final OTPredicate<T> predicate) {
    final boolean[] visited = new boolean[this.globalList.size()];
    this.put(buf, visited, x-hw, y-hh, z-hd, x+hw, y+hh, z+hd, predicate);
  }
  
  /**
   * Ids are marked visited even when the predicate rejects them, so a member shared by several
   * nodes is tested only once.
   */
  private void put(final Collection <? super T> buf, final boolean[] visited, final double minX, final double minY, final double minZ, final double maxX, final double maxY, final double maxZ, final OTPredicate<T> predicate) {
    {
      int i, id;
      for(i=0; i<this.localInstances.length; i++) {
        id = this.localInstances.data[i];
        if(!visited[id]) {
          final T t = this.globalList.get(id);
          if(predicate == null || predicate.test(t)) buf.add(t);
          visited[id] = true;
        }
      }
    }
    
    if(this.depth >= this.maxDepth) return;
    
    final int mask = this.mask(minX, maxX, minY, maxY, minZ, maxZ);
    for(int i=0; i<8; i++) if((mask & SUBTREE_MASKS[i]) == SUBTREE_MASKS[i]) if(this.children[i] != null) this.children[i].put(buf, visited, minX, minY, minZ, maxX, maxY, maxZ, predicate);
  }
  
  /**
   * Takes e off the global list by identity, then clears its id from the nodes searchBounds
   * reaches. Null searchBounds walks every node. Nodes that hold e but are not reached keep the
   * id. Returns false if e was not a member.
   */
  public boolean remove(final T e, final OctreeShape searchBounds) {
    this.modification = true;
    
    final int id = this.globalList.remove(e);
    if(id == -1) return false;
    
    this.remove(e, searchBounds, id);
    return true;
  }
  
  private void remove(final T e, final OctreeShape searchBounds, final int id) {
    if(this.depth >= this.maxDepth) {
      this.localInstances.removeValue(id, false);
      return;
    }
    else {
      final int mask;
      // 0xFF has every axis bit and more, so it passes the overlap test and all children are
      // searched.
      if(searchBounds == null) mask = 0xFF;
      else                     mask = searchBounds.mask(this);
      
      /* if search area overlaps this node, clear it here and in the overlapped children; they may
       * hold the id even when the search area spans the whole node. */
      if((mask & ALL_MASK) != 0) {
        this.localInstances.removeValue(id, false);
        for(int i=0; i<8; i++) if((mask & SUBTREE_MASKS[i]) == SUBTREE_MASKS[i]) if(this.children[i] != null) this.children[i].remove(e, searchBounds, id);
      }
      
    }
  }
  
  /**
   * Depth-first iterator over members held by nodes the shape's mask reaches, each reported once.
   * Like the cuboid query, it yields candidates, not exact hits. It reads ahead: after next() the
   * following member is already located.
   */
  public static class OctreeIterator<E extends OctreeShape> implements Iterator<E>, Iterable<E> {
    protected final Octree<E> root;
    protected final OctreeShape shape;
    
    protected final Stack<Octree<E>> dfs;
    protected final boolean[] visited;
    
    protected Octree<E> visitingOctree;
    protected int visitingGlobalIndex;
    protected int visitingLocalIndex;
    /** The id last returned by next(), or -1 if none may be removed. */
    protected int returnedGlobalIndex = -1;
    
    
    public OctreeIterator(final Octree<E> root, final OctreeShape shape) {
      this.root = root;
      this.shape = shape;
      
      // Sized once from the global list, so ids added during iteration fall outside it.
      this.visited = new boolean[root.globalList.size()];
      
      this.dfs = new Stack<>();
      this.dfs.push(root);
      
      this.visitingOctree = null;
      this.visitingGlobalIndex = -1;
      this.visitingLocalIndex = -1;
      
      visitNew();
    }
    
    @Override
    public boolean hasNext() {
      if(visitingGlobalIndex != -1) return true;
      return false;
    }
    
    @Override
    public E next() {
      final int old = this.visitingGlobalIndex;
      visitNew();
      if(old == -1) throw new NoSuchElementException();
      this.returnedGlobalIndex = old;
      return this.root.globalList.get(old);
    }
    
    /**
     * Advances to the next id not yet visited, popping nodes until one has an unread slot. Sets
     * both indices to -1 when the stack runs out.
     */
    protected void visitNew() {
      while(this.visitingGlobalIndex == -1 || this.visited[this.visitingGlobalIndex]) {
        
        this.visitingLocalIndex++;
        
        if(this.visitingOctree != null && this.visitingLocalIndex >= this.visitingOctree.localInstances.length) this.visitingOctree = null;
        while(this.visitingOctree == null) {
          if(this.dfs.isEmpty()) {
            this.visitingGlobalIndex = -1;
            this.visitingLocalIndex = -1;
            this.visitingOctree = null;
            return;
          }
          
          this.visitingOctree = this.dfs.pop();
          // Children are pushed before the empty check, so an empty inner node still leads to its
          // children.
          if(this.visitingOctree.depth < this.root.maxDepth) pushChildrenToDFS(this.visitingOctree);
          if(this.visitingOctree.localInstances.length == 0) {
            this.visitingOctree = null;
            continue;
          }
          this.visitingLocalIndex = 0;
        }
        
        this.visitingGlobalIndex = this.visitingOctree.localInstances.data[this.visitingLocalIndex];
        assert this.root.globalList.containsIndex(this.visitingGlobalIndex) : "No element at index: "+this.visitingGlobalIndex
            +" (size="+this.root.globalList.size()+", concurrentModification="+this.root.modification+")";
        
      }
      
      this.visited[this.visitingGlobalIndex] = true;
    }
    
    protected void pushChildrenToDFS(final Octree<E> visitingOctree) {
      final int mask = this.shape.mask(visitingOctree);
      for(int i=0; i<8; i++) {
        if((mask & SUBTREE_MASKS[i]) == SUBTREE_MASKS[i]) {
          if(visitingOctree.children[i] != null) dfs.push(visitingOctree.children[i]);
        }
      }
    }
    
    @Override
    public void remove() {
      if(this.returnedGlobalIndex == -1) throw new IllegalStateException();
      final E rem = this.root.globalList.removeIndex(this.returnedGlobalIndex);
      this.root.remove(rem, null, this.returnedGlobalIndex);
      this.returnedGlobalIndex = -1;
      
      // Removal may move ids within the current node, so its scan restarts; visited ids are skipped.
      if(this.visitingGlobalIndex != -1) this.visited[this.visitingGlobalIndex] = false;
      this.visitingLocalIndex = -1;
      this.visitingGlobalIndex = -1;
      visitNew();
    }
    
    @Override
    public Iterator<E> iterator() {
      return this;
    }
  }
  
  /**
   * Clears the modification flag, which only appears in an assertion message. The three-radius
   * overload leaves it as is.
   */
  public OctreeIterator<T> getIterator(final Vec3D pos, final double radius) {
    this.modification = false;
    return this.getIterator(pos, radius, radius, radius);
  }
  
  public OctreeIterator<T> getIterator(final Vec3D pos, final double xRadius, final double yRadius, final double zRadius) {
    final double minX = pos.x - xRadius;
    final double maxX = pos.x + xRadius;
    final double minY = pos.y - yRadius;
    final double maxY = pos.y + yRadius;
    final double minZ = pos.z - zRadius;
    final double maxZ = pos.z + zRadius;
    
    return new OctreeIterator<>(this, new FixedOctreeBox(minX, minY, minZ, maxX, maxY, maxZ));
  }
  
  /**
   * Iterates members near a rounded cylinder around the segment pos±z·halfHeight, widened by
   * radius. z is expected to be a unit vector.
   */
  public OctreeIterator<T> getIteratorRoundedCylinder(final Vec3D pos, final Vec3D z, final double radius, final double halfHeight) {
    // With the axis along one coordinate the bounds are an axis-aligned box, so a plain box query
    // is used. E.g. z=(0,1,0), radius 2 and halfHeight 5 give radii 2, 7, 2.
    if((z.x==0?0:1) + (z.y==0?0:1) + (z.z==0?0:1) == 1) {
      final double
      aaXRadius,
      aaYRadius,
      aaZRadius;
      if(abs(z.z) == 1) {
        aaXRadius = radius;
        aaYRadius = radius;
        aaZRadius = halfHeight + radius;
      }
      else if(abs(z.y) == 1) {
        aaXRadius = radius;
        aaYRadius = halfHeight + radius;
        aaZRadius = radius;
      }
      else {
        aaXRadius = halfHeight + radius;
        aaYRadius = radius;
        aaZRadius = radius;
      }
      
      return this.getIterator(pos, aaXRadius, aaYRadius, aaZRadius);
    }
    
    final double[] qAARadius = OctreeCylinder.computeQAARadius(z, radius, halfHeight);
    // If the bounding box reaches past the root on any axis, the box query is used instead of the
    // cylinder test.
    if(abs(pos.x - centerX) + qAARadius[0] > xRadius) return this.getIterator(pos, qAARadius[0], qAARadius[1], qAARadius[2]);
    if(abs(pos.y - centerY) + qAARadius[1] > yRadius) return this.getIterator(pos, qAARadius[0], qAARadius[1], qAARadius[2]);
    if(abs(pos.z - centerZ) + qAARadius[2] > zRadius) return this.getIterator(pos, qAARadius[0], qAARadius[1], qAARadius[2]);
    
    
    return new OctreeIterator<>(this, new OctreeCylinder(pos, z, radius, halfHeight, qAARadius));
  }
  
  public Octree<T> getChild(final int i) {
    return this.children[i];
  }
}
