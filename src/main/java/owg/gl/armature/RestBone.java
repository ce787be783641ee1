/*
 * Describes one bone of the rest skeleton: its offset from the parent, its world rest position,
 * and its frame channel offsets. end() must run once the bone's children or end site are known. It
 * derives the bone length, an orthogonal axis frame (restX, restY, restZ), and which bone axis
 * lies closest to each world axis. Pose bones use those axes for scaling. getLocalOffset caches
 * the offset expressed in the parent's axes.
 */
package owg.gl.armature;

import java.util.ArrayList;

import owg.util.math.Vec3D;

public class RestBone {
    public final RestArmature armature;
    public final int index;
    public final String name;

    public final RestBone parent;
    protected final ArrayList<RestBone> children;

    /**
     * The position is the world rest position: the parent's position plus this offset, so parents
     * must be built first.
     */
    public final Vec3D position, offset;
    protected Vec3D localOffset = null;
    /**
     * Indexed by PoseBone.POSITION, ROTATION and SCALE; each value is the start of that channel's
     * triple within a frame, or -1 if absent.
     */
    public final int[] dataOffsets;
    /**
     * For each world axis, the index of the bone axis (0 = x, 1 = y, 2 = z) that lies closest to
     * it; each entry is -1 until end() runs.
     */
    public final int[] worldAxisApproximations;

    protected RestBone mirrorBone;
    protected Vec3D restX, restY, restZ;

    /**
     * Stays at -1 until end() finds an end site or a child.
     */
    protected double length = -1;

    public RestBone(RestArmature armature, int index, RestBone parent, String name, Vec3D offset, Vec3D tangent, int[] dataOffsets) {
        this.armature = armature;
        this.index = index;
        this.parent = parent;
        this.children = new ArrayList<>();
        this.name = name;
        this.offset = offset;
        if (parent == null)
            this.position = offset;
        else {
            this.position = parent.position.add(offset);
            parent.children.add(this);
        }

        // The tangent may be null; end() then derives restX from restY.
        this.restX = tangent;
        this.dataOffsets = dataOffsets;
        this.worldAxisApproximations = new int[] {-1, -1, -1};
    }

    /**
     * The bone points along the end site if one is given, or else toward its first child. A zero
     * length leaves the direction unset, so it falls back to Vec3D.Z.
     */
    protected void end(Vec3D endSite) {
        if (endSite != null) {
            length = endSite.len();
            if (length != 0)
                restY = endSite.multiply(1 / length);

        } else if (!children.isEmpty()) {
            RestBone child = children.get(0);
            length = child.offset.len();
            if (length != 0)
                restY = child.offset.multiply(1 / length);
        }

        if (restY == null)
            restY = Vec3D.Z;

        if (restX == null)
            restX = restY.orthonormal();
        // restX is not re-orthogonalised here, so a given tangent is assumed perpendicular to
        // restY.
        restZ = restX.cross(restY);

        int by, bx, bz;

        // Picks the world axis with the largest absolute restY component; the strict comparison
        // keeps the first index on a tie.
        double[] yComponents = {Math.abs(restY.x), Math.abs(restY.y), Math.abs(restY.z)};
        by = 1;
        double my = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < 3; ++i) {
            if (yComponents[i] > my) {
                my = yComponents[i];
                by = i;
            }
        }
        worldAxisApproximations[by] = 1;

        // Among the other two world axes, restX claims the one where its component is larger; a
        // tie goes to the later axis.
        switch (by) {
            case 0:
                if (Math.abs(restX.y) > Math.abs(restX.z))
                    bx = 1;
                else
                    bx = 2;
                break;

            case 1:
                if (Math.abs(restX.x) > Math.abs(restX.z))
                    bx = 0;
                else
                    bx = 2;
                break;

            case 2:
                if (Math.abs(restX.x) > Math.abs(restX.y))
                    bx = 0;
                else
                    bx = 1;
                break;

            default:
                throw new RuntimeException();
        }
        worldAxisApproximations[bx] = 0;

        // Takes the one axis left over. For example, restY (1,0,0) and restX (0,0,1) give by = 0
        // and bx = 2. Then bz = (2 + 1) % 3 = 0, which equals by, so bz becomes 1, and the array
        // ends as {1, 2, 0}.
        bz = (bx + 1) % 3;
        if (bz == by)
            bz = (by + 1) % 3;
        worldAxisApproximations[bz] = 2;

        assert worldAxisApproximations[0] != -1;
        assert worldAxisApproximations[1] != -1;
        assert worldAxisApproximations[2] != -1;
    }

    public Vec3D getRestX() {
        return restX;
    }
    public Vec3D getRestY() {
        return restY;
    }
    public Vec3D getRestZ() {
        return restZ;
    }

    protected void setMirrorBone(RestBone mirrorBone) {
        this.mirrorBone = mirrorBone;
    }

    public RestBone getMirrorBone() {
        return this.mirrorBone;
    }

    public double getLength() {
        return length;
    }

    @Override
    public String toString() {
        return name;
    }

    public int getChildCount() {
        return this.children.size();
    }

    public RestBone getChildAt(int index) {
        return this.children.get(index);
    }

    /**
     * Projects the offset onto the parent's rest axes, so the parent's end() must have run before
     * the first call. The result is cached afterward.
     */
    public Vec3D getLocalOffset() {
        if (localOffset == null) {
            if (parent == null)
                localOffset = offset;
            else {
                localOffset = new Vec3D(offset.dot(parent.restX), offset.dot(parent.restY),
                        offset.dot(parent.restZ));
            }
        }
        return localOffset;
    }
}
