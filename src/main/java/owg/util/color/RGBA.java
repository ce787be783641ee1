/*
 * Four-element counterparts of the RGB helpers, with alpha stored at index 3. They cover packing,
 * premultiplication, interpolation, scaling, hex parsing and formatting in ARGB digit order, and
 * validation. The HSL and luminance conversions reuse RGB for the colour channels and handle alpha
 * here. Methods with a destination array overwrite it and return it, while the others allocate.
 */
package owg.util.color;

import java.util.Arrays;

import owg.util.math.Clamp;

public class RGBA {

	/**
	 * Alpha comes from the separate argument. The top byte of color is ignored.
	 */
	public static float[] rgba(final int color, final float alpha) {
		return new float[] {
			((color & 0x00ff0000) >>> 16) / 255f,
			((color & 0x0000ff00) >>>  8) / 255f,
			((color & 0x000000ff)) / 255f,
			alpha
		};
	}
	public static float[] rgba(final float r, final float g, final float b, final float a) {
		return new float[] { r, g, b, a };
	}

	public static float[] rgba(final float[] src, final int srcOffset) {
		return Arrays.copyOfRange(src, srcOffset, srcOffset+4);
	}

	public static float[] set(final float[] dest, final int color, final float alpha) {
		dest[0] = ((color & 0x00ff0000) >>> 16) / 255f;
		dest[1] = ((color & 0x0000ff00) >>>  8) / 255f;
		dest[2] = ((color & 0x000000ff)) / 255f;
		dest[3] = alpha;
		return dest;
	}
	public static float[] set(final float[] dest, final float r, final float g, final float b, final float a) {
		dest[0] = r; dest[1] = g; dest[2] = b; dest[3] = a;

		return dest;
	}
	public static float[] set(final float[] dest, final float[] src, final int srcOffset) {
		System.arraycopy(src, srcOffset, dest, 0, 4);
		return dest;
	}

	/**
	 * Each colour channel is multiplied by alpha, and alpha itself is kept. For example, 0xFF0000
	 * at alpha 0.5 gives {0.5, 0, 0, 0.5}.
	 */
	public static float[] premul(final int color, final float alpha) {
		return new float[] {
			alpha * ((color & 0x00ff0000) >>> 16) / 255f,
			alpha * ((color & 0x0000ff00) >>>  8) / 255f,
			alpha * ((color & 0x000000ff)) / 255f,
			alpha
		};
	}
	public static float[] premul(final float r, final float g, final float b, final float a) {
		return new float[] {
			a * r,
			a * g,
			a * b,
			a
		};
	}

	/**
	 * Transparent black, all four entries 0. black() below is opaque instead.
	 */
	public static float[] zero() {
		return new float[4];
	}
	public static float[] black() {
		return new float[] { 0f, 0f, 0f, 1f };
	}
	public static float[] white() {
		return new float[] { 1f, 1f, 1f, 1f };
	}

	/**
	 * Alpha is interpolated with the same factor as the colour channels.
	 */
	public static float[] mix(final float[] rgba0, final float[] rgba1, final float factor) {
		final float iFactor = 1.0f - factor;
		return new float[] {
			rgba0[0] * iFactor + rgba1[0] * factor,
			rgba0[1] * iFactor + rgba1[1] * factor,
			rgba0[2] * iFactor + rgba1[2] * factor,
			rgba0[3] * iFactor + rgba1[3] * factor
		};
	}
	public static float[] modulateRGB(final float[] color, final float rgbFactor) {
		return new float[] {
			color[0] * rgbFactor,
			color[1] * rgbFactor,
			color[2] * rgbFactor,
			color[3]
		};
	}
	public static float[] modulateA(final float[] color, final float aFactor) {
		return new float[] {
			color[0],
			color[1],
			color[2],
			color[3] * aFactor
		};
	}
	public static float[] modulate(final float[] color, final float rgbFactor, final float aFactor) {
		return new float[] {
			color[0] * rgbFactor,
			color[1] * rgbFactor,
			color[2] * rgbFactor,
			color[3] * aFactor
		};
	}

	public static float[] setA(final float[] color, final float alpha) {
		return new float[] { color[0], color[1], color[2], alpha };
	}

	public static float[] fromHSLA(final float[] hsl, final float a) {
		final float[] rgba = new float[4];
		return fromHSLA(rgba, hsl, a);
	}
	public static float[] fromHSLA(final float[] rgba, final float[] hsl, final float a) {
		// Alpha must be written after RGB.fromHSL. At zero lightness that method fills the whole
		// array, which would zero index 3.
		RGB.fromHSL(rgba, hsl);
		rgba[3] = a;
		return rgba;
	}
	public static float[] toLuminanceAlpha(final float[] rgba) {
		return toLuminanceAlpha(rgba, new float[2]);
	}
	public static float[] toLuminanceAlpha(final float[] rgba, final float[] la) {
		// RGB.toLuminance reads only the first three entries, so alpha does not affect the
		// luminance.
		la[0] = RGB.toLuminance(rgba);
		la[1] = rgba[3];
		return la;
	}

	public static float[] fromLuminanceAlpha(final float[] la) {
		return fromLuminanceAlpha(la[0], la[1]);
	}
	public static float[] fromLuminanceAlpha(final float luminance, final float alpha) {
		return new float[] { luminance, luminance, luminance, alpha };
	}

	/**
	 * Alpha is set to the intensity as well, so intensity 0 is fully transparent.
	 */
	public static float[] fromIntensity(final float intensity) {
		return new float[] { intensity, intensity, intensity, intensity };
	}

	public static float[] fromHex(final String hex) {
		final float[] data = new float[4];
		return fromHex(data, hex);
	}
	public static float[] fromHex(final float[] rgba, final String hex) throws IllegalArgumentException {
		final int hexOffset;
		if (hex.length() > 0 && hex.charAt(0) == '#') {
			hexOffset = 1;
		} else if (hex.length() > 1 && hex.charAt(0) == '0' && (hex.charAt(1) == 'x' || hex.charAt(1) == 'X')) {
			hexOffset = 2;
		} else {
			hexOffset = 0;
		}
		final String ts = hex.subSequence(hexOffset, hex.length()).toString().trim();
		// Three- and four-digit forms use one nibble per channel, and six- and eight-digit forms
		// use one byte. The extra leading digit or byte is alpha (ARGB). Without it, alpha is 1.
		if (ts.length() != 6 && ts.length() != 8 && ts.length() != 3 && ts.length() != 4) {
			throw new IllegalArgumentException("ARGB Hex color must be 3, 4, 6 or 8 digits, got: " + ts);
		}
		// parseUnsignedInt accepts eight-digit values above Integer.MAX_VALUE. Such values come
		// out negative, which is why alpha is extracted with the unsigned shift >>> 24. Example
		// "80FF0000": alpha 0x80/255 ≈ 0.502, red 1.
		final int hexColor = Integer.parseUnsignedInt(ts, 16);
		if (ts.length() <= 4) {
			rgba[0] = ((hexColor & 0x00000f00) >>> 8) / 15f;
			rgba[1] = ((hexColor & 0x000000f0) >>> 4) / 15f;
			rgba[2] = ((hexColor & 0x0000000f)      ) / 15f;
			if (ts.length() == 4) {
				// Four-digit example "8F00": alpha 8/15, red 1, green 0, blue 0.
				rgba[3] = ((hexColor & 0x0000f000) >>> 12) / 15f;
			} else {
				rgba[3] = 1f;
			}
		} else {
			rgba[0] = ((hexColor & 0x00ff0000) >>> 16) / 255f;
			rgba[1] = ((hexColor & 0x0000ff00) >>>  8) / 255f;
			rgba[2] = ((hexColor & 0x000000ff)       ) / 255f;
			if (ts.length() == 8) {
				rgba[3] = ((hexColor & 0xff000000) >>> 24) / 255f;
			} else {
				rgba[3] = 1f;
			}
		}
		return rgba;
	}
	public static String toHex(final float[] src) {
		// Channels are rounded and clamped to 0..255, then packed with alpha in the top byte. This
		// matches the order fromHex reads.
		final int argb = (
			(Clamp.clampC( (int)Math.round(src[3] * 255.0), 0, 255) << 24) |
			(Clamp.clampC( (int)Math.round(src[0] * 255.0), 0, 255) << 16) |
			(Clamp.clampC( (int)Math.round(src[1] * 255.0), 0, 255) << 8) |
			(Clamp.clampC( (int)Math.round(src[2] * 255.0), 0, 255))
		);
		final String str = Integer.toHexString(argb).toUpperCase();
		// Integer.toHexString drops leading zeros, so the result is left-padded to eight digits.
		// Example: transparent red gives "FF0000", which becomes "00FF0000".
		final int pad = 8 - str.length();
		if (pad > 0) {
			final char[] padStr = new char[8];
			Arrays.fill(padStr, 0, pad, '0');
			str.getChars(0, str.length(), padStr, pad);
			return new String(padStr);
		} else {
			assert pad == 0 : str;
			return str;
		}
	}

	/**
	 * Same check as RGB.valid, extended to the alpha entry at offset+3.
	 */
	public static boolean valid(final float[] rgb, final int offset) {
		return (
			rgb[offset] >= 0 && rgb[offset] <= 1 &&
			rgb[offset+1] >= 0 && rgb[offset+1] <= 1 &&
			rgb[offset+2] >= 0 && rgb[offset+2] <= 1 &&
			rgb[offset+3] >= 0 && rgb[offset+3] <= 1
		);
	}

	protected RGBA() {
	}
}
