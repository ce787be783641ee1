/*
 * Static helpers that convert between packed 0xRRGGBB integers, three-element float arrays, hex
 * strings, luminance and the HSL and HSB colour models. Colours are plain float[3] arrays holding
 * red, green and blue, normally in 0..1. Methods that take a destination array fill it and return
 * it, so callers can reuse buffers. The overloads without a destination allocate a new array and
 * then delegate to them.
 */
package owg.util.color;

import java.util.Arrays;

import owg.util.math.Clamp;
import owg.util.math.MinMax;
import owg.util.math.Modulo;

public class RGB {
	public static final float RED_LUMINANCE_CONTRIBUTION = 0.35f;
	public static final float GREEN_LUMINANCE_CONTRIBUTION = 0.48f;
	public static final float BLUE_LUMINANCE_CONTRIBUTION = 0.17f;

	/**
	 * Only the low 24 bits are read, and any alpha byte is ignored. For example, 0xFF8000 gives
	 * {1, 128/255 ≈ 0.502, 0}.
	 */
	public static float[] rgb(final int color) {
		return new float[] {
			((color & 0x00ff0000) >>> 16) / 255f,
			((color & 0x0000ff00) >>>  8) / 255f,
			((color & 0x000000ff)) / 255f
		};
	}
	public static float[] rgb(final float r, final float g, final float b) {
		return new float[] { r, g, b };
	}

	/**
	 * Arrays.copyOfRange pads with zeros when srcOffset+3 runs past the end of src.
	 */
	public static float[] rgb(final float[] src, final int srcOffset) {
		return Arrays.copyOfRange(src, srcOffset, srcOffset+3);
	}

	public static float[] set(final float[] dest, final int color) {
		dest[0] = ((color & 0x00ff0000) >>> 16) / 255f;
		dest[1] = ((color & 0x0000ff00) >>>  8) / 255f;
		dest[2] = ((color & 0x000000ff)) / 255f;
		return dest;
	}
	public static float[] set(final float[] dest, final float r, final float g, final float b) {
		dest[0] = r; dest[1] = g; dest[2] = b;
		return dest;
	}
	public static float[] set(final float[] dest, final float[] src, final int srcOffset) {
		System.arraycopy(src, srcOffset, dest, 0, 3);
		return dest;
	}

	public static float[] black() {
		return new float[] { 0f, 0f, 0f };
	}
	public static float[] white() {
		return new float[] { 1f, 1f, 1f };
	}
	/**
	 * Linear interpolation: factor 0 yields rgb0 and factor 1 yields rgb1. Values outside 0..1
	 * extrapolate, because nothing clamps them.
	 */
	public static float[] mix(final float[] rgb0, final float[] rgb1, final float factor) {
		final float iFactor = 1.0f - factor;
		return new float[] {
			(rgb0[0] * iFactor) + (rgb1[0] * factor),
			(rgb0[1] * iFactor) + (rgb1[1] * factor),
			(rgb0[2] * iFactor) + (rgb1[2] * factor)
		};
	}
	public static float[] modulate(final float[] color, final float factor) {
		return new float[] { color[0] * factor, color[1] * factor, color[2] * factor };
	}

	public static float[] fromHSL(final float[] hsl) {
		final float[] rgb = new float[3];
		fromHSL(rgb, hsl);
		return rgb;
	}
	/**
	 * @see #fromHSB(float[], float[])
	 */
	public static float[] fromHSL(final float[] rgb, final float[] hsl) {
		// val is the largest output channel, worked out from lightness and saturation. min is its
		// mirror about the lightness. Example hsl {0, 1, 0.5}: val = 0.5·2 = 1, min = 0.
		final float val;
		if (hsl[2] < 0.5) {
			val = hsl[2] * (1.0f + hsl[1]);
		} else {
			val = hsl[2] + hsl[1] - hsl[2] * hsl[1];
		}
		if (val > 0.0f) {
			final float min = hsl[2] + hsl[2] - val;
			// sat is the HSV-style saturation of the target colour. It lets the hue ramp below
			// reuse the value/saturation formulation.
			final float sat = (val - min) / val;
			// The hue wraps into 0..1 and is scaled to six sectors. frac is the position within a
			// sector, so mid1 rises and mid2 falls across it. For example, hue 1/3 gives sector 2
			// with frac 0, which yields {min, val, min}, pure green at full saturation.
			final float hue = Modulo.mod(hsl[0], 1f) * 6.0f;
			final int sector = (int)hue;
			final float frac = hue - sector;
			final float fac = val * sat * frac;
			final float mid1 = min + fac;
			final float mid2 = val - fac;
			switch (sector) {
			case 0:
				rgb[0] = val;
				rgb[1] = mid1;
				rgb[2] = min;
				break;
			case 1:
				rgb[0] = mid2;
				rgb[1] = val;
				rgb[2] = min;
				break;
			case 2:
				rgb[0] = min;
				rgb[1] = val;
				rgb[2] = mid1;
				break;
			case 3:
				rgb[0] = min;
				rgb[1] = mid2;
				rgb[2] = val;
				break;
			case 4:
				rgb[0] = mid1;
				rgb[1] = min;
				rgb[2] = val;
				break;
			case 5:
				rgb[0] = val;
				rgb[1] = min;
				rgb[2] = mid2;
				break;
			// Any sector outside 0..5 throws.
			default:
				throw new RuntimeException();
			}
		} else {
			// val ≤ 0 only happens at zero lightness, so the result is black. Arrays.fill clears
			// the whole destination, not just the first three entries.
			Arrays.fill(rgb, 0.0f);
		}
		return rgb;
	}

	public static float[] toHSL(final float[] rgb) {
		final float[] hsl = new float[3];
		toHSL(rgb, hsl);
		return hsl;
	}
	public static float[] toHSL(final float[] rgb, final float[] hsl) {
		final float cMax = MinMax.max(rgb);
		final float cMin = MinMax.min(rgb);
		final float delta = cMax - cMin;
		// Grey inputs have no hue, and the saturation divisor would be zero, so hue and saturation
		// are forced to 0.
		if (delta == 0.0f) {
			hsl[0] = 0.0f;
			hsl[1] = 0.0f;
			hsl[2] = cMax;
		} else {
			if (rgb[0] == cMax) {
				// When red is largest, the hue offset can be negative. Adding 1 and taking % 1
				// wraps it into 0..1. Example {1, 0, 0.5}: (−0.5/6 + 1) % 1 ≈ 0.917.
				hsl[0] = ((rgb[1] - rgb[2]) / (6.0f * delta) + 1.0f) % 1.0f;
			} else if (rgb[1] == cMax) {
				hsl[0] = ((rgb[2] - rgb[0]) / delta + 2.0f) / 6.0f;
			} else {
				hsl[0] = ((rgb[0] - rgb[1]) / delta + 4.0f) / 6.0f;
			}
			hsl[2] = (cMin + cMax) / 2.0f;
			// Saturation is delta / (1 − |2L − 1|), since cMin + cMax equals 2L.
			hsl[1] = Clamp.clamp(delta  / (1 - Math.abs(cMin + cMax - 1)), 0.0f, 1.0f);
		}
		return hsl;
	}

	/**
	 * The array named hsl here holds hue, saturation and brightness (value), each in 0..1. x, y
	 * and z are triangle waves of the hue, offset by thirds for red, green and blue. Example h =
	 * 0: x = 3 gives a red weight of 1, while y = z = 1 give weights of 0. So {0, 1, 1} becomes
	 * {1, 0, 0}.
	 */
	public static float[] fromHSB(final float[] rgb, final float[] hsl) {
		final float x = Math.abs((hsl[0] + 1.0f) % 1.0f * 6.0f - 3.0f);
		final float y = Math.abs((hsl[0] + 2.0f / 3.0f) % 1.0f * 6.0f - 3.0f);
		final float z = Math.abs((hsl[0] + 1.0f / 3.0f) % 1.0f * 6.0f - 3.0f);
		rgb[0] = hsl[2] * (1.0f - hsl[1] + Clamp.clamp(x - 1.0f, 0.0f, 1.0f) * hsl[1]);
		rgb[1] = hsl[2] * (1.0f - hsl[1] + Clamp.clamp(y - 1.0f, 0.0f, 1.0f) * hsl[1]);
		rgb[2] = hsl[2] * (1.0f - hsl[1] + Clamp.clamp(z - 1.0f, 0.0f, 1.0f) * hsl[1]);
		return rgb;
	}

	public static float[] toHSB(final float[] rgb, final float[] hsl) {
		final float cMax = MinMax.max(rgb);
		final float cMin = MinMax.min(rgb);
		final float delta = cMax - cMin;
		// Brightness is the largest channel. Saturation is the channel spread relative to it.
		hsl[2] = cMax;
		if (cMax > cMin) {
			hsl[1] = delta / cMax;
			if (rgb[0] == cMax) {
				hsl[0] = (rgb[1] - rgb[2]) / delta;
			} else if (rgb[1] == cMax) {
				hsl[0] = 2.0f + (rgb[2] - rgb[0]) / delta;
			} else {
				hsl[0] = 4.0f + (rgb[0] - rgb[1]) / delta;
			}
			// The hue, measured in sixths, is scaled to 0..1. The + 1 % 1 wraps the negative
			// values from the red branch.
			hsl[0] = (hsl[0] / 6.0f + 1.0f) % 1;
		} else {
			hsl[0] = 0.0f; hsl[1] = 0.0f; // achromate
		}
		return hsl;
	}

	/**
	 * The three weights sum to 1, so white maps to luminance 1.
	 */
	public static float toLuminance(final float[] rgb) {
		return (
			rgb[0] * RED_LUMINANCE_CONTRIBUTION +
			rgb[1] * GREEN_LUMINANCE_CONTRIBUTION +
			rgb[2] * BLUE_LUMINANCE_CONTRIBUTION
		);
	}

	public static float[] fromLuminance(final float luminance) {
		return new float[] { luminance, luminance, luminance };
	}

	public static String toHex(final float[] rgb) {
		final StringBuilder sb = new StringBuilder(6);
		toHex(rgb, sb);
		return sb.toString();
	}

	/**
	 * Each channel is rounded to 0..255 and packed, then written as uppercase hex and left-padded
	 * to six digits. The builder is cleared first, so its old contents never leak into the result.
	 * Example {0, 0, 1} gives "FF", which is padded to "0000FF".
	 */
	public static void toHex(final float[] rgb, final StringBuilder hex) {
		final int
			r = Clamp.clampC(Math.round(rgb[0] * 255), 0, 255),
			g = Clamp.clampC(Math.round(rgb[1] * 255), 0, 255),
			b = Clamp.clampC(Math.round(rgb[2] * 255), 0, 255);
		final int rgbInt = (r << 16) | (g << 8) | b;

		final String str = Integer.toHexString(rgbInt).toUpperCase();
		hex.setLength(0);
		for (int i = 0; i < 6 - str.length(); i += 1) {
			hex.append('0');
		}
		hex.append(str);
	}

	public static float[] fromHex(final CharSequence hex) throws IllegalArgumentException {
		final float[] rgb = new float[3];
		fromHex(rgb, hex);
		return rgb;
	}

	public static float[] fromHex(final float[] rgb, final CharSequence hex) throws IllegalArgumentException {
		final int hexOffset;
		// An optional '#' or "0x"/"0X" prefix is skipped. The remaining digits are trimmed.
		if (hex.length() > 0 && hex.charAt(0) == '#') {
			hexOffset = 1;
		} else if (hex.length() > 1 && hex.charAt(0) == '0' && (hex.charAt(1) == 'x' || hex.charAt(1) == 'X')) {
			hexOffset = 2;
		} else {
			hexOffset = 0;
		}
		final String ts = hex.subSequence(hexOffset, hex.length()).toString().trim();
		if (ts.length() != 3 && ts.length() != 6) {
			throw new IllegalArgumentException("RGB Hex color must be 3 or 6 digits, got: " + ts);
		}
		// Non-hex digits make parseUnsignedInt throw NumberFormatException, which is an
		// IllegalArgumentException.
		final int hexColor = Integer.parseUnsignedInt(ts, 16);
		if (ts.length() == 3) {
			// Three-digit form: each nibble is divided by 15. For example, "F80" gives {1, 8/15 ≈
			// 0.533, 0}.
			rgb[0] = ((hexColor & 0x00000f00) >>> 8) / 15f;
			rgb[1] = ((hexColor & 0x000000f0) >>> 4) / 15f;
			rgb[2] = ((hexColor & 0x0000000f)      ) / 15f;
		} else {
			rgb[0] = ((hexColor & 0x00ff0000) >>> 16) / 255f;
			rgb[1] = ((hexColor & 0x0000ff00) >>>  8) / 255f;
			rgb[2] = ((hexColor & 0x000000ff)       ) / 255f;
		}
		return rgb;
	}

	/**
	 * Checks the three channels starting at offset. A NaN channel fails every comparison, so it
	 * counts as invalid.
	 */
	public static boolean valid(final float[] rgb, final int offset) {
		return (
			rgb[offset] >= 0 && rgb[offset] <= 1 &&
			rgb[offset+1] >= 0 && rgb[offset+1] <= 1 &&
			rgb[offset+2] >= 0 && rgb[offset+2] <= 1
		);
	}

	/**
	 * Protected, so the class is only instantiated through subclasses or the package.
	 */
	protected RGB() {
	}
}
