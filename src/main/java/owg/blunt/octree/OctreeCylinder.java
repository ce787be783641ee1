/*
 * Narrows which children of an octree node a rounded cylinder, a segment of length 2*halfHeight
 * along qAxis swept by qRadius, can reach. mask starts from the node test of the cylinder's
 * axis-aligned bounding box, then checks each existing child box: a distance test from the child
 * center to the segment settles most cases, and the rest are tried with spheres at the caps and
 * where the segment crosses the child's face planes. The t-arrays are scratch buffers rewritten on
 * every call, so calls on one instance must not overlap.
 */
package owg.blunt.octree;

import owg.util.math.Clamp;
import owg.util.math.MinMax;
import owg.util.math.Trig;
import owg.util.math.Vec;
import owg.util.math.Vec3D;

public class OctreeCylinder implements OctreeShape {
    public final Vec3D qPos;
    public final Vec3D qAxis;
    public final double qRadius, qHalfheight;
    
    public final double[] qAARadius;
    
    protected final double[] tCube, tCap1, tCap2, tTest;
    
    /**
     * Each half extent adds the axis component's share of halfHeight to radius; e.g. axis (0,0,1),
     * radius 1 and halfHeight 2 give {1,1,3}.
     */
    public static final double[] computeQAARadius(final Vec3D z, final double radius, final double halfHeight) {
        return new double[]{
                Math.abs(z.x*halfHeight) + radius,
                Math.abs(z.y*halfHeight) + radius,
                Math.abs(z.z*halfHeight) + radius
        };
    }
    public OctreeCylinder(final Vec3D pos, final Vec3D z, final double radius, final double halfHeight) {
        this(pos, z, radius, halfHeight, computeQAARadius(z, radius, halfHeight));
    }
    public OctreeCylinder(final Vec3D pos, final Vec3D z, final double radius, final double halfHeight, final double[] qAARadius) {
        this.qPos = pos;
        this.qAxis = z;
        this.qRadius = radius;
        this.qHalfheight = halfHeight;
        
        this.qAARadius = qAARadius;
        
        this.tCube = new double[3];
        this.tCap1 = new double[3];
        this.tCap2 = new double[3];
        this.tTest = new double[3];
    }
    
    /**
     * Starts from the bounding-box mask, then keeps only the bits of the existing children the
     * cylinder can reach.
     */
    @Override
    public int mask(final Octree<?> octree) {
        int mask = octree.mask(
                qPos.x - qAARadius[0], qPos.x + qAARadius[0],
                qPos.y - qAARadius[1], qPos.y + qAARadius[1],
                qPos.z - qAARadius[2], qPos.z + qAARadius[2]
        );
        final double[] halfRadius = new double[]{ octree.xRadius/2.0, octree.yRadius/2.0, octree.zRadius/2.0 };
        // A child center farther than this from the segment cannot touch the cylinder; e.g. a
        // parent radius of 8 gives child half extents of 4 and, with qRadius 1, a bound of
        // (4*sqrt(3)+1)^2, about 62.9.
        double circumscribedQRadiusSq = Trig.sq(Math.sqrt(3)*MinMax.max(halfRadius[0], halfRadius[1], halfRadius[2]) + qRadius);
        // A child center nearer than this surely overlaps, so the child is kept with no further
        // test; with the same numbers this is (4+1)^2 = 25.
        double inscribedQRadiusSq     = Trig.sq(             MinMax.min(halfRadius[0], halfRadius[1], halfRadius[2]) + qRadius);
        Octree<?> child;
        double dz, d;
        Vec3D tTmp;
        int pruned = 0;
        for(byte i=0; i<8; i++) {
            child = octree.getChild(i);
            if(child == null) continue;
            
            if((mask & Octree.SUBTREE_MASKS[i]) == Octree.SUBTREE_MASKS[i]) {
                
                // Set up cube
                tCube[0] = child.centerX;
                tCube[1] = child.centerY;
                tCube[2] = child.centerZ;
                
                // Compute distance from cube center to cylinder axis
                tTmp = new Vec3D(tCube, 0).sub(qPos);
                // Clamping the projection onto the axis to the half height gives the point of the
                // segment nearest the child center for the distance test.
                dz = Clamp.clamp(tTmp.dot(qAxis), -qHalfheight, qHalfheight);
                tTmp = qPos.mad(qAxis, dz);
                
                d = tTmp.sqDistance(tCube, 0);
                // Between the two bounds the answer is unsure: any hit from the cap spheres or the
                // six face planes keeps the child, and falling through prunes it.
                if(d < circumscribedQRadiusSq) {
                    if(d < inscribedQRadiusSq) continue;
                    
                    // Set up cylinder caps
                    qPos.toArray(tCap1, 0);
                    Vec.mad(tCap1, 0, qAxis, -qHalfheight);
                    qPos.toArray(tCap2, 0);
                    Vec.mad(tCap2, 0, qAxis, qHalfheight);
                    
                    if(cubeToSphere(halfRadius, tCap1)) continue;
                    if(cubeToSphere(halfRadius, tCap2)) continue;
                    
                    if(planeToCylinder(halfRadius,(byte)2, (byte)1 )) continue;
                    if(planeToCylinder(halfRadius,(byte)2, (byte)-1)) continue;
                    if(planeToCylinder(halfRadius,(byte)1, (byte)1 )) continue;
                    if(planeToCylinder(halfRadius,(byte)1, (byte)-1)) continue;
                    
                    if(planeToCylinder(halfRadius,(byte)0, (byte)1 )) continue;
                    if(planeToCylinder(halfRadius,(byte)0, (byte)-1)) continue;
                }
                
                pruned |= 1 << i;
            }
        }
        // The mask has one bit per half, not per child: clearing a pruned child's bits would drop
        // its siblings too, so the result is the union of the reached children's bits.
        int keep = 0;
        for(byte i=0; i<8; i++) if(octree.getChild(i) != null && (mask & Octree.SUBTREE_MASKS[i]) == Octree.SUBTREE_MASKS[i] && (pruned & (1 << i)) == 0) keep |= Octree.SUBTREE_MASKS[i];
        // E.g. a bounding mask of all six bits with only child 0 reached yields L|U|B, so no
        // right, down or top child is visited; with no existing children the result is 0.
        return mask & keep;
    }
    
    private boolean planeToCylinder(final double[] cubeDims, final byte pAxis, final byte pDir) {
        // Coordinate of one face plane of the child box: pAxis picks the axis, pDir the lower or
        // upper face.
        final double testP = tCube[pAxis] + pDir*cubeDims[pAxis];
        // Goes on only when cap 1 is below the plane and cap 2 above it, or cap 1 is at or above
        // it and cap 2 at or below it; otherwise this face gives no hit.
        if((tCap1[pAxis] < testP) != (tCap2[pAxis] > testP)) return false;
        // Fraction of the way from cap 1 to cap 2 where the segment meets the plane; caps at z 0
        // and 4 with the plane at z 1 give 0.25.
        final double f = (testP-tCap1[pAxis])/(tCap2[pAxis]-tCap1[pAxis]);
        System.arraycopy(tCap1, 0, tTest, 0, 3);
        // Stepping 2*halfHeight*f along the axis from cap 1 reaches the crossing point, which is
        // then tested as a sphere of qRadius.
        Vec.mad(tTest,0, qAxis, qHalfheight*2*f);
        return cubeToSphere(cubeDims, tTest);
    }
    
    private boolean cubeToSphere(final double[] cubeDims, final double[] sphereCenter) {
        final double[] tTmp = sphereCenter.clone();
        // The sphere center is taken relative to the child center, clamped to the half extents and
        // shifted back, giving the box point nearest to it; touching counts as a hit.
        Vec.mad(tTmp, 0, tCube,0, 3, -1.0);
        tTmp[0] = Clamp.clamp(tTmp[0], -cubeDims[0], cubeDims[0]);
        tTmp[1] = Clamp.clamp(tTmp[1], -cubeDims[1], cubeDims[1]);
        tTmp[2] = Clamp.clamp(tTmp[2], -cubeDims[2], cubeDims[2]);
        Vec.add(tTmp,0, tCube,0, 3);
        if(Vec.sqDistance(tTmp,0, sphereCenter,0, 3) <= Trig.sq(qRadius)) return true;
        return false;
    }
}
