/*
 * Holds a 2D vector with final coordinates; add returns a new vector instead of changing this one,
 * and distances go through Trig.dist.
 */
package owg.util.math;

/** An immutable 2D vector, the counterpart of Vec3D. */
public class Vec2D
{
	public final double x;
	public final double y;

	public static final Vec2D ZERO = new Vec2D(0,0);

	public Vec2D(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	public Vec2D add(double dx, double dy)
	{
		return new Vec2D(x+dx, y+dy);
	}

	public float xf()
	{
		return (float)x;
	}

	public float yf()
	{
		return (float)y;
	}

	public double distance(double otherX, double otherY)
	{
		return Trig.dist(otherX-x, otherY-y);
	}

	/**
	 * Reads the point from other[otherOffset] and the element after it, widening each float to
	 * double before measuring.
	 */
	public double distance(float[] other, int otherOffset)
	{
		return this.distance(other[otherOffset],other[otherOffset+1]);
	}

	public double distance(double[] other, int otherOffset)
	{
		return this.distance(other[otherOffset],other[otherOffset+1]);
	}

	public void toArray(double[] dst, int off)
	{
		dst[off] = x;
		dst[off+1] = y;
	}

	/**
	 * Narrowing to float rounds each coordinate to the nearest float value.
	 */
	public void toArray(float[] dst, int off)
	{
		dst[off] = (float)x;
		dst[off+1] = (float)y;
	}
}
