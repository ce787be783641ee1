package owg.util.math;

/**
 * A 3x3 float matrix stored column-major, as OpenGL expects: element (row r, column c) is
 * m[c*3+r].
 */
public class Matrix3x3F
{
	public final float[] m;

	public static float[] newIdentityMatrix3x3F()
	{
		return new float[] {1,0,0, 0,1,0, 0,0,1};
	}

	/**Creates an identity matrix.*/
	public Matrix3x3F()
	{
		this(newIdentityMatrix3x3F());
	}

	/**Wraps the given 9 floats (column-major) without copying them.*/
	public Matrix3x3F(float[] m)
	{
		this.m = m;
	}

	public void identity()
	{
		fill(1,0,0, 0,1,0, 0,0,1);
	}

	/**Takes the 9 elements in column-major order.*/
	public void fill(float m0, float m1, float m2, float m3, float m4, float m5, float m6, float m7, float m8)
	{
		m[0] = m0; m[1] = m1; m[2] = m2;
		m[3] = m3; m[4] = m4; m[5] = m5;
		m[6] = m6; m[7] = m7; m[8] = m8;
	}

	/**Copies 9 floats from src at off.*/
	public void set(float[] src, int off)
	{
		System.arraycopy(src, off, m, 0, 9);
	}

	/**Copies the upper left 3x3 part of the given 4x4 matrix.*/
	public void set(Matrix4x4F other)
	{
		for (int c = 0; c < 3; c++)
			System.arraycopy(other.m, c*4, m, c*3, 3);
	}

	public void transpose()
	{
		fill(m[0], m[3], m[6], m[1], m[4], m[7], m[2], m[5], m[8]);
	}

	/**this = a*this.*/
	public void preMultiply(Matrix3x3F a)
	{
		final float[] b = m.clone();
		for (int c = 0; c < 3; c++)
			for (int r = 0; r < 3; r++)
				m[c*3+r] = a.m[r]*b[c*3] + a.m[3+r]*b[c*3+1] + a.m[6+r]*b[c*3+2];
	}

	/**v = this*v on the 3 components at off.*/
	public void postMultiply(float[] v, int off)
	{
		final float x = v[off], y = v[off+1], z = v[off+2];
		for (int i = 0; i < 3; i++)
			v[off+i] = m[i]*x + m[3+i]*y + m[6+i]*z;
	}

	/**
	 * Reads this rotation matrix as an angle about a unit axis. The axis goes to axis[off..off+2];
	 * the angle in radians, in [0, pi], is returned. Below epsilon the angle is 0 and the axis
	 * is x.
	 */
	public double getAxisAngleRad(float epsilon, float[] axis, int off)
	{
		final double cos = Math.max(-1, Math.min(1, (m[0]+m[4]+m[8]-1)/2.0));
		final double angle = Math.acos(cos);
		// The antisymmetric part is 2*sin(angle)*axis: (R21-R12, R02-R20, R10-R01).
		double x = m[5]-m[7], y = m[6]-m[2], z = m[1]-m[3];
		double len = Math.sqrt(x*x + y*y + z*z);
		if (len < epsilon)
		{
			if (angle < Math.PI/2)
			{
				Vec.set(axis, off, 1, 0, 0);
				return 0;
			}
			// Near a half turn R = 2*a*a^T - I, so the axis comes from the largest column of R+I.
			int c = (m[0] >= m[4] && m[0] >= m[8]) ? 0 : (m[4] >= m[8] ? 1 : 2);
			x = m[c*3] + (c == 0 ? 1 : 0);
			y = m[c*3+1] + (c == 1 ? 1 : 0);
			z = m[c*3+2] + (c == 2 ? 1 : 0);
			len = Math.sqrt(x*x + y*y + z*z);
		}
		Vec.set(axis, off, x/len, y/len, z/len);
		return angle;
	}

	/**Makes this the rotation by angleRad about the unit axis at axis[off..off+2].*/
	public void setAxisAngleRad(double angleRad, float[] axis, int off)
	{
		final double x = axis[off], y = axis[off+1], z = axis[off+2];
		final double c = Math.cos(angleRad), s = Math.sin(angleRad), t = 1-c;
		fill((float)(t*x*x + c),   (float)(t*x*y + s*z), (float)(t*x*z - s*y),
			 (float)(t*x*y - s*z), (float)(t*y*y + c),   (float)(t*y*z + s*x),
			 (float)(t*x*z + s*y), (float)(t*y*z - s*x), (float)(t*z*z + c));
	}
}
