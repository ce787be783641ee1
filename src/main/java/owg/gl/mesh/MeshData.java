/*
 * Holds one mesh as immutable fields: per-vertex float attribute buffers, per-vertex skinning
 * indices and weights, and indexed primitive groups. The constructor works out each attribute's
 * component count by dividing the buffer's limit by vertexCount, checks the shapes with
 * assertions, and then builds the bounding box from the positions using the position count it has
 * just derived. Absent optional attributes are null and get a component count of 0.
 * verboseToString dumps every field, while toString returns only the name.
 */
package owg.gl.mesh;

import com.jogamp.opengl.math.geom.AABBox;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.Map;

import owg.gl.PrimitiveType;

/**
 * Mesh data: per-vertex attribute buffers, vertex group assignments and indexed primitive groups.
 */
public class MeshData {
    /** A descriptive name, returned by toString(). */
    public final String name;
    /**
     * Must be non-null (asserted); verboseToString takes its "name" entry from here, not from the
     * name field.
     */
    public final Map<String, String> metadata;

    /** Number of vertices, hence the number of vertex-data elements of each data-component's attribute. */
    public final int vertexCount;

    /**
     * Not checked against the contents of groupIndices; only the per-vertex arrays are tied to
     * vertexCount.
     */
    public final String[] vertexGroupNames;
    /** The bone indices per vertex - dim 1 = vertex count. */
    public final int[][] groupIndices;
    /** The bone weights per vertex - dim 1 = vertex count. */
    public final float[][] groupWeights;

    /** Number of {@link #positions} components, e.g. 3 for XYZ. */
    public final int positionComponents;
    /** Number of {@link #normalSpace} components, e.g. 3*3 for 3 tangents with each 3 components, i.e tangent, binormal and normal. */
    public final int normalSpaceComponents;
    /** Number of {@link #colors} components. */
    public final int colorComponents;
    /** Number of {@link #texture0} components, e.g. 2 for XY. */
    public final int texture0Components;
    /** Number of {@link #texture1} components, e.g. 2 for XY. */
    public final int texture1Components;

    /** The bounding box of the position point cloud. */
    public final AABBox boundingBox;

    /**
     * Vertex data for all vertices, with positionComponents floats per vertex; only limit() is
     * used for sizing, so the buffer position is ignored.
     */
    public final FloatBuffer positions;
    /**
     * Null when absent; otherwise exactly 9 floats per vertex, as the constructor asserts.
     */
    public final FloatBuffer normalSpace;
    public final FloatBuffer colors;
    public final FloatBuffer texture0;
    public final FloatBuffer texture1;

    /** Optional primitive-groups' names. */
    public final String[] primitiveGroupNames;

    /** Each primitive group has a specific GL primitive type, length shall be equal to indices.length */
    public final PrimitiveType[] primitiveTypes;
    /** Array of primitive groups, length shall be equal to indices.length */
    public final int[][] primitiveGroups;

    /** Index sequences of the given primitive types. */
    public final IntBuffer[] indices;

    /**
     * The shape checks are Java assertions, so they only run when the JVM has assertions enabled;
     * otherwise mismatched sizes pass silently and the component counts are simply truncated
     * quotients.
     */
    public MeshData(final String name, final Map<String, String> metadata, final int vertexCount,
    		final String[] vertexGroupNames, final int[][] groupIndices, final float[][] groupWeights,
            final FloatBuffer positions, final FloatBuffer normalSpace, final FloatBuffer colors,
            final FloatBuffer texture0, final FloatBuffer texture1, final String[] primitiveGroupNames,
            final PrimitiveType[] primitiveTypes, final int[][] primitiveGroups, final IntBuffer[] indices) {
        this.name = name;

        assert vertexCount > 0 : "Vertex count must be positive: "+vertexCount;
        assert metadata != null;
        this.metadata = metadata;
        this.vertexCount = vertexCount;

        assert vertexGroupNames != null;
        this.vertexGroupNames = vertexGroupNames;

        assert groupIndices != null;
        this.groupIndices = groupIndices;

        assert groupWeights != null;
        this.groupWeights = groupWeights;

        assert groupIndices.length == vertexCount : "groupIndices size does not match vertex count: "+groupIndices.length+" / "+vertexCount;
        assert groupWeights.length == vertexCount : "groupWeights size does not match vertex count: "+groupWeights.length+" / "+vertexCount;

        assert positions != null;
        this.positions = positions;
        // Integer division, e.g. a limit of 30 with vertexCount 10 gives 3. A limit of 31 also
        // gives 3, which only the following assertion rejects. A vertexCount of 0 throws
        // ArithmeticException here when assertions are off.
        this.positionComponents = positions.limit() / vertexCount;

        assert (positions.limit() % vertexCount == 0) : "positions size is not a multiple of vertexCount: "+positions.limit()+" / "+vertexCount;
        assert positionComponents > 0 && positionComponents<=4 : "Illegal position component count: "+positionComponents;

        // Computed once from the current buffer contents; later writes to positions do not update
        // the box.
        this.boundingBox = MeshData.computeBoundingBox(positions, positionComponents);

        this.normalSpace = normalSpace;
        if(null==normalSpace) {
            this.normalSpaceComponents = 0; // -> none
        } else {
            // For example, 10 vertices with tangent, binormal and normal (3 floats each) need a
            // limit of 90, giving 9.
            this.normalSpaceComponents = normalSpace.limit() / vertexCount;
            assert (normalSpace.limit() % (vertexCount) == 0) : "normalSpace size is not a multiple of vertexCount: "+normalSpace.limit()+" / "+vertexCount;
            assert this.normalSpaceComponents == 9 : "Illegal normalSpace component count: "+normalSpaceComponents;
        }

        this.colors = colors;
        if(null==colors) {
            this.colorComponents = 0; // -> none
        } else {
            // Either 3 (RGB) or 4 (RGBA) floats per vertex are accepted; a limit of 40 for 10
            // vertices gives 4.
            colorComponents = colors.limit() / vertexCount;
            assert (colors.limit() % vertexCount == 0) : "colors size is not a multiple of vertexCount: "+colors.limit()+" / "+vertexCount;
            assert (colorComponents == 3 || colorComponents == 4 ): "Illegal color component count: "+colorComponents;
        }

        this.texture0 = texture0;
        if(null==texture0) {
            this.texture0Components = 0; // -> none
        } else {
            this.texture0Components = texture0.limit() / vertexCount;
            assert texture0.limit() % vertexCount == 0 : "texture0 size is not a multiple of vertexCount: "+texture0.limit()+" / "+vertexCount;
            assert this.texture0Components > 0 && this.texture0Components<=4 : "Illegal first texture component count: "+texture0Components;
        }

        this.texture1 = texture1;
        if(null==texture1) {
            this.texture1Components = 0; // -> none
        } else {
            this.texture1Components = texture1.limit() / vertexCount;
            assert texture1.limit() % vertexCount == 0: "texture1 size is not a multiple of vertexCount: "+texture1.limit()+" / "+vertexCount;
            assert this.texture1Components > 0 && this.texture1Components<=4 : "Illegal second texture component count: "+texture1Components;
        }

        // May be null; verboseToString still works because Arrays.toString prints "null" for a
        // null array.
        this.primitiveGroupNames = primitiveGroupNames; // optional

        assert indices != null : "indices cannot be null";
        assert primitiveTypes != null; 
        // Entry i of primitiveTypes, primitiveGroups and indices describe the same primitive
        // group, so all three arrays must have equal length.
        assert primitiveTypes.length == indices.length : "Primitive types and indices cannot have different lengths: "+primitiveTypes.length+" / "+indices.length;
        assert primitiveGroups.length == indices.length : "Primitive groups and indices cannot have different lengths: "+primitiveGroups.length+" / "+indices.length;
        // An empty mesh with no index sequence is rejected.
        assert indices.length > 0 : "Model spec must contain at least one primitive sequence";

        this.primitiveTypes = primitiveTypes;
        assert primitiveGroups != null;
        this.primitiveGroups = primitiveGroups;

        this.indices = indices;
    }

    /**
     * Scans every vertex with stride positionComponents and uses absolute get(i), so the buffer's
     * position is left untouched. Missing axes are set to 0. With 3 components and data (1,2,3,
     * -1,5,0), the box runs from (-1,2,0) to (1,5,3). The min starts at MAX_VALUE and the max at
     * -MAX_VALUE, so the first vertex always replaces both.
     */
    protected static AABBox computeBoundingBox(final FloatBuffer positions, final int positionComponents) {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        // One component per vertex: only X varies, and Y and Z collapse to 0 in the box.
        if (positionComponents == 1) { // we simply ignore Y and Z here!
            for (int i = 0; i < positions.limit(); i += positionComponents) {
                final float x = positions.get(i);
                if (x < minX) {
                    minX = x;
                }
                if (x > maxX) {
                    maxX = x;
                }
            }
            return new AABBox(minX, 0f, 0f, maxX, 0f, 0f);
        } else if (positionComponents == 2) { // we simply ignore Z here!
            float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;

            for (int i = 0; i < positions.limit(); i += positionComponents) {
                final float x = positions.get(i);
                if (x < minX) {
                    minX = x;
                }
                if (x > maxX) {
                    maxX = x;
                }

                final float y = positions.get(i + 1);
                if (y < minY) {
                    minY = y;
                }
                if (y > maxY) {
                    maxY = y;
                }
            }
            return new AABBox(minX, minY, 0f, maxX, maxY, 0f);
        } else {
            float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            float minZ = Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;

            for (int i = 0; i < positions.limit(); i += positionComponents) {
                final float x = positions.get(i);
                if (x < minX) {
                    minX = x;
                }
                if (x > maxX) {
                    maxX = x;
                }

                final float y = positions.get(i+1);
                if (y < minY) {
                    minY = y;
                }
                if (y > maxY) {
                    maxY = y;
                }

                final float z = positions.get(i+2);
                if (z < minZ) {
                    minZ = z;
                }
                if (z > maxZ) {
                    maxZ = z;
                }
            }
            return new AABBox(minX, minY, minZ, maxX, maxY, maxZ);
        }
    }

    /**
     * Intended for debugging. Nested int[][] and float[][] arrays print as array references, not
     * their contents, and the FloatBuffers print their position, limit and capacity rather than
     * their values.
     */
    public String verboseToString() {
        return "ModelContent [name=" + metadata.get("name") +
                ", metadata="+metadata +
                ", vertexCount=" + vertexCount +
                ", vertexGroupNames=" + Arrays.toString(vertexGroupNames) +
                ", groupIndices=" + Arrays.toString(groupIndices)+
                ", groupWeights=" + Arrays.toString(groupWeights) +
                ", positionComponents=" + positionComponents +
                ", tangentsComponents=" + normalSpaceComponents +
                ", colorComponents=" + colorComponents +
                ", texture0Components=" + texture0Components +
                ", texture1Components=" + texture1Components +
                ", positions=" + positions +
                ", normalSpace=" + normalSpace +
                ", colors=" + colors +
                ", texture0=" + texture0 +
                ", texture1=" + texture1 +
                ", primitiveGroupNames=" + Arrays.toString(primitiveGroupNames) +
                ", primitiveTypes=" + Arrays.toString(primitiveTypes) +
                ", primitiveGroups=" + Arrays.toString(primitiveGroups) +
                ", indices=" + Arrays.toString(indices) + "]";
    }

    @Override
    public String toString() {
        // Can be null, since the constructor does not check name.
        return name;
    }
}
