/*
 * Evaluates a smooth curve through ordered 2D or 3D control points at a fractional index f,
 * writing into dst at dstOffset. Both methods blend the two bracketing points linearly, then pass
 * each neighbour's step direction with a cubic weight to Vec.mad; they differ only in the z
 * component.
 */
package owg.util.cubicspline;

import static java.lang.Math.ceil;
import static java.lang.Math.floor;

import java.util.List;

import owg.util.math.Vec;
import owg.util.math.Vec2D;
import owg.util.math.Vec3D;

public class CubicSpline {
    
    public static void point2D(List<Vec2D> controlPoints, double f, double[] dst, int dstOffset) {
        // f must lie between 0 and size-1 or List.get throws; at an integer f, lo equals hi and
        // frac is 0, so both cubic weights below are 0.
        int lo = (int) floor(f);
        int hi = (int) ceil(f);
        double frac = f - lo;
        double iFrac = 1 - frac;
        Vec2D loPoint = controlPoints.get(lo);
        Vec2D hiPoint = controlPoints.get(hi);
        Vec.set(dst, dstOffset,
            loPoint.x*iFrac + hiPoint.x*frac,
            loPoint.y*iFrac + hiPoint.y*frac
        );
        // Skipped at the first point, which has no predecessor. The weight iFrac²·frac is 0 at
        // both segment ends and peaks at frac = 1/3 with 4/27; at frac 0.5 it is 0.125.
        if (lo >= 1) {
            Vec2D prevPoint = controlPoints.get(lo-1);
            double loMomentumX = loPoint.x - prevPoint.x;
            double loMomentumY = loPoint.y - prevPoint.y;
            Vec.mad(dst, dstOffset, loMomentumX, loMomentumY, iFrac*iFrac*frac);
        }
        // Skipped when hi is the last point. This direction points from the next point back toward
        // hi, and its weight frac²·iFrac mirrors the one above, peaking at frac = 2/3.
        if (hi < controlPoints.size() - 1) {
            Vec2D nextPoint = controlPoints.get(hi+1);
            double hiMomentumX = hiPoint.x - nextPoint.x;
            double hiMomentumY = hiPoint.y - nextPoint.y;
            Vec.mad(dst, dstOffset, hiMomentumX, hiMomentumY, frac*frac*iFrac);
        }
    }
    
    public static void point3D(List<Vec3D> controlPoints, double f, double[] dst, int dstOffset) {
        int lo = (int) floor(f);
        int hi = (int) ceil(f);
        double frac = f - lo;
        double iFrac = 1 - frac;
        Vec3D loPoint = controlPoints.get(lo);
        Vec3D hiPoint = controlPoints.get(hi);
        Vec.set(dst, dstOffset,
            loPoint.x*iFrac + hiPoint.x*frac,
            loPoint.y*iFrac + hiPoint.y*frac,
            loPoint.z*iFrac + hiPoint.z*frac
        );
        if (lo >= 1) {
            Vec3D prevPoint = controlPoints.get(lo-1);
            double loMomentumX = loPoint.x - prevPoint.x;
            double loMomentumY = loPoint.y - prevPoint.y;
            double loMomentumZ = loPoint.z - prevPoint.z;
            Vec.mad(dst, dstOffset, loMomentumX, loMomentumY, loMomentumZ, iFrac*iFrac*frac);
        }
        if (hi < controlPoints.size() - 1) {
            Vec3D nextPoint = controlPoints.get(hi+1);
            double hiMomentumX = hiPoint.x - nextPoint.x;
            double hiMomentumY = hiPoint.y - nextPoint.y;
            double hiMomentumZ = hiPoint.z - nextPoint.z;
            Vec.mad(dst, dstOffset, hiMomentumX, hiMomentumY, hiMomentumZ, frac*frac*iFrac);
        }
    }
    
}
