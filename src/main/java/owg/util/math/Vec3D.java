/*
 * Immutable 3D vector of doubles: the coordinates are final, so every arithmetic method builds a
 * new Vec3D or hands back an existing one (this, an argument or a shared constant). It offers
 * queries (length, distance, dot, angle), arithmetic, and conversion to and from strings, arrays
 * and spherical coordinates. Many overloads take three doubles, another Vec3D, or a float/double
 * array with an offset whose three consecutive elements are read. Normalizing steps that would
 * divide by zero return a fallback unit vector, Z unless the caller supplies another. The
 * spherical helpers share one convention: yaw turns from +X toward -Y and pitch is elevation above
 * the XY plane.
 */
package owg.util.math;

public class Vec3D 
{
	/**
	 * Final components make instances immutable, which is why the constants below and method
	 * arguments can be returned directly without copying.
	 */
	public final double x;
	public final double y;
	public final double z;
	
	public static final Vec3D ZERO = new Vec3D(0,0,0);
	public static final Vec3D X = new Vec3D(1,0,0);
	public static final Vec3D Y = new Vec3D(0,1,0);
	public static final Vec3D Z = new Vec3D(0,0,1);
	public static final Vec3D NEG_X = new Vec3D(-1,0,0);
	public static final Vec3D NEG_Y = new Vec3D(0,-1,0);
	public static final Vec3D NEG_Z = new Vec3D(0,0,-1);

	public boolean isFinite()
	{
		if (Double.isFinite(x)&&Double.isFinite(y)&&Double.isFinite(z))
			return true;
		return false;
	}
	
	/**
	 * Scales each component by s before storing, e.g. (1, 2, 3) with s = 2 stores (2, 4, 6).
	 */
	public Vec3D(double x, double y, double z, double s)
	{
		this.x = x*s;
		this.y = y*s;
		this.z = z*s;
	}
	
	public Vec3D(double x, double y, double z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public Vec3D(String str)
			throws IllegalArgumentException
	{
		// The -1 limit keeps trailing empty parts, so "1,2," counts as three parts and fails in
		// parsing rather than being counted as two; each part is trimmed, so "1, 2.5, -3" gives
		// (1, 2.5, -3).
		String[] in = str.split(",", -1);
		if (in.length!=3)
			throw new IllegalArgumentException("3D Vector must have 3 components, got "+in.length+" in: "+str);
		try
		{
			this.x = Double.parseDouble(in[0].trim());
			this.y = Double.parseDouble(in[1].trim());
			this.z = Double.parseDouble(in[2].trim());
		} catch (NumberFormatException e)
		{
			throw new IllegalArgumentException("Error in parsing vector string: "+str,e);
		}
	}
	
	public String toString()
	{
		// Produces "x, y, z", the same comma-separated form the String constructor parses back.
		return ""+x+", "+y+", "+z;
	}
	
	/**
	 * Reads data[offset..offset+2]; float values are widened to double.
	 */
	public Vec3D(float[] data, int offset)
	{
		this(data[offset],data[offset+1],data[offset+2]);
	}

	public Vec3D(double[] data, int offset)
	{
		this(data[offset],data[offset+1],data[offset+2]);
	}
	
	public boolean isZero()
	{
		if (x==0&&y==0&&z==0)
			return true;
		return false;
	}
	
	public boolean lessThan(double threshold)
	{
		// Compares sqLen() with Trig.sq(threshold), so no square root of this vector's length is
		// taken.
		if (sqLen()<Trig.sq(threshold))
			return true;
		return false;
	}
	
	public boolean greaterThan(double threshold)
	{
		if (sqLen()>Trig.sq(threshold))
			return true;
		return false;
	}
	
	public double len()
	{
		return Math.sqrt(sqLen());
	}
	
	public double sqLen()
	{
		return (x*x+y*y+z*z);
	}
	
	public double manLen()
	{
		// Sum of absolute components, e.g. (1, -2, 3) gives 6.
		return Math.abs(this.x)+Math.abs(this.y)+Math.abs(this.z);
	}
	
	public double sqDistance(double otherX, double otherY, double otherZ)
	{
		// All sqDistance and distance overloads funnel into this three-double form; distance takes
		// the square root of it.
		return Trig.sq(otherX-this.x) + Trig.sq(otherY-this.y) + Trig.sq(otherZ-this.z);
	}
	
	public double sqDistance(Vec3D other)
	{
		return this.sqDistance(other.x,other.y,other.z);
	}
	
	public double sqDistance(float[] other, int otherOffset)
	{
		return this.sqDistance(other[otherOffset],other[otherOffset+1],other[otherOffset+2]);
	}
	
	public double sqDistance(double[] other, int otherOffset)
	{
		return this.sqDistance(other[otherOffset],other[otherOffset+1],other[otherOffset+2]);
	}
	
	public double distance(double otherX, double otherY, double otherZ)
	{
		return Math.sqrt(this.sqDistance(otherX,otherY,otherZ));
	}
	
	public double distance(Vec3D other)
	{
		return this.distance(other.x,other.y,other.z);
	}
	
	public double distance(float[] other, int otherOffset)
	{
		return this.distance(other[otherOffset],other[otherOffset+1],other[otherOffset+2]);
	}
	
	public double distance(double[] other, int otherOffset)
	{
		return this.distance(other[otherOffset],other[otherOffset+1],other[otherOffset+2]);
	}

	public double angle(Vec3D other)
	{
		// Scales the radian result by the same factor that toSpherical uses to produce degrees.
		return angleRad(other)*57.29577951308232;
	}

	public double angleRad(Vec3D other)
	{
		// If either vector has zero length the dot product and the length product are both 0, so
		// the quotient handed to Trig.acosRad is NaN.
		return Trig.acosRad(this.dot(other)/(this.len()*other.len()));
	}

	public double dot(Vec3D other)
	{
		return this.x*other.x + this.y*other.y + this.z*other.z;
	}
	
	public double dot(double x, double y, double z)
	{
		return this.x*x + this.y*y + this.z*z;
	}
	
	public double dot(double[] vec, int off)
	{
		return this.x*vec[off] + this.y*vec[off+1] + this.z*vec[off+2];
	}

	public double dot(float[] vec, int off)
	{
		return this.x*vec[off] + this.y*vec[off+1] + this.z*vec[off+2];
	}

	public double[] toArray()
	{
		double[] p = new double[3];
		this.toArray(p, 0);
		return p;
	}
	
	public void toArray(double[] dst, int off)
	{
		dst[off] = x;
		dst[off+1] = y;
		dst[off+2] = z;
	}
	
	public void toArray(float[] dst, int off)
	{
		dst[off] = (float)x;
		dst[off+1] = (float)y;
		dst[off+2] = (float)z;
	}

	public Vec3D normalize()
	{
		return this.normalize(Z);
	}
	
	public Vec3D normalize(Vec3D degenerateUnit)
	{
		// A zero vector gives 0/0 = NaN components, which the isFinite check catches, so
		// degenerateUnit is returned instead of a NaN vector.
		double d = this.len();
		Vec3D n = new Vec3D(this.x / d, this.y / d, this.z / d);
		if (!n.isFinite())
			return degenerateUnit;
		return n;
	}

	public Vec3D multiply(double m)
	{
		return new Vec3D(this.x*m, this.y*m, this.z*m);
	}

	public Vec3D multiply(double mx, double my, double mz)
	{
		return new Vec3D(this.x*mx, this.y*my, this.z*mz);
	}

	public Vec3D multiply(Vec3D other)
	{
		return new Vec3D(this.x*other.x, this.y*other.y, this.z*other.z);
	}

	public Vec3D add(double x, double y, double z)
	{
		return new Vec3D(this.x+x, this.y+y, this.z+z);
	}

	public Vec3D add(double[] vec, int off)
	{
		return new Vec3D(this.x+vec[off], this.y+vec[off+1], this.z+vec[off+2]);
	}

	public Vec3D add(float[] vec, int off)
	{
		return new Vec3D(this.x+vec[off], this.y+vec[off+1], this.z+vec[off+2]);
	}

	public Vec3D add(Vec3D other)
	{		
		return new Vec3D(other.x + this.x, other.y + this.y, other.z + this.z);
	}

	// Multiply-add: this + (x, y, z) * s
	public Vec3D mad(double x, double y, double z, double s)
	{		
		return new Vec3D(this.x + x*s, this.y + y*s, this.z + z*s);
	}

	public Vec3D mad(Vec3D other, double s)
	{		
		return new Vec3D(other.x*s + this.x, other.y*s + this.y, other.z*s + this.z);
	}

	public Vec3D mad(double[] vec, int off, double s)
	{		
		return new Vec3D(vec[off]*s + this.x, vec[off+1]*s + this.y,vec[off+2]*s + this.z);
	}

	public Vec3D mad(float[] vec, int off, double s)
	{		
		return new Vec3D(vec[off]*s + this.x, vec[off+1]*s + this.y,vec[off+2]*s + this.z);
	}

	public Vec3D sub(Vec3D v)
	{
		// mad with scale -1 yields this - v.
		return this.mad(v,-1);
	}
	
	public Vec3D reverse()
	{
		return new Vec3D(-x,-y,-z);
	}
	
	public Vec3D cross(Vec3D other)
	{
		return new Vec3D(this.y*other.z - this.z*other.y, //x
						this.z*other.x - this.x*other.z, //y
						this.x*other.y - this.y*other.x); //z
	}



        /**
         * Finds the unit normal of the surface defined by points a, b and this,
         * computed as the normalized cross product (b - this) x (a - this).
         *
         * @param a First point of the surface
         * @param b Second point of the surface
         * @return Surface normal, or {@link #Z} if the three points are in a line
         */
	public Vec3D normal(Vec3D a, Vec3D b)
	{
            // Operand order sets the sign: the cross product is (b - this) x (a - this), so
            // swapping a and b flips the normal.
            Vec3D v1 = b.sub(this);
            Vec3D v2 = a.sub(this);
            return v1.cross(v2).normalize();
	}

	public Vec3D lerp(Vec3D other, double weight)
	{
		// Weight 0 gives this, 1 gives other, and values outside 0..1 extrapolate; e.g. (0,0,0) to
		// (10,0,0) at 0.25 gives (2.5,0,0).
		return new Vec3D(this.x*(1-weight) + other.x*weight,
						this.y*(1-weight) + other.y*weight,
						this.z*(1-weight) + other.z*weight);
	}
	
	// Changes the length by d, clamping at zero length
	public Vec3D accelerate(double d)
	{
		// A zero-length vector has no direction to grow along, so it is returned unchanged
		// whatever d is.
		double sp = len();
		if (sp==0)
			return this;
		// Shrinking by at least the current length clamps to ZERO instead of reversing direction.
		if (sp<=-d)
			return ZERO;
		// Rescales by (sp + d) / sp: length 5 with d = 3 gives factor 1.6 and length 8; with d =
		// -2, factor 0.6 and length 3.
		d = 1 + d/sp;
		return new Vec3D(x*d, y*d, z*d);
	}
	
	// Moves towards other by at most distance d
	public Vec3D tweakTo(Vec3D other, double d)
	{
		// Non-positive steps never move, so the result cannot head away from other.
		if (d<=0)
			return this;
		double sp = distance(other);
		if (sp<=d)
			return other;
		// d becomes the fraction of the gap to cover: from (0,0,0) toward (10,0,0) with d = 3,
		// fraction 0.3 gives (3,0,0); with d of 10 or more, other itself is returned.
		d/=sp;
		return new Vec3D(x*(1-d)+other.x*d,y*(1-d)+other.y*d,z*(1-d)+other.z*d);
	}
	
	@Override
	public boolean equals(Object other)
	{
		// self check
		if (other == this)
			return true;
		// null and type check
		if (!(other instanceof Vec3D))
			return false;
		// component comparison
		if (this.x==((Vec3D)other).x&&this.y==((Vec3D)other).y&&this.z==((Vec3D)other).z)
			return true;
		return false;
	}

	@Override
	public int hashCode()
	{
		// Each scaled component is truncated to int before summing; equals compares with ==, so
		// 0.0 and -0.0 are equal and both contribute 0 here, keeping equal vectors on equal
		// hashes.
		return (int)(31193*x)+(int)(157*y)+(int)(5809*z);
	}
	
	public boolean isMultipleOf(Vec3D other, double threshold)
	{
		// Exactly one zero vector means no scale factor can relate them; two zero vectors count as
		// multiples.
		if (isZero()!=other.isZero())
			return false;
		if (isZero()&&other.isZero())
			return true;
		double m;
		// Chooses the component of this with the largest magnitude as divisor, which is nonzero
		// here because this is not the zero vector.
		if (Math.abs(x)>Math.abs(y))
		{
			if (Math.abs(z)>Math.abs(x))
				m = other.z/z;
			else
				m = other.x/x;
		} else if (Math.abs(z)>Math.abs(y))
			m = other.z/z;
		else
			m=other.y/y;
		
		// The threshold is an absolute distance between m*this and other: this (0,2,0), other
		// (0,6,0.01) gives m = 3, residual 0.0001, which passes for threshold 0.1.
		if (Trig.sq(m*x - other.x)+Trig.sq(m*y - other.y)+Trig.sq(m*z - other.z)<Trig.sq(threshold))
			return true;
		return false;
	}
	
	public Vec3D direction(Vec3D other)
	{
		return direction(other, Z);
	}

	public Vec3D direction(Vec3D other, Vec3D defaultUnit)
	{
		double dx = other.x-this.x;
		double dy = other.y-this.y;
		double dz = other.z-this.z;
		double d = Trig.dist(dx,dy,dz);
		// Coincident points give d = 0, and overflowing differences give a non-finite d; both
		// return defaultUnit rather than a NaN or zero vector.
		if (d==0||!Double.isFinite(d))
			return defaultUnit;
		return new Vec3D(dx/d,dy/d,dz/d);
	}
	
	public Vec3D direction(Vec3D other, double distance)
	{
		double dx = other.x-this.x;
		double dy = other.y-this.y;
		double dz = other.z-this.z;
		// The caller supplies the already known distance to skip recomputing it; the assertion
		// only runs when assertions are enabled, otherwise a zero distance yields infinite or NaN
		// components.
		assert (distance!=0&&Double.isFinite(distance)) : distance;
		return new Vec3D(dx/distance,dy/distance,dz/distance);
	}
	
        /**
         * Gives the normalized part of this vector that is orthogonal to the
         * line through a and b.
         *
         * @param a Start of the line
         * @param b End of the line
         * @return normalized vector orthogonal to the line
         */
	public Vec3D orthonormalize(Vec3D a, Vec3D b)
	{
		// When a equals b the line direction falls back to Y. Subtracting (this·line)·line removes
		// the component along the line, e.g. this (1,1,0) against the line from the origin to
		// (5,0,0) leaves (0,1,0); a vector parallel to the line leaves zero, which normalizes to
		// Z.
		Vec3D line = a.direction(b, Y);
		return this.mad(line, -this.dot(line)).normalize();
	}
	
        /**
         * Creates a vector at 90° to this one.
         * 
         * @return Orthogonal vector.
         */
	public Vec3D orthonormal()
	{
		// The chosen axis is one along which this vector's component is not the strict largest, so
		// for any nonzero input it is not parallel to dir; its sign is opposite to that component,
		// making basis·dir at most zero.
		Vec3D basis;
		double mx = Math.abs(x);
		if (mx<Math.abs(y))
		{
			if (Math.abs(z)<mx)
				basis = z<=0 ? Z : NEG_Z;
			else
				basis = x<=0 ? X : NEG_X;
		} else
			basis = y<=0 ? Y : NEG_Y;
		Vec3D dir = this.normalize();
		// Subtracts the part of basis along dir (one Gram-Schmidt step) and normalizes what
		// remains.
		return basis.mad(dir, -basis.dot(dir)).normalize();
	}

        /**
         * Finds the distance from this point to another point, measured
         * within the plane with the given normal vector.
         * 
         * @param other The other point
         * @param normal Vector at right angles to the plane
         * @return Distance from this point to other projected onto the plane
         */
	public double distancePlane(Vec3D other, Vec3D normal)
	{
	    // Axis-aligned normals of any nonzero length take a 2D shortcut; e.g. normal (0,0,5)
	    // measures distance in the XY plane. An all-zero normal returns 0.
	    if (normal.x==0)
	    {
	        if (normal.y==0)
	        {
	            if (normal.z==0)
	                return 0;
	            return Trig.dist(other.x-x,other.y-y);
	        }
	        if (normal.z==0)
	            return Trig.dist(other.x-x,other.z-z);
	    } else if (normal.y==0&&normal.z==0)
	        return Trig.dist(other.y-y,other.z-z);
	    Vec3D projection = other.sub(this);
	    // Subtracts (d·n)·n from the offset d; this removes the whole normal component only when
	    // normal has unit length.
	    Vec3D planar = projection.mad(normal,-projection.dot(normal));
	    return planar.len();
	}
	
	public static Vec3D manhattanRandom()
	{
		return new Vec3D(1-2*Random.randd(), 1-2*Random.randd(), 1-2*Random.randd());
	}
	
	public static Vec3D unitRandom()
	{
		// A uniform angle around Z combined with a uniform z gives directions spread uniformly
		// over the unit sphere; r is the radius of the circle at height z.
		double a = 2.0 * Math.PI * Math.random();
		double z = 1.0 - 2.0 * Math.random();
		double r = Math.sqrt(1.0 - z * z);
		return new Vec3D(r * Math.cos(a), r * Math.sin(a), z);
	}
	
    /**
     * Creates a cartesian vector from spherical coordinates in degrees.
     *
     * @param yaw Rotation around the z-axis
     * @param pitch Angle to the x-y plane
     * @param length Length of output vector
     * @return cartesian vector pointing in the desired direction with a length
     * specified by length
     */
	public static Vec3D fromSpherical(double yaw, double pitch, double length)
	{
		// Converts degrees to radians with the inverse of the factor used in toSpherical.
		return fromSphericalRad(yaw*0.017453292519943295, pitch*0.017453292519943295, length);
	}

	public static Vec3D fromSphericalRad(double yaw, double pitch, double length)
	{
		double hh = Math.cos(yaw);
		// Negating the sine makes positive yaw turn from +X toward -Y; e.g. yaw 90°, pitch 0,
		// length 2 gives roughly (0, -2, 0).
		double hv = -Math.sin(yaw);

		double vh = Math.cos(pitch);
		double vv = Math.sin(pitch);

		return new Vec3D(length*hh*vh, length*hv*vh, length*vv);
	}

    /**
     * See {@link #fromSpherical(double, double, double)}
     *
     * @param yawPitchLength receives yaw, pitch (degrees) and length
     * @param offset index of the first element to write in yawPitchLength
     */
	public void toSpherical(double[] yawPitchLength, int offset)
	{
		toSphericalRad(yawPitchLength, offset);
		// Only yaw and pitch are rescaled; the length at offset+2 is left as computed.
		yawPitchLength[offset] *= 57.29577951308232;
		yawPitchLength[offset+1] *= 57.29577951308232;
	}

	public void toSphericalRad(double[] yawPitchLength, int offset)
	{
		double hLen = Trig.dist(x, y);

		// atan2(-y, x) inverts the negated sine of fromSphericalRad; negative results get a full
		// turn added so yaw lies in [0, 2π). For (0, -2, 0): yaw π/2, pitch 0, length 2.
		yawPitchLength[offset] = Math.atan2(-y,x);
		if (yawPitchLength[offset]<0)
			yawPitchLength[offset]+=6.283185307179586;
		// Pitch uses the horizontal length, so it stays within [-π/2, π/2] and is 0 for any vector
		// in the XY plane.
		yawPitchLength[offset+1] = Math.atan2(z,hLen);
		yawPitchLength[offset+2] = len();
	}
	
	public static Vec3D fromUnitSpherical(double yaw, double pitch)
	{
		return fromUnitSphericalRad(yaw*0.017453292519943295, pitch*0.017453292519943295);
	}
	
	public static Vec3D fromUnitSphericalRad(double yaw, double pitch)
	{
		double hh = Math.cos(yaw);
		double hv = -Math.sin(yaw);
		
		double vh = Math.cos(pitch);
		double vv = Math.sin(pitch);
		
		return new Vec3D(hh*vh, hv*vh, vv);
	}
	
	public void toUnitSpherical(double[] yawPitchLength, int offset)
	{
		toUnitSphericalRad(yawPitchLength, offset);
		yawPitchLength[offset]*=57.29577951308232;
		yawPitchLength[offset+1]*=57.29577951308232;
	}
	
	public void toUnitSphericalRad(double[] yawPitchLength, int offset)
	{
		// Same yaw and pitch as toSphericalRad but writes only two elements;
		// yawPitchLength[offset+2] is left untouched.
		double hLen = Trig.dist(x, y);
		yawPitchLength[offset] = Math.atan2(-y,x);
		if (yawPitchLength[offset]<0)
			yawPitchLength[offset]+=6.283185307179586;
		yawPitchLength[offset+1] = Math.atan2(z,hLen);
	}
	
	public float xf()
	{	
		return (float) x;	
	}
	
	public float yf()
	{	
		return (float) y;	
	}
	
	public float zf()
	{	
		return (float) z;	
	}
	
	public Vec3D round()
	{	
		// Math.round on a double returns a long, which is widened back to double here.
		return new Vec3D(Math.round(x),Math.round(y),Math.round(z));
	}
	
	public Vec3D floor()
	{	
		return new Vec3D(Math.floor(x),Math.floor(y),Math.floor(z));
	}
	
	public Vec3D ceil()
	{	
		return new Vec3D(Math.ceil(x),Math.ceil(y),Math.ceil(z));
	}
}
