package owg.util.math;

/**
 * A 4x4 float matrix stored column-major, as OpenGL expects: element (row r, column c) is
 * m[c*4+r], and the translation sits at m[12..14].
 * <p>
 * translate, scale, rotate, mult and lookAt multiply on the right, like the fixed-function GL
 * matrix stack (this = this*B). perspective and ortho overwrite the matrix.
 */
public class Matrix4x4F
{
	public final float[] m;

	public static float[] newIdentityMatrix4x4F()
	{
		return new float[] {1,0,0,0, 0,1,0,0, 0,0,1,0, 0,0,0,1};
	}

	/**Creates an identity matrix.*/
	public Matrix4x4F()
	{
		this(newIdentityMatrix4x4F());
	}

	/**Wraps the given 16 floats (column-major) without copying them.*/
	public Matrix4x4F(float[] m)
	{
		this.m = m;
	}

	/**Takes the 16 elements in column-major order.*/
	public Matrix4x4F(float m0, float m1, float m2, float m3, float m4, float m5, float m6, float m7,
		float m8, float m9, float m10, float m11, float m12, float m13, float m14, float m15)
	{
		this(new float[] {m0,m1,m2,m3, m4,m5,m6,m7, m8,m9,m10,m11, m12,m13,m14,m15});
	}

	public void identity()
	{
		System.arraycopy(newIdentityMatrix4x4F(), 0, m, 0, 16);
	}

	public void set(Matrix4x4F other)
	{
		System.arraycopy(other.m, 0, m, 0, 16);
	}

	/**this = this*b, with b given as 16 floats in column-major order.*/
	public void mult(float[] b)
	{
		mult(m, m.clone(), b);
	}

	/**this = this*B, with the 16 elements of B given in column-major order.*/
	public void mult(float b0, float b1, float b2, float b3, float b4, float b5, float b6, float b7,
		float b8, float b9, float b10, float b11, float b12, float b13, float b14, float b15)
	{
		mult(new float[] {b0,b1,b2,b3, b4,b5,b6,b7, b8,b9,b10,b11, b12,b13,b14,b15});
	}

	/**this = a*this, with a given as 16 floats in column-major order.*/
	public void multRev(float[] a)
	{
		mult(m, a, m.clone());
	}

	/**dst = a*b; dst must be neither a nor b.*/
	protected static void mult(float[] dst, float[] a, float[] b)
	{
		for (int c = 0; c < 4; c++)
			for (int r = 0; r < 4; r++)
				dst[c*4+r] = a[r]*b[c*4] + a[4+r]*b[c*4+1] + a[8+r]*b[c*4+2] + a[12+r]*b[c*4+3];
	}

	public void translate(double x, double y, double z)
	{
		// Only the last column changes: it gains the first three columns weighted by x, y, z.
		for (int r = 0; r < 4; r++)
			m[12+r] += (float)(m[r]*x + m[4+r]*y + m[8+r]*z);
	}

	public void scale(double s)
	{
		scale(s, s, s);
	}

	public void scale(double x, double y, double z)
	{
		for (int r = 0; r < 4; r++)
		{
			m[r] *= x;
			m[4+r] *= y;
			m[8+r] *= z;
		}
	}

	/**Rotates by the angle in degrees about the axis (x, y, z), like glRotate.*/
	public void rotate(double angleDeg, double x, double y, double z)
	{
		final double len = Math.sqrt(x*x + y*y + z*z);
		x /= len;
		y /= len;
		z /= len;
		final double a = Math.toRadians(angleDeg);
		final double c = Math.cos(a), s = Math.sin(a), t = 1-c;
		mult(new float[] {
			(float)(t*x*x + c),   (float)(t*x*y + s*z), (float)(t*x*z - s*y), 0,
			(float)(t*x*y - s*z), (float)(t*y*y + c),   (float)(t*y*z + s*x), 0,
			(float)(t*x*z + s*y), (float)(t*y*z - s*x), (float)(t*z*z + c),   0,
			0, 0, 0, 1});
	}

	/**Overwrites this with a perspective projection like gluPerspective; fovy in degrees.*/
	public void perspective(float fovyDeg, float aspect, float zNear, float zFar)
	{
		final float f = (float)(1/Math.tan(Math.toRadians(fovyDeg)/2));
		java.util.Arrays.fill(m, 0);
		m[0] = f/aspect;
		m[5] = f;
		m[10] = (zFar+zNear)/(zNear-zFar);
		m[11] = -1;
		m[14] = 2*zFar*zNear/(zNear-zFar);
	}

	/**Overwrites this with an orthographic projection like glOrtho.*/
	public void ortho(float left, float right, float bottom, float top, float zNear, float zFar)
	{
		java.util.Arrays.fill(m, 0);
		m[0] = 2/(right-left);
		m[5] = 2/(top-bottom);
		m[10] = -2/(zFar-zNear);
		m[12] = -(right+left)/(right-left);
		m[13] = -(top+bottom)/(top-bottom);
		m[14] = -(zFar+zNear)/(zFar-zNear);
		m[15] = 1;
	}

	/**
	 * Multiplies this by a view matrix like gluLookAt. Left-handed swaps the side axis, which
	 * mirrors x.
	 */
	public void lookAt(Vec3D from, Vec3D to, Vec3D up, boolean leftHanded)
	{
		final Vec3D f = to.sub(from).normalize();
		final Vec3D s = (leftHanded ? up.cross(f) : f.cross(up)).normalize();
		final Vec3D u = leftHanded ? f.cross(s) : s.cross(f);
		mult(new float[] {
			(float)s.x, (float)u.x, (float)-f.x, 0,
			(float)s.y, (float)u.y, (float)-f.y, 0,
			(float)s.z, (float)u.z, (float)-f.z, 0,
			0, 0, 0, 1});
		translate(-from.x, -from.y, -from.z);
	}

	/**
	 * v = this*v on len components at off. With len 4 the full homogeneous vector is used; with
	 * len 3 it is a point (w = 1) and the result is divided by the resulting w.
	 */
	public void postMultiply(float[] v, int off, int len)
	{
		final float x = v[off], y = v[off+1], z = v[off+2], w = len == 4 ? v[off+3] : 1;
		final float[] r = new float[4];
		for (int i = 0; i < 4; i++)
			r[i] = m[i]*x + m[4+i]*y + m[8+i]*z + m[12+i]*w;
		if (len == 4)
			System.arraycopy(r, 0, v, off, 4);
		else
			for (int i = 0; i < 3; i++)
				v[off+i] = r[i]/r[3];
	}

	/**Inverts this in place (general inverse by cofactors).*/
	public void invert()
	{
		final float[] a = m.clone();
		final float[] inv = new float[16];
		for (int c = 0; c < 4; c++)
			for (int r = 0; r < 4; r++)
			{
				// inv(r,c) = cofactor(c,r)/det: the 3x3 minor without row c and column r.
				float[] s = new float[9];
				int k = 0;
				for (int cc = 0; cc < 4; cc++)
					if (cc != r)
						for (int rr = 0; rr < 4; rr++)
							if (rr != c)
								s[k++] = a[cc*4+rr];
				float minor = s[0]*(s[4]*s[8]-s[5]*s[7]) - s[3]*(s[1]*s[8]-s[2]*s[7]) + s[6]*(s[1]*s[5]-s[2]*s[4]);
				inv[c*4+r] = ((r+c) % 2 == 0) ? minor : -minor;
			}
		// Expanding along row 0 of a: det = sum over c of a(0,c)*cofactor(0,c) = a[c*4]*inv[c].
		final float det = a[0]*inv[0] + a[4]*inv[1] + a[8]*inv[2] + a[12]*inv[3];
		for (int i = 0; i < 16; i++)
			m[i] = inv[i]/det;
	}
}
