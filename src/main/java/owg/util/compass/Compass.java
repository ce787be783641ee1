/*
 * Nine directions, each with a shorthand, a signed unit step, an alignment fraction and an angle
 * counted counterclockwise from EAST, with negative y as north; fromAngle snaps any angle to the
 * nearest of the eight outer directions through the DIRS table.
 */
package owg.util.compass;

import static java.lang.Math.PI;

public enum Compass implements Alignment {
    
    NORTHWEST ("NW", -1, -1, 135),
    NORTH     ("N",   0, -1,  90),
    NORTHEAST ("NE",  1, -1,  45),
    WEST      ("W",  -1,  0, 180),
    CENTER    ("C",   0,  0,   0),
    EAST      ("E",   1,  0,   0),
    SOUTHWEST ("SW", -1,  1, 225),
    SOUTH     ("S",   0,  1, 270),
    SOUTHEAST ("SE",  1,  1, 315);
    
    public static Compass fromAngle(double degrees) {
        // Octant index: 100 degrees gives round(2.22) = 2, NORTH; the double modulo maps -45
        // degrees (index -1) to 7, SOUTHEAST, so CENTER is never returned.
        int i = (int) Math.round((degrees * 8) / 360);
        return DIRS[((i % 8) + 8) % 8];
    }
    
    public static Compass fromAngleRad(double radians) {
        return fromAngle(180 * radians / PI);
    }
    
    public static Compass[] DIRS = new Compass[] { EAST, NORTHEAST, NORTH, NORTHWEST, WEST, SOUTHWEST, SOUTH, SOUTHEAST };
    
    public final String shorthand;
    public final int angle;
    public final double angleRad;
    public final float dx;
    public final float dy;
    public final int sdx;
    public final int sdy;
    
    private Compass(String shorthand, int dx, int dy, int angle) {
        this.shorthand = shorthand;
        this.sdx = dx;
        this.sdy = dy;
        // Maps the step -1, 0, 1 to the fraction 0, 0.5, 1.
        this.dx = (dx + 1) / 2f;
        this.dy = (dy + 1) / 2f;
        this.angle = angle;
        this.angleRad = angle*PI/180;
    }

    @Override
    public float getDX() {
        return this.dx;
    }

    @Override
    public float getDY() {
        return this.dy;
    }
    
}
