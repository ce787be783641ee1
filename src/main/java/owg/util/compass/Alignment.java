/*
 * Supplies a pair of float offsets through getDX and getDY; Fixed returns constant values given at
 * construction, while Compass supplies the fractions 0, 0.5 and 1.
 */
package owg.util.compass;

public interface Alignment {

    public static Alignment fixed(float dx, float dy) {
        return new Fixed(dx, dy);
    }

    public float getDX();

    public float getDY();

    public static class Fixed implements Alignment {
        public final float x;
        public final float y;

        public Fixed(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public float getDX() {
            return x;
        }

        @Override
        public float getDY() {
            return y;
        }
    }
}
