package owg.util.math;

import java.util.Arrays;

/**
 * Vec provides static vector operations on arrays.
 * 
 */
public class Vec {
    
    /**
     * All methods work on a run of len elements starting at an offset, and the ones that change
     * values write into the first array given. EPSILON is zero, so passing it to the tolerance
     * form of equals rejects any pair where one component is strictly below or above the other.
     */
    public static final double EPSILON = 0.0;
    
    public static float[] float2(double x, double y) {
        // Narrowing rounds each value to the nearest float. Values beyond float range become
        // infinity.
        return new float[]{(float)x, (float)y};
    }
    
    public static double[] double2(double x, double y) {
        return new double[]{x, y};
    }
    
    public static float[] float3(double x, double y, double z) {
        return new float[]{(float)x, (float)y, (float)z};
    }
    
    public static double[] double3(double x, double y, double z) {
        return new double[]{x, y, z};
    }
    
    //SET
    /**
     * Sets `vec0` to `vec1`.
     * 
     * @param vec0 A vector.
     * @param off0 The offset at which `vec0` starts.
     * @param vec1 A vector.
     * @param off1 The offset at which `vec1` starts.
     * @param len The length of the vectors.
     */
    public static void set(float[] vec0, int off0, float[] vec1, int off1, int len) {
        // The source is vec1 and the destination is vec0. System.arraycopy handles overlapping
        // ranges of one array as if through a temporary copy. A negative len or a range past
        // either end throws IndexOutOfBoundsException and leaves vec0 unchanged.
        System.arraycopy(vec1, off1, vec0, off0, len);
    }
    
    /**
     * Sets `vec0` to `vec1`.
     * 
     * @param vec0
     * @param off0
     * @param vec1
     * @param off1
     * @param len
     */
    public static void set(double[] vec0, int off0, double[] vec1, int off1, int len) {
        System.arraycopy(vec1, off1, vec0, off0, len);
    }
    
    /**
     * Sets `vec0` to (x, y).
     * 
     * @param vec0
     * @param off0
     * @param x
     * @param y
     */
    public static void set(float[] vec0, int off0, double x, double y) {
        vec0[off0] = (float)x;
        vec0[off0 + 1] = (float)y;
    }
    
    /**
     * Sets `vec0` to (x, y).
     * 
     * @param vec0
     * @param off0
     * @param x
     * @param y
     */
    public static void set(double[] vec0, int off0, double x, double y) {
        vec0[off0] = x;
        vec0[off0 + 1] = y;
    }
    
    /**
     * Sets `vec0` to (x, y, z).
     * 
     * @param vec0
     * @param off0
     * @param x
     * @param y
     * @param z
     */
    public static void set(float[] vec0, int off0, double x, double y, double z) {
        vec0[off0] = (float)x;
        vec0[off0 + 1] = (float)y;
        vec0[off0 + 2] = (float)z;
    }
    
    /**
     * Sets `vec0` to (x, y, z).
     * 
     * @param vec0
     * @param off0
     * @param x
     * @param y
     * @param z
     */
    public static void set(double[] vec0, int off0, double x, double y, double z) {
        vec0[off0] = x;
        vec0[off0 + 1] = y;
        vec0[off0 + 2] = z;
    }
    
    //ADD
    /**
     * Adds vec0 and vec1 and sets the result to vec0.
     * 
     * @param vec0 A vector.
     * @param off0 The offset at which `vec0` starts.
     * @param vec1 A vector.
     * @param off1 The offset at which `vec1` starts.
     * @param len The length of the vectors.
     */
    public static void add(float[] vec0, int off0, float[] vec1, int off1, int len) {
        for (int k = 0; k < len; k++) {
            // The offsets are local copies, so the caller's off0 and off1 do not move. A len of 0
            // or less changes nothing. A range past either end throws
            // ArrayIndexOutOfBoundsException after the earlier elements have already been updated.
            vec0[off0++] += vec1[off1++];
        }
    }
    
    /**
     * Adds vec0 and vec1 and sets the result to vec0.
     * 
     * @param vec0
     * @param off0
     * @param vec1
     * @param off1
     * @param len
     */
    public static void add(double[] vec0, int off0, double[] vec1, int off1, int len) {
        for (int k = 0; k < len; k++) {
            vec0[off0++] += vec1[off1++];
        }
    }
    
    /**
     * Adds vec0 and vec1 and sets the result to vec0.
     * 
     * @param vec0
     * @param off0
     * @param vec1
     * @param off1
     * @param len
     */
    public static void add(float[] vec0, int off0, double[] vec1, int off1, int len) {
        for (int k = 0; k < len; k++) {
            // Compound assignment narrows the double sum back to float without a written cast,
            // rounding once per element.
            vec0[off0++] += vec1[off1++];
        }
    }
    
    /**
     * Adds vec0 and vec1 and sets the result to vec0.
     * 
     * @param vec0
     * @param off0
     * @param vec1
     * @param off1
     * @param len
     */
    public static void add(double[] vec0, int off0, float[] vec1, int off1, int len) {
        for (int k = 0; k < len; k++) {
            vec0[off0++] += vec1[off1++];
        }
    }
    
    /**
     * Adds vec0 and (x, y) and sets the result to vec0.
     * 
     * @param vec0
     * @param off0
     * @param x
     * @param y
     */
    public static void add(float[] vec0, int off0, double x, double y) {
        // Each sum is computed in double and narrowed to float on store by the compound
        // assignment.
        vec0[off0] += x;
        vec0[off0 + 1] += y;
    }
    
    /**
     * Adds vec0 and (x, y) and sets the result to vec0.
     * 
     * @param vec0
     * @param off0
     * @param x
     * @param y
     */
    public static void add(double[] vec0, int off0, double x, double y) {
        vec0[off0] += x;
        vec0[off0 + 1] += y;
    }
    
    /**
     * Adds vec0 and (x, y, z) and sets the result to vec0.
     * 
     * @param vec0
     * @param off0
     * @param x
     * @param y
     * @param z
     */
    public static void add(float[] vec0, int off0, double x, double y, double z) {
        vec0[off0] += x;
        vec0[off0 + 1] += y;
        vec0[off0 + 2] += z;
    }
    
    /**
     * Adds vec0 and (x, y, z) and sets the result to vec0.
     * 
     * @param vec0
     * @param off0
     * @param x
     * @param y
     * @param z
     */
    public static void add(double[] vec0, int off0, double x, double y, double z) {
        vec0[off0] += x;
        vec0[off0 + 1] += y;
        vec0[off0 + 2] += z;
    }
    
    /**
     * Adds vec0 and vec1 and sets the result to vec0.
     * 
     * @param vec0
     * @param off0
     * @param vec1
     */
    public static void add(float[] vec0, int off0, Vec2D vec1) {
        vec0[off0] += vec1.x;
        vec0[off0 + 1] += vec1.y;
    }
    
    /**
     * Adds vec0 and vec1 and sets the result to vec0.
     * 
     * @param vec0
     * @param off0
     * @param vec1
     */
    public static void add(double[] vec0, int off0, Vec2D vec1) {
        vec0[off0] += vec1.x;
        vec0[off0 + 1] += vec1.y;
    }
    
    /**
     * Adds vec0 and vec1 and sets the result to vec0.
     * 
     * @param vec0
     * @param off0
     * @param vec1
     */
    public static void add(float[] vec0, int off0, Vec3D vec1) {
        vec0[off0] += vec1.x;
        vec0[off0 + 1] += vec1.y;
        vec0[off0 + 2] += vec1.z;
    }
    
    /**
     * Adds vec0 and vec1 and sets the result to vec0.
     * 
     * @param vec0
     * @param off0
     * @param vec1
     */
    public static void add(double[] vec0, int off0, Vec3D vec1) {
        vec0[off0] += vec1.x;
        vec0[off0 + 1] += vec1.y;
        vec0[off0 + 2] += vec1.z;
    }
    
    //MADD
    /**
     * Adds vec0 and vec1 * factor and sets the result to vec0.
     * 
     * @param vec0 A vector.
     * @param off0 The offset at which `vec0` starts.
     * @param vec1 A vector.
     * @param off1 The offset at which `vec1` starts.
     * @param len The length of the vectors.
     * @param factor The multiplier.
     */
    public static void mad(float[] vec0, int off0, float[] vec1, int off1, int len, double factor) {
        for (int k = 0; k < len; k++) {
            // factor times vec1 is computed in double, added in double and narrowed to float on
            // store. A factor of 1 behaves like add, and 0 leaves vec0 unchanged.
            vec0[off0++] += factor * vec1[off1++];
        }
    }
    
    /**
     * Adds vec0 and vec1 * factor and sets the result to vec0.
     * 
     * @param vec0 A vector.
     * @param off0 The offset at which `vec0` starts.
     * @param vec1 A vector.
     * @param off1 The offset at which `vec1` starts.
     * @param len The length of the vectors.
     * @param factor The multiplier.
     */
    public static void mad(double[] vec0, int off0, double[] vec1, int off1, int len, double factor) {
        for (int k = 0; k < len; k++) {
            vec0[off0++] += factor * vec1[off1++];
        }
    }
    
    /**
     * Adds vec0 and vec1 * factor and sets the result to vec0.
     * 
     * @param vec0 A vector.
     * @param off0 The offset at which `vec0` starts.
     * @param vec1 A vector.
     * @param off1 The offset at which `vec1` starts.
     * @param len The length of the vectors.
     * @param factor The multiplier.
     */
    public static void mad(float[] vec0, int off0, double[] vec1, int off1, int len, double factor) {
        for (int k = 0; k < len; k++) {
            vec0[off0++] += factor * vec1[off1++];
        }
    }
    
    /**
     * Adds vec0 and vec1 * factor and sets the result to vec0.
     * 
     * @param vec0 A vector.
     * @param off0 The offset at which `vec0` starts.
     * @param vec1 A vector.
     * @param off1 The offset at which `vec1` starts.
     * @param len The length of the vectors.
     * @param factor The multiplier.
     */
    public static void mad(double[] vec0, int off0, float[] vec1, int off1, int len, double factor) {
        for (int k = 0; k < len; k++) {
            vec0[off0++] += factor * vec1[off1++];
        }
    }
    
    /**
     * Adds vec0 and (x, y) * factor and sets the result to vec0.
     * 
     * @param vec0
     * @param off0
     * @param x
     * @param y
     * @param factor
     */
    public static void mad(float[] vec0, int off0, double x, double y, double factor) {
        vec0[off0] += factor * x;
        vec0[off0 + 1] += factor * y;
    }
    
    /**
     * Adds vec0 and (x, y) * factor and sets the result to vec0.
     * 
     * @param vec0
     * @param off0
     * @param x
     * @param y
     * @param factor
     */
    public static void mad(double[] vec0, int off0, double x, double y, double factor) {
        vec0[off0] += factor * x;
        vec0[off0 + 1] += factor * y;
    }
    
    /**
     * Adds vec0 and (x, y, z) * factor and sets the result to vec0.
     * 
     * @param vec0
     * @param off0
     * @param x
     * @param y
     * @param z
     * @param factor
     */
    public static void mad(float[] vec0, int off0, double x, double y, double z, double factor) {
        vec0[off0] += factor * x;
        vec0[off0 + 1] += factor * y;
        vec0[off0 + 2] += factor * z;
    }
    
    /**
     * Adds vec0 and (x, y, z) * factor and sets the result to vec0.
     * 
     * @param vec0
     * @param off0
     * @param x
     * @param y
     * @param z
     * @param factor
     */
    public static void mad(double[] vec0, int off0, double x, double y, double z, double factor) {
        vec0[off0] += factor * x;
        vec0[off0 + 1] += factor * y;
        vec0[off0 + 2] += factor * z;
    }
    
    /**
     * Adds vec0 and v * factor and sets the result to vec0.
     * 
     * @param vec0
     * @param off0
     * @param v
     * @param factor
     */
    public static void mad(float[] vec0, int off0, Vec2D v, double factor) {
        vec0[off0] += factor * v.x;
        vec0[off0 + 1] += factor * v.y;
    }
    
    /**
     * Adds vec0 and v * factor and sets the result to vec0.
     * 
     * @param vec0
     * @param off0
     * @param v
     * @param factor
     */
    public static void mad(double[] vec0, int off0, Vec2D v, double factor) {
        vec0[off0] += factor * v.x;
        vec0[off0 + 1] += factor * v.y;
    }
    
    /**
     * Adds vec0 and v * factor and sets the result to vec0.
     * 
     * @param vec0
     * @param off0
     * @param v
     * @param factor
     */
    public static void mad(float[] vec0, int off0, Vec3D v, double factor) {
        vec0[off0] += factor * v.x;
        vec0[off0 + 1] += factor * v.y;
        vec0[off0 + 2] += factor * v.z;
    }
    
    /**
     * Adds vec0 and v * factor and sets the result to vec0.
     * 
     * @param vec0
     * @param off0
     * @param v
     * @param factor
     */
    public static void mad(double[] vec0, int off0, Vec3D v, double factor) {
        vec0[off0] += factor * v.x;
        vec0[off0 + 1] += factor * v.y;
        vec0[off0 + 2] += factor * v.z;
    }
    
    //MADOR (MADD ORTHOGONALIZED)
    /**
     * Adds vec0 and the orthogonal (-y, x) * factor and sets the result to vec0.
     * 
     * @param vec0
     * @param off0
     * @param x
     * @param y
     * @param factor
     */
    public static void mador(float[] vec0, int off0, double x, double y, double factor) {
        // (-y, x) is (x, y) turned a quarter turn, so the added term is perpendicular to (x, y)
        // and has its length times factor. For example, (1, 0) with factor 2 adds (0, 2). Both
        // lines read only the parameters, so their order does not matter.
        vec0[off0] -= factor * y;
        vec0[off0 + 1] += factor * x;
    }
    
    /**
     * Adds vec0 and the orthogonal (-y, x) * factor and sets the result to vec0.
     * 
     * @param vec0
     * @param off0
     * @param x
     * @param y
     * @param factor
     */
    public static void mador(double[] vec0, int off0, double x, double y, double factor) {
        vec0[off0] -= factor * y;
        vec0[off0 + 1] += factor * x;
    }
    
    /**
     * Adds vec0 and the orthogonal of v * factor and sets the result to vec0.
     * 
     * @param vec0
     * @param off0
     * @param v
     * @param factor
     */
    public static void mador(float[] vec0, int off0, Vec2D v, double factor) {
        // Same quarter-turn rule, taking x and y from v.
        vec0[off0] -= factor * v.y;
        vec0[off0 + 1] += factor * v.x;
    }
    
    /**
     * Adds vec0 and the orthogonal of v * factor and sets the result to vec0.
     * 
     * @param vec0
     * @param off0
     * @param v
     * @param factor
     */
    public static void mador(double[] vec0, int off0, Vec2D v, double factor) {
        vec0[off0] -= factor * v.y;
        vec0[off0 + 1] += factor * v.x;
    }
    
    //MULTIPLY
    /**
     * Multiplies vector by factor and sets the result to vector.
     * 
     * @param vector A vector.
     * @param off The offset at which `vector` starts.
     * @param len The length of `vector`.
     * @param factor The multiplier.
     */
    public static void multiply(float[] vector, int off, int len, double factor) {
        for (int k = 0; k < len; k++) {
            // Factor 0 zeroes the range and a negative factor reverses it. For float arrays, the
            // product is narrowed to float on store.
            vector[off++] *= factor;
        }
    }
    
    /**
     * Multiplies vector by factor and sets the result to vector.
     * 
     * @param vector A vector.
     * @param off The offset at which `vector` starts.
     * @param len The length of `vector`.
     * @param factor The multiplier.
     */
    public static void multiply(double[] vector, int off, int len, double factor) {
        for (int k = 0; k < len; k++) {
            vector[off++] *= factor;
        }
    }
    
    //EQUALS
    /**
     * Returns true iff vec0 and vec1 are equal.
     * 
     * @param vec0 A vector.
     * @param off0 The offset at which vec0 starts.
     * @param vec1 A vector.
     * @param off1 The offset at which vec1 starts.
     * @param len The length of the vectors.
     * @return true iff vec0 and vec1 are equal.
     */
    public static boolean equals(float[] vec0, int off0, float[] vec1, int off1, int len) {
        for (int k = 0; k < len; k++) {
            // Exact comparison: 0.0 and -0.0 count as equal, and a NaN component makes the vectors
            // unequal even to themselves. len 0 returns true.
            if (vec0[off0 + k] != vec1[off1 + k]) return false;
        }
        return true;
    }
    
    /**
     * Returns true iff vec0 and vec1 are equal.
     * 
     * @param vec0 A vector.
     * @param off0 The offset at which vec0 starts.
     * @param vec1 A vector.
     * @param off1 The offset at which vec1 starts.
     * @param len The length of the vectors.
     * @return true iff vec0 and vec1 are equal.
     */
    public static boolean equals(double[] vec0, int off0, double[] vec1, int off1, int len) {
        for (int k = 0; k < len; k++) {
            if (vec0[off0 + k] != vec1[off1 + k]) return false;
        }
        return true;
    }
    
    /**
     * Returns true iff vec0 and vec1, plus or minus a little bit of error, are equal.
     * 
     * @param vec0 A vector.
     * @param off0 The offset at which vec0 starts.
     * @param vec1 A vector.
     * @param off1 The offset at which vec1 starts.
     * @param len The length of the vectors.
     * @param epsilon The acceptable degree of error.
     * @return true iff vec0 and vec1, plus or minus a little bit of error, are equal.
     */
    public static boolean equals(float[] vec0, int off0, float[] vec1, int off1, int len, double epsilon) {
        for (int k = 0; k < len; k++) {
            // Each component may differ by at most epsilon, with the bounds included. A NaN on
            // either side fails both comparisons, so it does not make the result false. Any
            // epsilon that is negative enough to make the two bounds cross rejects every component
            // pair.
            if ((vec0[off0 + k] < vec1[off1 + k] - epsilon) || (vec0[off0 + k] > vec1[off1 + k] + epsilon)) return false;
        }
        return true;
    }
    
    /**
     * Returns true iff vec0 and vec1, plus or minus a little bit of error, are equal.
     * 
     * @param vec0 A vector.
     * @param off0 The offset at which vec0 starts.
     * @param vec1 A vector.
     * @param off1 The offset at which vec1 starts.
     * @param len The length of the vectors.
     * @param epsilon The acceptable degree of error.
     * @return true iff vec0 and vec1, plus or minus a little bit of error, are equal.
     */
    public static boolean equals(double[] vec0, int off0, double[] vec1, int off1, int len, double epsilon) {
        for (int k = 0; k < len; k++) {
            // Same bounds and NaN behavior as the float form.
            if ((vec0[off0 + k] < vec1[off1 + k] - epsilon) || (vec0[off0 + k] > vec1[off1 + k] + epsilon)) return false;
        }
        return true;
    }
    
    //SQLEN
    /**
     * Returns the squared length of vector.
     * 
     * @param off The offset at which vector starts.
     * @param len The length of vector.
     * @param vector A vector.
     * @return the squared length of vector at index off through off + len.
     */
    public static double sqLen(float[] vector, int off, int len) {
        // Accumulates in double even for float input. len 0 returns 0.0.
        double sqLen = 0.0;
        for (int k = 0; k < len; k++) {
            sqLen += Trig.sq(vector[off++]);
        }
        return sqLen;
    }
    
    /**
     * Returns the squared length of vector.
     * 
     * @param vector A vector.
     * @param off The offset at which vector starts.
     * @param len The length of vector.
     * @return the squared length of vector at index off through off + len.
     */
    public static double sqLen(double[] vector, int off, int len) {
        double sqLen = 0.0;
        for (int k = 0; k < len; k++) {
            sqLen += Trig.sq(vector[off++]);
        }
        return sqLen;
    }
    
    //LEN
    /**
     * Returns the length of vector.
     * 
     * @param off The offset at which vector starts.
     * @param len The length of vector.
     * @param vector A vector.
     * @return the length of vector at index off through off + len.
     */
    public static double len(float[] vector, int off, int len) {
        // This is the square root of sqLen, so a squared length of 25 gives 5, and len 0 gives
        // 0.0.
        return Math.sqrt(sqLen(vector, off, len));
    }
    
    /**
     * Returns the length of vector.
     * 
     * @param off The offset at which vector starts.
     * @param len The length of vector.
     * @param vector A vector.
     * @return the length of vector at index off through off + len.
     */
    public static double len(double[] vector, int off, int len) {
        return Math.sqrt(sqLen(vector, off, len));
    }
    
    //NORMALIZE
    /**
     * Normalizes vector.
     * 
     * @param off The offset at which vector starts.
     * @param len The length of vector.
     * @param vector A vector.
     * @param degenerateUnit A unit vector to use in the case that vector renders as non-finite
     values in normalization.
     */
    public static void normalize(float[] vector, int off, int len, float[] degenerateUnit) {
        double length = len(vector, off, len);
        
        for (int k = 0; k < len; k++) {
            // Every component is divided by the length taken once before the loop. When the length
            // is zero, the first division is 0/0 and yields NaN, so the fallback is taken before
            // any component has been changed and before off has moved.
            vector[off] /= length;
            
            // A NaN or infinite quotient, from a zero, NaN or infinite length, copies len elements
            // of degenerateUnit, starting at its index 0, into vector and stops. degenerateUnit
            // must therefore hold at least len elements.
            if (!Double.isFinite(vector[off])) {
                set(vector, off, degenerateUnit, 0, len);
                return;
            }
            
            off++;
        }
    }
    
    /**
     * Normalizes vector.
     * 
     * @param off The offset at which vector starts.
     * @param len The length of vector.
     * @param vector A vector.
     * @param degenerateUnit A unit vector to use in the case that vector renders as non-finite
     values in normalization.
     */
    public static void normalize(double[] vector, int off, int len, double[] degenerateUnit) {
        double length = len(vector, off, len);
        
        for (int k = 0; k < len; k++) {
            // Same rule as the float form. The length is taken once, and a zero length makes the
            // first quotient NaN before anything is changed.
            vector[off] /= length;
            
            // A non-finite quotient copies len elements of degenerateUnit from its index 0 and
            // stops, so degenerateUnit must hold at least len elements.
            if (!Double.isFinite(vector[off])) {
                set(vector, off, degenerateUnit, 0, len);
                return;
            }
            
            off++;
        }
    }
    
    /**
     * Normalizes vector at off through off + 1.
     * 
     * @param off The offset at which vector starts.
     * @param x The X value to use if vector cannot be normalized.
     * @param y The Y value to use if vector cannot be normalized.
     */
    public static void normalize(float[] vector, int off, double x, double y) {
        double length = Trig.dist(vector[off], vector[off + 1]);
        // The fallback covers a zero or negative length and, through isFinite, a NaN or infinite
        // one. The fallback (x, y) is stored as given and is not normalized itself.
        if ((length <= 0.0) || !Double.isFinite(length)) {
            vector[off] = (float)x;
            vector[off + 1] = (float)y;
            return;
        }
        // Both components are divided by the same length, so the direction is kept. For example,
        // (3, 4) with length 5 becomes (0.6, 0.8).
        vector[off++] /= length;
        vector[off] /= length;
    }
    
    /**
     * Normalizes vector at off through off + 1.
     * 
     * @param off The offset at which vector starts.
     * @param x The X value to use if vector cannot be normalized.
     * @param y The Y value to use if vector cannot be normalized.
     */
    public static void normalize(double[] vector, int off, double x, double y) {
        double length = Trig.dist(vector[off], vector[off + 1]);
        if ((length <= 0.0) || !Double.isFinite(length)) {
            vector[off] = x;
            vector[off + 1] = y;
            return;
        }
        vector[off++] /= length;
        vector[off] /= length;
    }
    
    /**
     * Normalizes vector at off through off + 2.
     * 
     * @param off The offset at which vector starts.
     * @param x The X value to use if vector cannot be normalized.
     * @param y The Y value to use if vector cannot be normalized.
     * @param z The Z value to use if vector cannot be normalized.
     */
    public static void normalize(float[] vector, int off, double x, double y, double z) {
        double length = Trig.dist(vector[off], vector[off + 1], vector[off + 2]);
        // Same fallback rule as the two-component form. (x, y, z) is stored as given.
        if ((length <= 0.0) || !Double.isFinite(length)) {
            vector[off] = (float)x;
            vector[off + 1] = (float)y;
            vector[off + 2] = (float)z;
            return;
        }
        vector[off++] /= length;
        vector[off++] /= length;
        vector[off] /= length;
    }
    
    /**
     * Normalizes vector at off through off + 2.
     * 
     * @param off The offset at which vector starts.
     * @param x The X value to use if vector cannot be normalized.
     * @param y The Y value to use if vector cannot be normalized.
     * @param z The Z value to use if vector cannot be normalized.
     */
    public static void normalize(double[] vector, int off, double x, double y, double z) {
        double length = Trig.dist(vector[off], vector[off + 1], vector[off + 2]);
        if ((length <= 0.0) || !Double.isFinite(length)) {
            vector[off] = x;
            vector[off + 1] = y;
            vector[off + 2] = z;
            return;
        }
        vector[off++] /= length;
        vector[off++] /= length;
        vector[off] /= length;
    }
    
    //SQDISTANCE
    /**
     * Returns the squared distance between vec0 and vec1.
     * 
     * @param vec0 A vector.
     * @param off0 The offset at which vec0 starts.
     * @param vec1 A vector.
     * @param off1 The offset at which vec1 starts.
     * @param len The length of the vectors.
     * @return The squared distance between vec0 and vec1.
     */
    public static double sqDistance(float[] vec0, int off0, float[] vec1, int off1, int len) {
        double distSq = 0.0;
        for (int k = 0; k < len; k++) {
            // The difference of two floats is taken in float precision before it is widened. len 0
            // returns 0.0.
            distSq += Trig.sq(vec0[off0++] - vec1[off1++]);
        }
        return distSq;
    }
    
    /**
     * Returns the squared distance between vec0 and vec1.
     * 
     * @param vec0 A vector.
     * @param off0 The offset at which vec0 starts.
     * @param vec1 A vector.
     * @param off1 The offset at which vec1 starts.
     * @param len The length of the vectors.
     * @return The squared distance between vec0 and vec1.
     */
    public static double sqDistance(double[] vec0, int off0, double[] vec1, int off1, int len) {
        double distSq = 0.0;
        for (int k = 0; k < len; k++) {
            distSq += Trig.sq(vec0[off0++] - vec1[off1++]);
        }
        return distSq;
    }
    
    /**
     * Returns the squared distance between vec0 offset and x and y.
     * 
     * @param vec0 A vector.
     * @param off0 The offset at which vec0 starts.
     * @param x The X dimension.
     * @param y The Y dimension.
     * @return The squared distance between vec0 and the point defined by X and Y.
     */
    public static double sqDistance(float[] vec0, int off0, double x, double y) {
        // Subtracting a double from a float element is done in double, so no float rounding enters
        // the difference.
        return Trig.sqDist(vec0[off0] - x, vec0[off0 + 1] - y);
    }
    
    /**
     * Returns the squared distance between vec0 offset and x and y.
     * 
     * @param vec0 A vector.
     * @param off0 The offset at which vec0 starts.
     * @param x The X dimension.
     * @param y The Y dimension.
     * @return The squared distance between vec0 and the point defined by X and Y.
     */
    public static double sqDistance(double[] vec0, int off0, double x, double y) {
        return Trig.sqDist(vec0[off0] - x, vec0[off0 + 1] - y);
    }
    
    /**
     * Returns the squared distance between vec0 offset and x, y, and z.
     * 
     * @param vec0 A vector.
     * @param off0 The offset at which vec0 starts.
     * @param x The X dimension.
     * @param y The Y dimension.
     * @param z The Z dimension.
     * @return The squared distance between vec0 and the point defined by X, Y, and Z.
     */
    public static double sqDistance(float[] vec0, int off0, double x, double y, double z) {
        return Trig.sqDist(vec0[off0] - x, vec0[off0 + 1] - y, vec0[off0 + 2] - z);
    }
    
    /**
     * Returns the squared distance between vec0 offset and x, y, and z.
     * 
     * @param vec0 A vector.
     * @param off0 The offset at which vec0 starts.
     * @param x The X dimension.
     * @param y The Y dimension.
     * @param z The Z dimension.
     * @return The squared distance between vec0 and the point defined by X, Y, and Z.
     */
    public static double sqDistance(double[] vec0, int off0, double x, double y, double z) {
        return Trig.sqDist(vec0[off0] - x, vec0[off0 + 1] - y, vec0[off0 + 2] - z);
    }
    
    //DISTANCE
    /**
     * Returns the distance between vec0 and vec1.
     * 
     * @param vec0 A vector.
     * @param off0 The offset at which vec0 starts.
     * @param vec1 A vector.
     * @param off1 The offset at which vec1 starts.
     * @param len The length of the vectors.
     * @return The distance between vec0 and vec1.
     */
    public static double distance(float[] vec0, int off0, float[] vec1, int off1, int len) {
        // len 0 gives 0.0.
        return Math.sqrt(sqDistance(vec0, off0, vec1, off1, len));
    }
    
    /**
     * Returns the distance between vec0 and vec1.
     * 
     * @param vec0 A vector.
     * @param off0 The offset at which vec0 starts.
     * @param vec1 A vector.
     * @param off1 The offset at which vec1 starts.
     * @param len The length of the vectors.
     * @return The distance between vec0 and vec1.
     */
    public static double distance(double[] vec0, int off0, double[] vec1, int off1, int len) {
        return Math.sqrt(sqDistance(vec0, off0, vec1, off1, len));
    }
    
    /**
     * Returns the distance between vec0 offset and x and y.
     * 
     * @param vec0 A vector.
     * @param off0 The offset at which vec0 starts.
     * @param x The X dimension.
     * @param y The Y dimension.
     * @return The distance between vec0 and the point defined by X and Y.
     */
    public static double distance(float[] vec0, int off0, double x, double y) {
        return Math.sqrt(sqDistance(vec0, off0, x, y));
    }
    
    /**
     * Returns the distance between vec0 offset and x and y.
     * 
     * @param vec0 A vector.
     * @param off0 The offset at which vec0 starts.
     * @param x The X dimension.
     * @param y The Y dimension.
     * @return The distance between vec0 and the point defined by X and Y.
     */
    public static double distance(double[] vec0, int off0, double x, double y) {
        return Math.sqrt(sqDistance(vec0, off0, x, y));
    }
    
    /**
     * Returns the distance between vec0 offset and x, y, and z.
     * 
     * @param vec0 A vector.
     * @param off0 The offset at which vec0 starts.
     * @param x The X dimension.
     * @param y The Y dimension.
     * @param z The Z dimension.
     * @return The distance between vec0 and the point defined by X, Y, and Z.
     */
    public static double distance(float[] vec0, int off0, double x, double y, double z) {
        return Math.sqrt(sqDistance(vec0, off0, x, y, z));
    }
    
    /**
     * Returns the distance between vec0 offset and x, y, and z.
     * 
     * @param vec0 A vector.
     * @param off0 The offset at which vec0 starts.
     * @param x The X dimension.
     * @param y The Y dimension.
     * @param z The Z dimension.
     * @return The distance between vec0 and the point defined by X, Y, and Z.
     */
    public static double distance(double[] vec0, int off0, double x, double y, double z) {
        return Math.sqrt(sqDistance(vec0, off0, x, y, z));
    }

    //DOT PRODUCT
    /**
     * Returns the dot product between vec0 and vec1.
     * 
     * @param vec0 A vector.
     * @param off0 The offset at which vec0 starts.
     * @param vec1 A vector.
     * @param off1 The offset at which vec1 starts.
     * @param len The length of the vectors.
     * @return The dot product.
     */
    public static double dot(float[] vec0, int off0, float[] vec1, int off1, int len) {
        double sum = 0.0;
        for (int k = 0; k < len; k++) {
            // Each product is float times float, so it is rounded to float before being added to
            // the double sum. Only the sum is kept in double, and len 0 returns 0.0.
            sum += (vec0[off0++] * vec1[off1++]);
        }
        return sum;
    }
    
    /**
     * Returns the dot product between vec0 and vec1.
     * 
     * @param vec0 A vector.
     * @param off0 The offset at which vec0 starts.
     * @param vec1 A vector.
     * @param off1 The offset at which vec1 starts.
     * @param len The length of the vectors.
     * @return The dot product.
     */
    public static double dot(double[] vec0, int off0, double[] vec1, int off1, int len) {
        double sum = 0.0;
        for (int k = 0; k < len; k++) {
            sum += (vec0[off0++] * vec1[off1++]);
        }
        return sum;
    }
    
    /**
     * Returns the dot product between vec0 and (x, y).
     * 
     * @param vec0 A vector.
     * @param off0 The offset at which vec0 starts.
     * @param x The X dimension.
     * @param y The Y dimension.
     * @return The dot product.
     */
    public static double dot(float[] vec0, int off0, double x, double y) {
        return vec0[off0] * x + vec0[off0 + 1] * y;
    }
    
    /**
     * Returns the dot product between vec0 and (x, y).
     * 
     * @param vec0 A vector.
     * @param off0 The offset at which vec0 starts.
     * @param x The X dimension.
     * @param y The Y dimension.
     * @return The dot product.
     */
    public static double dot(double[] vec0, int off0, double x, double y) {
        return vec0[off0] * x + vec0[off0 + 1] * y;
    }
    
    
    /**
     * Returns the dot product between vec0 and (x, y, z).
     * 
     * @param vec0 A vector.
     * @param off0 The offset at which vec0 starts.
     * @param x The X dimension.
     * @param y The Y dimension.
     * @param z The Z dimension.
     * @return The dot product.
     */
    public static double dot(float[] vec0, int off0, double x, double y, double z) {
        return vec0[off0] * x + vec0[off0 + 1] * y + vec0[off0 + 2] * z;
    }
    
    /**
     * Returns the dot product between vec0 and (x, y, z).
     * 
     * @param vec0 A vector.
     * @param off0 The offset at which vec0 starts.
     * @param x The X dimension.
     * @param y The Y dimension.
     * @param z The Z dimension.
     * @return The dot product.
     */
    public static double dot(double[] vec0, int off0, double x, double y, double z) {
        return vec0[off0] * x + vec0[off0 + 1] * y + vec0[off0 + 2] * z;
    }

    //TWEAK
    /**
     * Modifies vec0 to be magnitude closer to vec1.
     * 
     * @param vec0 A vector.
     * @param off0 The offset at which vec0 starts.
     * @param vec1 A vector.
     * @param off1 The offset at which vec1 starts.
     * @param len The length of the vectors.
     */
    public static void tweak(float[] vec0, int off0, float[] vec1, int off1, int len, double magnitude) {
        // Moves vec0 a fixed distance, magnitude, toward vec1 rather than a fraction of the way.
        // Example: vec0 (0, 0), vec1 (3, 4), magnitude 1 gives difference 5, and each component
        // gains its gap times 1/5, so vec0 becomes (0.6, 0.8).
        double difference = distance(vec0, off0, vec1, off1, len);
        
        // When vec0 is within magnitude of vec1, it is set to vec1 exactly, so it never
        // overshoots. With magnitude 5 or more, the example above lands on (3, 4).
        if (difference <= magnitude) {
            set(vec0, off0, vec1, off1, len);
        }
        else if (difference > 0.0) {
            // This is reached only when difference exceeds magnitude. The test for a positive
            // difference still matters for a negative magnitude, where a zero difference would
            // otherwise divide by zero. A NaN difference fails both tests and leaves vec0
            // unchanged, and a negative magnitude moves vec0 away from vec1. vec1[j] - vec0[i] is
            // a float subtraction, widened to double only afterwards.
            for (int i = off0, j = off1, k = 0; k < len; k++, i++, j++) {
                vec0[i] += (vec1[j] - vec0[i]) * magnitude / difference;
            }
        }
    }
    
    /**
     * Modifies vec0 to be magnitude closer to vec1.
     * 
     * @param vec0
     * @param off0
     * @param vec1
     * @param off1
     * @param len
     */
    public static void tweak(double[] vec0, int off0, double[] vec1, int off1, int len, double magnitude) {
        // Same snap and stepping rules as the float form, computed in double throughout.
        double difference = distance(vec0, off0, vec1, off1, len);
        
        if (difference <= magnitude) {
            set(vec0, off0, vec1, off1, len);
        }
        else if (difference > 0.0) {
            for (int i = off0, j = off1, k = 0; k < len; k++, i++, j++) {
                vec0[i] += (vec1[j] - vec0[i]) * magnitude / difference;
            }
        }
    }
    
    /**
     * Modifies vec0 to be magnitude closer to vec1.
     * 
     * @param vec0
     * @param off0
     * @param vec1
     * @param magnitude
     */
    public static void tweak(float[] vec0, int off0, Vec2D vec1, double magnitude) {
        // Same snap and stepping rules as the array form, over two components at off0.
        double difference = vec1.distance(vec0, off0);
        
        if (difference <= magnitude) {
            vec1.toArray(vec0, off0);
        }
        else if (difference > 0.0) {
            vec0[off0] += (vec1.x - vec0[off0]) * magnitude / difference;
            vec0[off0 + 1] += (vec1.y - vec0[off0 + 1]) * magnitude / difference;
        }
    }
    
    /**
     * Modifies vec0 to be magnitude closer to vec1.
     * 
     * @param vec0
     * @param off0
     * @param vec1
     * @param magnitude
     */
    public static void tweak(double[] vec0, int off0, Vec2D vec1, double magnitude) {
        double difference = vec1.distance(vec0, off0);
        
        if (difference <= magnitude) {
            vec1.toArray(vec0, off0);
        }
        else if (difference > 0.0) {
            vec0[off0] += (vec1.x - vec0[off0]) * magnitude / difference;
            vec0[off0 + 1] += (vec1.y - vec0[off0 + 1]) * magnitude / difference;
        }
    }
    
    /**
     * Modifies vec0 to be magnitude closer to vec1.
     * 
     * @param vec0
     * @param off0
     * @param vec1
     * @param magnitude
     */
    public static void tweak(float[] vec0, int off0, Vec3D vec1, double magnitude) {
        // Same snap and stepping rules as the array form, over three components at off0.
        double difference = vec1.distance(vec0, off0);
        
        if (difference <= magnitude) {
            vec1.toArray(vec0, off0);
        }
        else if (difference > 0.0) {
            vec0[off0] += (vec1.x - vec0[off0]) * magnitude / difference;
            vec0[off0 + 1] += (vec1.y - vec0[off0 + 1]) * magnitude / difference;
            vec0[off0 + 2] += (vec1.z - vec0[off0 + 2]) * magnitude / difference;
        }
    }
    
    /**
     * Modifies vec0 to be magnitude closer to vec1.
     * 
     * @param vec0
     * @param off0
     * @param vec1
     * @param magnitude
     */
    public static void tweak(double[] vec0, int off0, Vec3D vec1, double magnitude) {
        double difference = vec1.distance(vec0, off0);
        
        if (difference <= magnitude) {
            vec1.toArray(vec0, off0);
        }
        else if (difference > 0.0) {
            vec0[off0] += (vec1.x - vec0[off0]) * magnitude / difference;
            vec0[off0 + 1] += (vec1.y - vec0[off0 + 1]) * magnitude / difference;
            vec0[off0 + 2] += (vec1.z - vec0[off0 + 2]) * magnitude / difference;
        }
    }
    
    //LERP
    /**
     * Linearly interpolates vec0 to factor closer to vec1. Does not make vec0 a
     * linear interpolation of itself and vec1.
     * 
     * @param vec0
     * @param off0
     * @param vec1
     * @param off1
     * @param len
     */
    public static void lerp(float[] vec0, int off0, float[] vec1, int off1, int len, double factor) {
        for (int i = off0, j = off1, k = 0; k < len; k++, i++, j++) {
            // Each component moves the fraction factor of its gap. vec0 2, vec1 10 and factor 0.25
            // give 4. Factor 0 leaves vec0 as it is, and 1 makes it vec1. Repeated calls with the
            // same factor close the same fraction of the remaining gap each time. The gap is a
            // float subtraction before it meets the double factor.
            vec0[i] += (vec1[j] - vec0[i]) * factor;
        }
    }
    
    /**
     * Linearly interpolates vec0 to factor closer to vec1. Does not make vec0 a
     * linear interpolation of itself and vec1.
     * 
     * @param vec0
     * @param off0
     * @param vec1
     * @param off1
     * @param len
     */
    public static void lerp(double[] vec0, int off0, double[] vec1, int off1, int len, double factor) {
        for (int i = off0, j = off1, k = 0; k < len; k++, i++, j++) {
            vec0[i] += (vec1[j] - vec0[i]) * factor;
        }
    }
    
    /**
     * Linearly interpolates vec0 to factor closer to vec1. Does not make vec0 a
     * linear interpolation of itself and vec1.
     * 
     * @param vec0
     * @param off0
     * @param vec1
     * @param factor
     */
    public static void lerp(float[] vec0, int off0, Vec2D vec1, double factor) {
        vec0[off0] += (vec1.x - vec0[off0]) * factor;
        vec0[off0 + 1] += (vec1.y - vec0[off0 + 1]) * factor;
    }
    
    /**
     * Linearly interpolates vec0 to factor closer to vec1. Does not make vec0 a
     * linear interpolation of itself and vec1.
     * 
     * @param vec0
     * @param off0
     * @param vec1
     * @param factor
     */
    public static void lerp(double[] vec0, int off0, Vec2D vec1, double factor) {
        vec0[off0] += (vec1.x - vec0[off0]) * factor;
        vec0[off0 + 1] += (vec1.y - vec0[off0 + 1]) * factor;
    }
    
    /**
     * Linearly interpolates vec0 to factor closer to vec1. Does not make vec0 a
     * linear interpolation of itself and vec1.
     * 
     * @param vec0
     * @param off0
     * @param vec1
     * @param factor
     */
    public static void lerp(float[] vec0, int off0, Vec3D vec1, double factor) {
        vec0[off0] += (vec1.x - vec0[off0]) * factor;
        vec0[off0 + 1] += (vec1.y - vec0[off0 + 1]) * factor;
        vec0[off0 + 2] += (vec1.z - vec0[off0 + 2]) * factor;
    }
    
    /**
     * Linearly interpolates vec0 to factor closer to vec1. Does not make vec0 a
     * linear interpolation of itself and vec1.
     * 
     * @param vec0
     * @param off0
     * @param vec1
     * @param factor
     */
    public static void lerp(double[] vec0, int off0, Vec3D vec1, double factor) {
        vec0[off0] += (vec1.x - vec0[off0]) * factor;
        vec0[off0 + 1] += (vec1.y - vec0[off0 + 1]) * factor;
        vec0[off0 + 2] += (vec1.z - vec0[off0 + 2]) * factor;
    }
    
    /**
     * Sets vec0 to vec2 * (1 - factor) + vec1 * factor.
     * 
     * @param vec0
     * @param off0
     * @param vec1
     * @param off1
     * @param vec2
     * @param off2
     * @param len
     */
    public static void lerp(float[] vec0, int off0, float[] vec1, int off1, float[] vec2, int off2, int len, double factor) {
        int i = off0;
        int j = off1;
        int k = off2;
        
        for (int count = 0; count < len; count++) {
            // factor weights vec1, not vec2: factor 0 gives vec2, and factor 1 gives vec1. With
            // vec2 0, vec1 10 and factor 0.3, the result is 3. The sum is computed in double and
            // rounded to float once, and each element is read before it is stored.
            vec0[i++] = (float)((vec2[k++] * (1.0 - factor)) + (vec1[j++] * factor));
        }
    }
    
    /**
     * Sets vec0 to vec2 * (1 - factor) + vec1 * factor.
     * 
     * @param vec0
     * @param off0
     * @param vec1
     * @param off1
     * @param vec2
     * @param off2
     * @param len
     */
    public static void lerp(double[] vec0, int off0, double[] vec1, int off1, double[] vec2, int off2, int len, double factor) {
        int i = off0;
        int j = off1;
        int k = off2;
        
        for (int count = 0; count < len; count++) {
            // Same weighting as the float form: factor 0 gives vec2 and 1 gives vec1. vec0 may be
            // the same array at the same offset as vec1 or vec2, since both inputs are read before
            // the store.
            vec0[i++] = (vec2[k++] * (1.0 - factor)) + (vec1[j++] * factor);
        }
    }
    
    //CAPPED ACCELERATION FUNCTION
    // amount < 0 slows down, stopping once the length would reach zero or below.
    /**
     * Accelerates vec by amount.
     * 
     * @param vec
     * @param off
     * @param len
     * @param amount 
     */
    public static void accelerate(float[] vec, int off, int len, double amount) {
        // Changes the length of vec by amount while keeping its direction. Example: length 5 with
        // amount 2 scales by 1.4 to length 7, and amount -3 scales by 0.4 to length 2.
        double vecLen = len(vec, off, len);
        
        // A slowdown at least as large as the current length zeroes the vector instead of
        // reversing it. Length 5 with amount -5 or -8 gives all zeros. A zero vector with a
        // positive amount fails both tests and stays zero, since it has no direction to grow
        // along. A NaN length also leaves vec unchanged.
        if (vecLen <= -amount) Arrays.fill(vec, off, off + len, 0.0f);
        else if (vecLen > 0.0) multiply(vec, off, len, 1.0 + amount / vecLen);
    }
    
    
    /**
     * Accelerates vec by amount.
     * 
     * @param vec
     * @param off
     * @param len
     * @param amount 
     */
    public static void accelerate(double[] vec, int off, int len, double amount) {
        // Same rules as the float form. Length 5 with amount 2 becomes 7, and with amount -5 or
        // less it becomes all zeros.
        double vecLen = len(vec, off, len);
        
        if (vecLen <= -amount) Arrays.fill(vec, off, off + len, 0.0);
        else if (vecLen > 0.0) multiply(vec, off, len, 1.0 + amount / vecLen);
    }
}
