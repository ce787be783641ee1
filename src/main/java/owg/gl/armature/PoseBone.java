/*
 * Turns the per-frame channel values of a rest skeleton into current world transforms for one bone
 * and blends them between frames. Each bone reads its position, rotation and scale triples from
 * the armature's shared frame array. It then composes them with its parent's current transform, so
 * a parent must be computed before its children for the same frame. computeRecursive walks the
 * tree in that order. Mirroring swaps in the partner bone's channels and reflects the result
 * across the x = 0 plane. toMatrix packs the result into a 4x4 float matrix for a buffer.
 */
package owg.gl.armature;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import owg.util.math.Matrix3x3F;
import owg.util.math.Vec;
import owg.util.math.Vec3D;

public class PoseBone {
    public static final int POSITION = 0;
    public static final int ROTATION = 1;
    public static final int SCALE = 2;

    public final PoseArmature armature;
    /**
     * Shared flat array of all frames; the triple for a channel of frame f starts at f * stride +
     * that channel's data offset.
     */
    protected final float[] frameData;
    protected final int stride;

    public final int index;
    public final String name;
    public final RestBone restBone;
    public final PoseBone parent;
    protected final ArrayList<PoseBone> children;
    /**
     * Not final, because the partner bone's constructor fills it in when that partner is created
     * later.
     */
    protected PoseBone mirrorBone;

    public class Transform {
        public final Matrix3x3F rotation;
        public final float[] position;
        public final float[] scale;

        public Transform() {
            this.rotation = new Matrix3x3F();
            this.position = new float[3];
            this.scale = new float[]{1f, 1f, 1f};
        }

        /**
         * Rebuilds this transform for one frame from the channels, then composes it with the
         * parent's currentTransform, which must already hold the same frame.
         */
        public void compute(int frame, boolean mirror) {
            RestBone dataSrc;
            if (mirror && mirrorBone != null)
                dataSrc = mirrorBone.restBone;
            else
                dataSrc = restBone;

            int[] dataOffsets = dataSrc.dataOffsets;
            int base = frame * stride;
            // A data offset of -1 means the bone has no such channel, so the fallback below is
            // used.
            if (dataOffsets[POSITION] != -1) {
                position[0] = frameData[base + dataOffsets[POSITION]];
                position[1] = frameData[base + dataOffsets[POSITION] + 1];
                position[2] = frameData[base + dataOffsets[POSITION] + 2];
            } else {
                dataSrc.offset.toArray(position, 0);
            }
            // Mirroring reflects across the x = 0 plane; this applies even when the bone has no
            // partner and uses its own channels.
            if (mirror)
                position[0] = -position[0];

            if (dataOffsets[ROTATION] != -1) {
                float rotationX = frameData[base + dataOffsets[ROTATION]];
                float rotationY = frameData[base + dataOffsets[ROTATION] + 1];
                float rotationZ = frameData[base + dataOffsets[ROTATION] + 2];

                // rotation=xyz*RM
                float cx = (float)Math.cos(rotationX * (Math.PI / 180.0));
                float sx = (float)Math.sin(rotationX * (Math.PI / 180.0));
                float cy = (float)Math.cos(rotationY * (Math.PI / 180.0));
                // Reflecting a rotation across the x = 0 plane keeps the turn about X and reverses
                // the turns about Y and Z, hence only these two sines flip.
                float sy = (float)Math.sin(rotationY * (Math.PI / 180.0)) * (mirror ? -1 : 1);
                float cz = (float)Math.cos(rotationZ * (Math.PI / 180.0));
                float sz = (float)Math.sin(rotationZ * (Math.PI / 180.0)) * (mirror ? -1 : 1);

                rotation.fill(
                        cy*cz, cx*sz+sy*cz*sx, sx*sz-sy*cz*cx,
                        -cy*sz, cx*cz-sx*sy*sz, sx*cz+cx*sy*sz,
                        sy, -sx*cy, cx*cy
                );

                // Uses the parent's already computed rotation, so the result is the world
                // rotation, not the local one.
                if (parent != null) {
                    rotation.preMultiply(parent.currentTransform.rotation);
                    // TODO X Y Z Mirror ?
                }
            } else if (parent != null) {
                // With no rotation channel the parent's rotation is inherited; with neither a
                // channel nor a parent, rotation keeps whatever value the last call left.
                System.arraycopy(parent.currentTransform.rotation.m, 0, rotation.m, 0, 9);
            }

            if (dataOffsets[SCALE] != -1) {
                scale[0] = frameData[base + dataOffsets[SCALE]];
                scale[1] = frameData[base + dataOffsets[SCALE] + 1];
                scale[2] = frameData[base + dataOffsets[SCALE] + 2];
            } else
                Arrays.fill(scale, 1f);

            if (parent != null) {
                float[] parentScale = parent.currentTransform.scale;
                // Near-uniform parent scale test, with an asymmetric window: x and z may sit up to
                // 0.05 below y but only 0.005 above. For example, (2, 2.01, 2) passes, since 2 >
                // 1.96 and 2 < 2.015, and position is then scaled by 2.
                if (parentScale[0] > parentScale[1] - 0.05 &&
                    parentScale[0] < parentScale[1] + 0.005 &&
                    parentScale[2] >  parentScale[1] - 0.05 &&
                    parentScale[2]  < parentScale[1] + 0.005) {
                    position[0] *= parentScale[0];
                    position[1] *= parentScale[0];
                    position[2] *= parentScale[0];
                } else {
                    // Non-uniform case: the offset is projected onto the parent's rest axes, each
                    // component is scaled by the matching parent scale, and the vector is rebuilt
                    // from those axes.
                    Vec3D rx = parent.restBone.getRestX();
                    Vec3D ry = parent.restBone.getRestY();
                    Vec3D rz = parent.restBone.getRestZ();

                    double dx = rx.dot(position[0], position[1], position[2]) * parentScale[0];
                    double dy = ry.dot(position[0], position[1], position[2]) * parentScale[1];
                    double dz = rz.dot(position[0], position[1], position[2]) * parentScale[2];

                    position[0] = (float)(dx * rx.x + dy * ry.x + dz * rz.x);
                    position[1] = (float)(dx * rx.y + dy * ry.y + dz * rz.y);
                    position[2] = (float)(dx * rx.z + dy * ry.z + dz * rz.z);
                }
                // Rotating by the parent rotation and adding the parent position, after the
                // scaling above, moves the position into armature space.
                parent.currentTransform.rotation.postMultiply(position, 0);

                for (int i = 0; i < 3; ++i) {
                    scale[i] *= parent.currentTransform.scale[i];
                    position[i] += parent.currentTransform.position[i];
                }
            }
        }

        public void set(Transform other) {
            rotation.set(other.rotation.m, 0);
            Vec.set(position, 0, other.position, 0, 3);
            Vec.set(scale, 0, other.scale, 0, 3);
        }
    }

    public final Transform currentTransform;
    /**
     * Scratch transform; interpolation and toMatrix overwrite it freely, so it holds nothing
     * between calls.
     */
    protected final Transform tempTransform;

    public PoseBone(PoseArmature armature, RestBone restBone) {
        this.armature = armature;
        this.frameData = armature.data.getFrameData();
        this.stride = armature.data.getChannelCount();
        this.index = restBone.index;
        this.name = restBone.name;
        this.restBone = restBone;
        if (restBone.parent != null) {
            this.parent = armature.getBone(restBone.parent.name);
            assert parent != null;
            parent.children.add(this);
        } else
            this.parent = null;
        this.children = new ArrayList<>();

        RestBone mrb = restBone.getMirrorBone();
        if (mrb != null) {
            this.mirrorBone = armature.getBone(mrb.name);
            if (mirrorBone != null)
                mirrorBone.mirrorBone = this;
        }

        this.currentTransform = new Transform();
        this.tempTransform = new Transform();
        // Starts at the world rest position, which is the sum of the rest offsets down the chain.
        restBone.position.toArray(currentTransform.position, 0);

    }

    public PoseBone getMirrorBone() {
        return mirrorBone;
    }

    public int getChildCount() {
        return this.children.size();
    }

    public PoseBone getChildAt(int index) {
        return this.children.get(index);
    }

    /**
     * Resets to the rest pose: identity rotation, world rest position and unit scale, without
     * reading any frame data.
     */
    public void restoreRestPose() {
        this.currentTransform.rotation.identity();
        this.restBone.position.toArray(currentTransform.position, 0);
        Arrays.fill(currentTransform.scale, 1f);
    }

    public void compute(int frame, boolean mirror) {
        currentTransform.compute(frame, mirror);
    }

    /**
     * Visits the parent before its children, which the parent-relative compute needs. With
     * interpolate <= 0 the tree is left unchanged.
     */
    public void computeRecursive(int frame, boolean mirror, double interpolate) {
        compute(frame, mirror, interpolate);
        for (PoseBone c : children)
            c.computeRecursive(frame, mirror, interpolate);
    }

    /**
     * Between the limits, the transform is set fully to frame A and then blended toward B. If A
     * and B are the same frame with the same mirror flag, B is computed once.
     */
    public void compute(int frameA, boolean mirrorA, int frameB, boolean mirrorB, double interpolate) {
        if (interpolate <= 0)
            compute(frameA, mirrorA);
        else if (interpolate >= 1)
            compute(frameB, mirrorB);

        else if (frameA == frameB && mirrorA == mirrorB)
            compute(frameB, mirrorB);
        else {
            compute(frameA, mirrorA);
            compute(frameB, mirrorB, interpolate);
        }
    }

    /**
     * Blends the existing currentTransform toward the given frame by the interpolate fraction.
     * Values of 0 or less leave it as is, and values of 1 or more replace it.
     */
    public void compute(int frame, boolean mirror, double interpolate) {
        if (interpolate <= 0)
            return;
        if (interpolate >= 1) {
            compute(frame, mirror);
            return;
        }

        Transform targetTransform = tempTransform;
        targetTransform.compute(frame, mirror);

        // For example, interpolate 0.25 gives invInterp 0.75, so each position and scale component
        // becomes 0.25 * target + 0.75 * current.
        float invInterp = 1f - (float)interpolate;

        for (int i = 0; i < 3; ++i) {
            currentTransform.position[i] = targetTransform.position[i] * (float)interpolate
                    + currentTransform.position[i] * invInterp;
            currentTransform.scale[i] = targetTransform.scale[i] * (float)interpolate
                    + currentTransform.scale[i] * invInterp;
        }

        // The variable aliases tempTransform.rotation, so the transpose happens in place on the
        // scratch transform.
        Matrix3x3F tmp = targetTransform.rotation;
        tmp.transpose();
        tmp.preMultiply(currentTransform.rotation);

        // The scratch position has already been blended above, so it is reused to receive the
        // rotation axis.
        float[] axis = tempTransform.position;
        double angle = tmp.getAxisAngleRad(1e-5f, axis, 0);
        // Here -1 + invInterp equals -interpolate, so the relative rotation is rebuilt at that
        // fraction of its angle. Applying it turns current only partway toward the target.
        tmp.setAxisAngleRad(angle * (-1.0f+invInterp), axis, 0);

        currentTransform.rotation.preMultiply(tmp);
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Puts 16 floats at the buffer's position. It writes the nine rotation entries in groups of
     * three, each group scaled by the current scale of the bone axis nearest that world axis and
     * followed by 0. Then comes the translation and a final 1.
     */
    public void toMatrix(FloatBuffer matrix) {
        float xScale = currentTransform.scale[restBone.worldAxisApproximations[0]];
        float yScale = currentTransform.scale[restBone.worldAxisApproximations[1]];
        float zScale = currentTransform.scale[restBone.worldAxisApproximations[2]];
        float[] r = this.currentTransform.rotation.m;

        matrix.put(r[0] * xScale); matrix.put(r[1] * xScale); matrix.put(r[2] * xScale); matrix.put(0);
        matrix.put(r[3] * yScale); matrix.put(r[4] * yScale); matrix.put(r[5] * yScale); matrix.put(0);
        matrix.put(r[6] * zScale); matrix.put(r[7] * zScale); matrix.put(r[8] * zScale); matrix.put(0);

        // The translation is the current position minus the rotated, scaled world rest position;
        // it is built in the scratch array.
        float[] translation = tempTransform.position;
        translation[0] = (float)(-restBone.position.x * xScale);
        translation[1] = (float)(-restBone.position.y * yScale);
        translation[2] = (float)(-restBone.position.z * zScale);
        this.currentTransform.rotation.postMultiply(translation, 0);
        translation[0] += this.currentTransform.position[0];
        translation[1] += this.currentTransform.position[1];
        translation[2] += this.currentTransform.position[2];
        matrix.put(translation[0]); matrix.put(translation[1]); matrix.put(translation[2]);
        matrix.put(1);
    }
}
