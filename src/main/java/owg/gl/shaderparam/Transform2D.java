/*
 * Holds a 2D affine transform and uploads it as a column-major 3x3 matrix to a named uniform.
 * Builder methods change transform in place and return this for chaining, and each compound
 * operation passes the reused temp object to AffineTransform. getMatrix refills the same matrix
 * array on every call, which apply then sends with transpose false.
 */
package owg.gl.shaderparam;

import com.jogamp.opengl.GL2GL3;

import jogamp.graph.geom.plane.AffineTransform;

import owg.gl.shader.ShaderProgram;
import owg.gl.shader.ShaderUniform;
import owg.util.math.Vec2D;

/**
 * A 3x3 linear, column-major, 2D homogeneous transformation matrix (in OpenGL).
 */
public class Transform2D implements ShaderParameter {

    protected final String uniformName;

    /**
     * Stored by reference as passed in; getTransform hands out this same live object, so changes
     * made through it reach the next upload.
     */
    protected final AffineTransform transform;
    /**
     * Scratch object lent to translate, scale, shear and rotate so composing does not allocate on
     * every call.
     */
    protected final AffineTransform temp;
    /**
     * Reused output of getMatrix; an array a caller kept from an earlier call is overwritten by
     * the next one.
     */
    protected final float[] matrix;

    public Transform2D() {
        this(ShaderUniform.TRANSFORM.uniformName, new AffineTransform());
    }

    public Transform2D(ShaderUniform uniform) {
        this(uniform.uniformName, new AffineTransform());
    }

    public Transform2D(String uniformName, AffineTransform transform) {
        this.temp = new AffineTransform();
        this.matrix = new float[9];
        this.uniformName = uniformName;
        this.transform = transform;
    }

    @Override
    public boolean covers(Type type, String name) {
        if (type == Type.UNIFORM && name.equals(uniformName)) {
            return true;
        }
        return false;
    }

    /**
     * Columns are (scaleX, shearY, 0), (shearX, scaleY, 0), (translateX, translateY, 1); a pure
     * translation by (5, 7) yields 1,0,0, 0,1,0, 5,7,1.
     */
    public float[] getMatrix() {
        matrix[0] = transform.getScaleX();
        matrix[1] = transform.getShearY();
        matrix[2] = 0;
        matrix[3] = transform.getShearX();
        matrix[4] = transform.getScaleY();
        matrix[5] = 0;
        matrix[6] = transform.getTranslateX();
        matrix[7] = transform.getTranslateY();
        matrix[8] = 1;
        return matrix;
    }

    @Override
    public void apply(GL2GL3 gl, ShaderProgram shaderProgram, BindingPoints bp) {
        final int location = shaderProgram.getUniformLocation(uniformName);
        if (location > -1) {
            gl.glUniformMatrix3fv(location, 1, false, this.getMatrix(), 0);
        }
    }

    /**
     * Determinant of the 2x2 linear part, with each product widened to double first; a scale of
     * (2, 3) gives 6, and translation never affects it.
     */
    public double getDeterminant() {
        return ((double) transform.getScaleX()) * transform.getScaleY() - ((double) transform.getShearX()) * transform.getShearY();
    }

    public Transform2D setTransform(AffineTransform t) {
        transform.setTransform(t);
        return this;
    }

    public AffineTransform getTransform() {
        return this.transform;
    }

    public Transform2D setToIdentity() {
        transform.setToIdentity();
        return this;
    }

    public boolean isIdentity() {
        return transform.isIdentity();
    }

    /**
     * Double arguments here and in the other builders are narrowed to float before reaching
     * AffineTransform.
     */
    public Transform2D setToTranslation(double mx, double my) {
        this.transform.setToTranslation((float) mx, (float) my);
        return this;
    }

    public Transform2D translate(Vec2D m) {
        return this.translate(m.x, m.y);
    }

    public Transform2D translate(double mx, double my) {
        this.transform.translate((float) mx, (float) my, temp);
        return this;
    }

    // Angles are in degrees; the sign is inverted before passing to AffineTransform
    public Transform2D setToRotation(double angle) {
        this.transform.setToRotation(-(float) (angle * (Math.PI / 180.0)));
        return this;
    }

    public Transform2D setToRotation(double angle, double px, double py) {
        this.transform.setToRotation(-(float) (angle * (Math.PI / 180.0)), (float) px, (float) py);
        return this;
    }

    public Transform2D setToScale(double scx, double scy) {
        this.transform.setToScale((float) scx, (float) scy);
        return this;
    }

    public Transform2D scale(Vec2D sc) {
        return this.scale(sc.x, sc.y);
    }

    public Transform2D scale(double scx, double scy) {
        this.transform.scale((float) scx, (float) scy, temp);
        return this;
    }

    public Transform2D setToShear(double shx, double shy) {
        this.transform.setToShear((float) shx, (float) shy);
        return this;
    }

    public Transform2D shear(double shx, double shy) {
        this.transform.shear((float) shx, (float) shy, temp);
        return this;
    }

    /**
     * Uses the same degree conversion and sign flip as setToRotation, but composes the rotation
     * onto the current transform instead of replacing it.
     */
    public Transform2D rotate(double angle) {
        this.transform.rotate(-(float) (angle * (Math.PI / 180.0)), temp);
        return this;
    }

    public Transform2D rotate(double angle, double px, double py) {
        this.transform.rotate(-(float) (angle * (Math.PI / 180.0)), (float) px, (float) py, temp);
        return this;
    }

    /**
     * concatenate applies tR to points before the current transform; preConcatenate below applies
     * tL after it.
     */
    public Transform2D concatenate(AffineTransform tR) {
        this.transform.concatenate(tR);
        return this;
    }

    public Transform2D preConcatenate(AffineTransform tL) {
        this.transform.preConcatenate(tL);
        return this;
    }

    public Transform2D createInverse() throws IllegalStateException {
        return this.createInverse(uniformName);
    }

    /**
     * Inverts [a c tx; b d ty] as [d -c; -b a]/det with translation -(inverse times t). Example:
     * scale 2 plus translation (4, 6) gives det 4, scale 0.5 and translation (-2, -3). The result
     * is a new object using the given uniform name, and this one is left unchanged.
     */
    public Transform2D createInverse(String uniformName) throws IllegalStateException {
        final double det = getDeterminant();
        // Determinants below 1e-20 in magnitude count as singular rather than producing huge or
        // infinite entries.
        if (Math.abs(det) < 1e-20) {
            throw new IllegalStateException("Determinant is zero");
        } else {
            final double m00 = transform.getScaleX();
            final double m10 = transform.getShearY();
            final double m01 = transform.getShearX();
            final double m11 = transform.getScaleY();
            final double m02 = transform.getTranslateX();
            final double m12 = transform.getTranslateY();
            return new Transform2D(uniformName, new AffineTransform(
                    (float) (m11 / det), (float) (-m10 / det),
                    (float) (-m01 / det), (float) (m00 / det),
                    (float) ((m01 * m12 - m11 * m02) / det),
                    (float) ((m10 * m02 - m00 * m12) / det)));
        }
    }

    /**
     * Maps the rectangle onto clip space from -1 to 1, with points translated first and scaled
     * second. Example: x 0 and width 800 send 0 to -400 then -1, and 800 to 1; with yDown, y 0 of
     * a height of 600 maps to +1, the top.
     */
    public Transform2D setToOrtho(double x, double y, double width, double height, boolean yDown) {
        this.transform.setToScale(2f / (float) width, (yDown ? -2f : 2f) / (float) height);
        this.transform.translate((float) (-x - width / 2d), (float) (-y - height / 2d), temp);
        return this;
    }

    /**
     * Same mapping as setToOrtho, but the scale is composed onto the current transform instead of
     * replacing it.
     */
    public Transform2D ortho(double x, double y, double width, double height, boolean yDown) {
        this.transform.scale(2f / (float) width, (yDown ? -2f : 2f) / (float) height, temp);
        this.transform.translate((float) (-x - width / 2d), (float) (-y - height / 2d), temp);
        return this;
    }

    @Override
    public final String toString() {
        return transform.toString();
    }

    @Override
    public Transform2D clone() {
        // Clones the transform, and the constructor gives the copy its own temp and matrix, so no
        // state is shared.
        return new Transform2D(uniformName, transform.clone());
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hashCode depend only on the transform; two objects bound to different
        // uniforms compare equal when their matrices match.
        if (obj instanceof Transform2D
                && ((Transform2D) obj).transform.equals(transform)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return transform.hashCode();
    }

}
