package owg.util.color;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import owg.util.math.Clamp;

/**
 * Methods and constants for working with colors in the right byte order for use in OpenGL.
 */
public class ARGB {
	
	/**
	 * Constants are opaque ARGB, with alpha 0xFF in the top byte.
	 */
	public static final int BLACK     = 0xFF000000;
	public static final int DKGRAY    = 0xFF404040;
	public static final int GRAY      = 0xFF808080;
	public static final int LTGRAY    = 0xFFC0C0C0;
	public static final int WHITE     = 0xFFFFFFFF;
	public static final int DKRED     = 0xFF800000;
	public static final int RED       = 0xFFFF0000;
	public static final int LTRED     = 0xFFFF8080;
	public static final int DKGREEN   = 0xFF008000;
	public static final int GREEN     = 0xFF00FF00;
	public static final int LTGREEN   = 0xFF80FF80;
	public static final int DKBLUE    = 0xFF000080;
	public static final int BLUE      = 0xFF0000FF;
	public static final int LTBLUE    = 0xFF8080FF;
	public static final int DKCYAN    = 0xFF008080;
	public static final int CYAN      = 0xFF00FFFF;
	public static final int LTCYAN    = 0xFF80FFFF;
	public static final int DKMAGENTA = 0xFF800080;
	public static final int MAGENTA   = 0xFFFF00FF;
	public static final int LTMAGENTA = 0xFFFF80FF;
	public static final int DKYELLOW  = 0xFF808000;
	public static final int YELLOW    = 0xFFFFFF00;
	public static final int LTYELLOW  = 0xFFFFFF80;
	public static final int ORANGE    = 0xFFFFA040;

	public static int rgb8(int r, int g, int b) {
		// Each channel is masked to 8 bits, so out-of-range input wraps: 256 gives 0, -1 gives
		// 255.
		return 0xFF000000 | ((r&0xFF) << 16) | ((g&0xFF) << 8) | (b&0xFF);
	}
	
	public static int rgba8(int r, int g, int b, int a) {
		return ((a&0xFF) << 24) | ((r&0xFF) << 16) | ((g&0xFF) << 8) | (b&0xFF);
	}
	
	public static int rgbf(float r, float g, float b) {
		// There is no clamping before the 8-bit mask: 1.2f gives round(306.0)=306, stored as 50.
		return rgb8(Math.round(r*255),  Math.round(g*255),  Math.round(b*255));
	}
	
	public static int rgbf(float[] rgb, int offset) {
		return rgbf(rgb[offset], rgb[offset + 1], rgb[offset + 2]);
	}
	
	public static int rgbaf(float r, float g, float b, float a) {
		return rgba8(Math.round(r*255), Math.round(g*255), Math.round(b*255),  Math.round(a*255));
	}
	
	public static int rgbaf(float[] rgba, int offset) {
		return rgbaf(rgba[offset], rgba[offset + 1], rgba[offset + 2], rgba[offset + 3]);
	}
	
	/**
	 * Creates a grayscale color
	 * @param luminance the RGB value in the color
	 * @param alpha the alpha value in the color
	 * @return the grayscale color
	 */
	public static int laf(float luminance, float alpha) {
		return rgbaf(luminance, luminance, luminance, alpha);
	}
	
	/**
	 * Creates a pure intensity gray color
	 * @param intensity the ARGB value in the color
	 * @return the corresponding intensity-only color
	 */
	public static int intf(float intensity) {
		// Alpha is set from intensity as well: 0.5f gives 0x80808080, since 127.5 rounds to 128.
		return rgbaf(intensity, intensity, intensity, intensity);
	}
	
	/**
	 * Returns an RGBA color, with RGB pre-multiplied by A.
	 * @param rgb RGB color. Alpha is ignored.
	 * @param alpha Alpha factor. Clamped to range [0,1]
	 * @return pre-multiplied RGBA color
	 */
	public static int premul(int rgb, float alpha) {
		alpha = Clamp.clamp(alpha, 0, 1);
		// RGB is scaled by the clamped alpha: 0xFF0000 with 0.5 gives 0x80800000.
		return rgbaf(alpha * rf(rgb), alpha * gf(rgb), alpha * bf(rgb), alpha);
	}
	
	/**
	 * Returns an RGBA color, with A used without pre-multiplying RGB by A.
	 * @param rgb RGB color. Alpha is ignored.
	 * @param alpha Alpha factor. Clamped to range [0,1]
	 * @return non pre-multiplied RGBA color
	 */
	public static int straight(int rgb, float alpha) {
		alpha = Clamp.clamp(alpha, 0, 1);
		// The clamp keeps alpha within 0..255, so the shift cannot reach the RGB bits; any alpha
		// byte in rgb is replaced.
		return (Math.round(255*alpha)<<24)|(rgb&0x00FFFFFF);
	}
	
	/**
	 * Performs a linear blend between two {@code ARGB} colors,
	 * as a + t(b−a) where t={@code fraction} and a, b are the {@code cola} and {@code colb}'s argb components.
	 * @param cola An original ARGB color
	 * @param colb An ARGB color to transition into
	 * @param fraction The interpolation fraction.
	 * @return A linear blend of {@code cola} and {@code colb}.
	 */
	public static int mix(int cola, int colb, float fraction) {
		// Channels are blended separately, and >>> avoids sign extension of the alpha byte.
		// Channel results are not masked, so fraction should stay in [0,1] to keep each one within
		// 0..255. Example: mix(BLACK, WHITE, 0.5f) is 0xFF808080.
		return  Math.round(((cola&0x000000FF)*(1-fraction))+((colb&0x000000FF)*fraction))            |
				Math.round(((cola&0x0000FF00)>>>8)*(1-fraction)+((colb&0x0000FF00)>>>8)*fraction)<<8    |
				Math.round(((cola&0x00FF0000)>>>16)*(1-fraction)+((colb&0x00FF0000)>>>16)*fraction)<<16 |
				Math.round(((cola&0xFF000000)>>>24)*(1-fraction)+((colb&0xFF000000)>>>24)*fraction)<<24;
	}
	
	/**
	 * Multiplies the RGB values of the given color by the given factor
	 * @param argb the ARGB color to modulate
	 * @param rgbFactor the factor to multiply the RGB values by
	 * @return the modulated (multiplied) argb
	 */
	public static int modulateRGB(int argb, float rgbFactor) {
		// Alpha passes through unchanged. Channel results are not masked, so rgbFactor should keep
		// each channel within 0..255.
		return Math.round((argb&0x000000FF)*rgbFactor)                  |
				Math.round(((argb&0x0000FF00)>>>8)          *rgbFactor)<<8  |
				Math.round(((argb&0x00FF0000)>>>16)          *rgbFactor)<<16 |
				(argb &0xFF000000);
	}
	
	/**
	 * Sets the alpha component of the given color to <tt>aFactor * <i>alpha</i></tt>.
	 * @param argb the ARGB color to modulate
	 * @param aFactor the  value to modulate the alpha component of the color by
	 * @return the ARGB with the newly modified alpha
	 */
	public static int modulateA(int argb, float aFactor) {
		// The >>> yields alpha as 0..255 rather than a negative value.
		return (argb&0x00FFFFFF)|(Math.round((argb>>>24)*aFactor)<<24);
	}

	/**
	 * Multiplies the RGB values of the given color by the given factor
	 * @param argb the color to modulate
	 * @param rgbFactor the factor to multiply the RGB values by
	 * @param aFactor the  value to modulate the alpha component of the color by
	 * @return the modulated (multiplied) argb
	 */
	public static int modulate(int argb, float rgbFactor, float aFactor) {
		// Same channel layout as mix; both factors should keep every channel within 0..255.
		return Math.round((argb&0x000000FF)*rgbFactor) |
				Math.round(((argb&0x0000FF00)>>>8)*rgbFactor)<<8 |
				Math.round(((argb&0x00FF0000)>>>16)*rgbFactor)<<16 |
				Math.round(((argb&0xFF000000)>>>24)*aFactor)<<24;
	}
	
	
	/* GENERAL COLOR UTILITIES */
	
	/**
	 * Gives an approximation of the CIE 1931 Y luminance component of the given {@code ARGB} color.
	 * The alpha component is ignored. 
	 * @param color the ARGB color
	 * @return Normalized [0,1] float CIE 1931 Y component
	 */
	public static float lf(int color) {
		// The weights add up to 1, so WHITE gives 1.0 and BLACK gives 0.0.
		return RGB.RED_LUMINANCE_CONTRIBUTION*rf(color)+RGB.GREEN_LUMINANCE_CONTRIBUTION*gf(color)+RGB.BLUE_LUMINANCE_CONTRIBUTION*bf(color);
	}
	
	/**
	 * Finds the red component of the rgb color
	 * @param color the ARGB color
	 * @return the R component (range [0, 255])
	 */
	public static int r8(int color) {
		return (color&0x00FF0000)>>>16;
	}
	
	/**
	 * Finds the green component of the rgb color
	 * @param color the ARGB color
	 * @return the G component (range [0, 255])
	 */
	public static int g8(int color) {
		return (color&0x0000FF00)>>>8;
	}
	
	/**
	 * Finds the blue component of the rgb color
	 * @param color the ARGB color
	 * @return the B component (range [0, 255])
	 */
	public static int b8(int color) {
		return color&0x000000FF;
	}
	
	/**
	 * Finds the "alpha" component of the rgb color
	 * @param color the ARGB color
	 * @return the A component (range [0, 255])
	 */
	public static int a8(int color) {
		// The mask and unsigned shift keep the result in 0..255 for any alpha.
		return (color&0xFF000000)>>>24;
	}
	
	/**
	 * Finds the red component of the color, as a float
	 * @param color the ARGB color
	 * @return the R component (range [0, 1])
	 */
	public static float rf(int color) {
		return r8(color)/255f;
	}
	
	/**
	 * Finds the green component of the color, as a float
	 * @param color the ARGB color
	 * @return the G component (range [0, 1])
	 */
	public static float gf(int color) {
		return g8(color)/255f;
	}
	
	/**
	 * Finds the blue component of the color, as a float
	 * @param color the ARGB color
	 * @return the B component (range [0, 1])
	 */
	public static float bf(int color) {
		return b8(color)/255f;
	}
	
	/**
	 * Finds the alpha component of the color, as a float
	 * @param color the ARGB color
	 * @return the A component (range [0, 1])
	 */
	public static float af(int color) {
		return a8(color)/255f;
	}
	
	public static void toRGBA8(ByteBuffer output, int color) {
		// Writes R, G, B, A in memory order, not the int's A-first order, and advances the buffer
		// position by 4. Values above 127 become negative bytes but keep their bit pattern.
		output.put((byte)r8(color)).put((byte)g8(color)).put((byte)b8(color)).put((byte)a8(color));
	}
	
	public static void toRGBA8(byte[] output, int offset, int color) {
		output[offset  ] = (byte)r8(color);
		output[offset+1] = (byte)g8(color);
		output[offset+2] = (byte)b8(color);
		output[offset+3] = (byte)a8(color);
	}
	
	public static void toRGBAf(FloatBuffer output, int color) {
		// Same R, G, B, A order as toRGBA8; advances the position by 4 floats.
		output.put(rf(color)).put(gf(color)).put(bf(color)).put(af(color));
	}
	
	public static void toRGBAf(float[] output, int offset, int color) {
		output[offset  ] = rf(color);
		output[offset+1] = gf(color);
		output[offset+2] = bf(color);
		output[offset+3] = af(color);
	}
}
