/*
 * Opaque colors packed as 0xAARRGGBB ints, each with alpha 0xff.
 */
package bogus.haus;

/**
 * ARGB color constants.
 */
public class Colors {
    public static final int c_white = 0xffffffff;
    public static final int c_ltgray = 0xffc0c0c0;
    public static final int c_gray = 0xff808080;
    public static final int c_dkgray = 0xff404040;
    public static final int c_black = 0xff000000;

    public static final int c_red = 0xffff0000;
    public static final int c_orange = 0xffffa040;
    public static final int c_yellow = 0xffffff00;
    public static final int c_green = 0xff008000;
    public static final int c_lime = 0xff00ff00;

    public static final int c_blue = 0xff0000ff;
    public static final int c_cyan = 0xff00ffff;
    /**
     * Same value as c_cyan, so code that compares colors with == cannot tell the two apart.
     */
    public static final int c_aqua = 0xff00ffff;

    public static final int c_purple = 0xff800080;
    public static final int c_maroon = 0xff800000;
    public static final int c_olive = 0xff808000;

    public static final int c_teal = 0xff008080;
    public static final int c_navy = 0xff000080;

    public static final int c_fuchsia = 0xffff00ff;
    /**
     * Same value as c_fuchsia.
     */
    public static final int c_magenta = 0xffff00ff;

    /**
     * Same value as c_ltgray. Haus stores these ints in its cell grid and compares them by value,
     * so the two names are interchangeable there.
     */
    public static final int c_silver = 0xffc0c0c0;

}
