package owg.util.math;

/** Trigonometry in degrees; the names ending in Rad work in radians. The y axis points down, as in Vec3D. */
public class Trig
{
	public static double sin(double deg)
	{
		return Math.sin(Math.toRadians(deg));
	}

	public static double cos(double deg)
	{
		return Math.cos(Math.toRadians(deg));
	}

	public static double tan(double deg)
	{
		return Math.tan(Math.toRadians(deg));
	}

	/** The angle in degrees whose cosine is v. */
	public static double acos(double v)
	{
		return Math.toDegrees(acosRad(v));
	}

	public static double acosRad(double v)
	{
		return Math.acos(v);
	}

	public static double sq(double v)
	{
		return v*v;
	}

	/** The length of the vector (dx, dy). */
	public static double dist(double dx, double dy)
	{
		return Math.sqrt(sqDist(dx, dy));
	}

	/** The length of the vector (dx, dy, dz). */
	public static double dist(double dx, double dy, double dz)
	{
		return Math.sqrt(sqDist(dx, dy, dz));
	}

	/** The distance between the points (x1, y1) and (x2, y2). */
	public static double dist(double x1, double y1, double x2, double y2)
	{
		return dist(x2-x1, y2-y1);
	}

	public static double sqDist(double dx, double dy)
	{
		return dx*dx+dy*dy;
	}

	public static double sqDist(double dx, double dy, double dz)
	{
		return dx*dx+dy*dy+dz*dz;
	}

	/** The direction in degrees, in [0, 360), from (x1, y1) towards (x2, y2); y points down. */
	public static double dir(double x1, double y1, double x2, double y2)
	{
		return Modulo.mod(Math.toDegrees(Math.atan2(-(y2-y1), x2-x1)), 360);
	}
}
