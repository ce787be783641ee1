package owg.gl.shader;

import com.jogamp.opengl.GL2GL3;
import com.jogamp.opengl.GLException;

import owg.gl.shaderparam.AttribParam;
import owg.util.color.ARGB;

/**
 * Vertex attributes whose locations are fixed when a program is
 * {@link Shaders#link(GL2GL3, int, int...) linked}.
 */
public enum VertexAttribute {

    /**
     * Available in the shader program in location 0.
     */
    POSITION("vertexPosition"),
    /**
     * Available in the shader program in location 1.
     */
    NORMAL("vertexNormal"),
    /**
     * Available in the shader program in location 2.
     */
    TANGENT("vertexTangent"),
    /**
     * Available in the shader program in location 3.
     */
    BITANGENT("vertexBitangent"),
    /**
     * Available in the shader program in location 4.
     */
    TANGENT_SPACE("tangentSpace"),
    /**
     * Available in the shader program in location 5.
     */
    COLOR("vertexColor"),
    /**
     * Available in the shader program in location 6.
     */
    TEXTURE_COORDINATE_0("vertexTexCoord0"),
    /**
     * Available in the shader program in location 7.
     */
    TEXTURE_COORDINATE_1("vertexTexCoord1"),
    /**
     * Available in the shader program in location 8.
     */
    TEXTURE_COORDINATE_2("vertexTexCoord2"),
    /**
     * Available in the shader program in location 9.
     */
    TEXTURE_COORDINATE_3("vertexTexCoord3"),

    /**
     * Available in the shader program in location 10.
     */
    BONE_INDICES("vertexBoneIndices"),
    /**
     * Available in the shader program in location 11.
     */
    BONE_WEIGHTS("vertexBoneWeights"),

    /**
     * Available in the shader program in location 12.
     */
    AUX0("vertexAux0"),
    /**
     * Available in the shader program in location 13.
     */
    AUX1("vertexAux1"),
    /**
     * Available in the shader program in location 14.
     */
    AUX2("vertexAux2"),
    /**
     * Available in the shader program in location 15.
     */
    AUX3("vertexAux3");

    /**
     * The name of this attribute, as it is used in shader source code.
     */
    public final String attributeName;

    /**
     * One parameter object of each kind per constant, built once. Enum constants are global, so
     * every caller shares these objects, and each setter call overwrites the value from the
     * previous call. Apply a returned object before setting it again.
     */
    protected final AttribParam.F1e float1;
    protected final AttribParam.F1v float1v;

    protected final AttribParam.F2e float2;
    protected final AttribParam.F2v float2v;

    protected final AttribParam.F3e float3;
    protected final AttribParam.F3v float3v;

    protected final AttribParam.F4e float4;
    protected final AttribParam.F4v float4v;

    /**
     * Each parameter keeps the attribute name and looks its location up by name when applied, not
     * by this constant's ordinal.
     */
    private VertexAttribute(String attributeName) {
        this.attributeName = attributeName;
        this.float1 = new AttribParam.F1e(attributeName);
        this.float1v = new AttribParam.F1v(attributeName);
        this.float2 = new AttribParam.F2e(attributeName);
        this.float2v = new AttribParam.F2v(attributeName);
        this.float3 = new AttribParam.F3e(attributeName);
        this.float3v = new AttribParam.F3v(attributeName);
        this.float4 = new AttribParam.F4e(attributeName);
        this.float4v = new AttribParam.F4v(attributeName);
    }

    /**
     * Get the attribute location for this attribute in the specified shader
     * program, or throw an exception if the location does not exist.
     *
     * @param gl your GL context
     * @param program the handle of the shader program
     *
     * @return the attribute location
     *
     * @throws GLException if the attribute location does not exist
     */
    public int require(GL2GL3 gl, int program) throws GLException {
        // -1 is GL's result for an attribute that is not active. This includes an attribute that
        // is declared but unused and so dropped by the compiler.
        final int loc = get(gl, program);
        if (loc == -1) {
            throw new GLException("Shader program " + program + " is missing the required vertex attribute " + attributeName);
        }
        return loc;
    }

    /**
     * Get the attribute location for this attribute in the specified shader
     * program, or return a location of {@code -1} if the attribute is not an
     * active attribute of the program.
     *
     * @param gl your GL context
     * @param program the handle of the shader program
     *
     * @return the attribute location, or {@code -1} if the attribute is not an
     * active attribute of the program.
     */
    public int get(GL2GL3 gl, int program) {
        // For a program linked by Shaders.link, an active attribute's location equals this
        // constant's ordinal.
        return gl.glGetAttribLocation(program, attributeName);
    }

    /**
     * Set a single scalar value on this attribute's shared parameter object.
     *
     * @param x the single scalar value
     *
     * @return the attribute parameter object, ready to be
     * {@link AttribParam#apply(GL2GL3, ShaderProgram, BindingPoints) applied}
     * to a shader program
     */
    public AttribParam.F1e float1(float x) {
        this.float1.set(x);
        return this.float1;
    }

    /**
     * Set a single scalar value on this attribute's shared parameter object.
     *
     * @param vec the parameter data
     * @param off the offset of the scalar values in {@code vec}
     *
     * @return the attribute parameter object, ready to be
     * {@link AttribParam#apply(GL2GL3, ShaderProgram, BindingPoints) applied}
     * to a shader program
     */
    public AttribParam.F1v float1(
            float[] vec, int off) {
        // The array is stored by reference. Changes to it before the parameter is applied are
        // seen, and the offset is not checked until the GL call.
        this.float1v.set(vec, off);
        return this.float1v;
    }

    /**
     * Set two scalar values on this attribute's shared parameter object.
     *
     * @param x the first scalar value
     * @param y the second scalar value
     *
     * @return the attribute parameter object, ready to be
     * {@link AttribParam#apply(GL2GL3, ShaderProgram, BindingPoints) applied}
     * to a shader program
     */
    public AttribParam.F2e float2(float x,
            float y) {
        this.float2.set(x, y);
        return this.float2;
    }

    /**
     * Set two scalar values on this attribute's shared parameter object.
     *
     * @param vec the parameter data
     * @param off the offset of the two scalar values in {@code vec}
     *
     * @return the attribute parameter object, ready to be
     * {@link AttribParam#apply(GL2GL3, ShaderProgram, BindingPoints) applied}
     * to a shader program
     */
    public AttribParam.F2v float2(
            float[] vec, int off) {
        this.float2v.set(vec, off);
        return this.float2v;
    }

    /**
     * Set three scalar values on this attribute's shared parameter object.
     *
     * @param x the first scalar value
     * @param y the second scalar value
     * @param z the third scalar value
     *
     * @return the attribute parameter object, ready to be
     * {@link AttribParam#apply(GL2GL3, ShaderProgram, BindingPoints) applied}
     * to a shader program
     */
    public AttribParam.F3e float3(float x,
            float y, float z) {
        this.float3.set(x, y, z);
        return this.float3;
    }

    /**
     * Set three scalar values on this attribute's shared parameter object.
     *
     * @param vec the parameter data
     * @param off the offset of the three scalar values in {@code vec}
     *
     * @return the attribute parameter object, ready to be
     * {@link AttribParam#apply(GL2GL3, ShaderProgram, BindingPoints) applied}
     * to a shader program
     */
    public AttribParam.F3v float3(
            float[] vec, int off) {
        this.float3v.set(vec, off);
        return this.float3v;
    }

    /**
     * Set four scalar values on this attribute's shared parameter object.
     *
     * @param x the first scalar value
     * @param y the second scalar value
     * @param z the third scalar value
     * @param w the fourth scalar value
     *
     * @return the attribute parameter object, ready to be
     * {@link AttribParam#apply(GL2GL3, ShaderProgram, BindingPoints) applied}
     * to a shader program
     */
    public AttribParam.F4e float4(float x,
            float y, float z, float w) {
        this.float4.set(x, y, z, w);
        return this.float4;
    }

    /**
     * Set four scalar values on this attribute's shared parameter object.
     *
     * @param vec the parameter data
     * @param off the offset of the four scalar values in {@code vec}
     *
     * @return the attribute parameter object, ready to be
     * {@link AttribParam#apply(GL2GL3, ShaderProgram, BindingPoints) applied}
     * to a shader program
     */
    public AttribParam.F4v float4(
            float[] vec, int off) {
        this.float4v.set(vec, off);
        return this.float4v;
    }

    /**
     * Set a packed ARGB value as four scalar values (red, green, blue, alpha)
     * on this attribute's shared parameter object.
     *
     * @param argb the 32 bit packed color value in ARGB format
     *
     * @return the attribute parameter object, ready to be
     * {@link AttribParam#apply(GL2GL3, ShaderProgram, BindingPoints) applied}
     * to a shader program
     */
    public AttribParam.F4e argb(int argb) {
        // This reuses the same object as float4(x, y, z, w), overwriting its value. Components go
        // in red, green, blue, alpha order, not in the packed ARGB order.
        this.float4.set(ARGB.rf(argb), ARGB.gf(argb), ARGB.bf(argb), ARGB.af(argb));
        return this.float4;
    }

}
