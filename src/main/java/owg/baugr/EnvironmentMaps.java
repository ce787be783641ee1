package owg.baugr;

import com.jogamp.opengl.GL3;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import owg.gl.DataType;
import owg.gl.texture.DataFormat;
import owg.gl.texture.MagFilter;
import owg.gl.texture.MinFilter;
import owg.gl.texture.SizedFormat;
import owg.gl.texture.Tex;
import owg.gl.texture.TexSampler;
import owg.gl.texture.TexSize;
import owg.gl.texture.TexSwizzle;
import owg.gl.texture.TexTarget;
import owg.gl.texture.Wrap;

/**
 * Builds environment maps for {@link Baugr#setEnvi(int, Tex, int, Tex, float)}.
 */
public class EnvironmentMaps {
	
	/**
	 * Makes a 3D texture of n layers from an equirectangular panorama (x: azimuth, y: elevation,
	 * top row up). Layer 0 is the panorama itself; each further layer is the one before it blurred
	 * with a box twice as wide, so the third texture coordinate picks the roughness of the
	 * reflection. Azimuth wraps around, elevation clamps.
	 * @param name The image's file name.
	 */
	public static Tex fromPanorama(GL3 gl, BufferedImage panorama, int n, String name) {
		int w = panorama.getWidth();
		int h = panorama.getHeight();
		int[] layer = panorama.getRGB(0, 0, w, h, null, 0, w);
		int[] tmp = new int[w * h];
		ByteBuffer buf = ByteBuffer.allocate(w * h * n * 3);
		for(int z = 0; z < n; ++z) {
			if(z > 0) {
				int radius = 1 << (z - 1);
				boxBlur(layer, tmp, w, h, radius, 1, w, true);
				boxBlur(tmp, layer, h, w, radius, w, 1, false);
			}
			// GL's first row is the bottom one, the image's is the top one.
			for(int y = h - 1; y >= 0; --y) {
				for(int x = 0; x < w; ++x) {
					int argb = layer[y * w + x];
					buf.put((byte) (argb >> 16));
					buf.put((byte) (argb >> 8));
					buf.put((byte) argb);
				}
			}
		}
		buf.flip();
		Tex r = new Tex(gl, TexTarget.TEXTURE_3D, SizedFormat.RGB8, false, new TexSize(w, h, n),
			new TexSampler(MinFilter.LINEAR, MagFilter.LINEAR, Wrap.REPEAT, Wrap.CLAMP_TO_EDGE, Wrap.CLAMP_TO_EDGE),
			TexSwizzle.DEFAULT);
		r.setImage(DataFormat.RGB, DataType.UNSIGNED_BYTE, buf);
		return r;
	}
	
	/**
	 * Averages each of the lines (len pixels apart by step, lines apart by lineStep) of src over
	 * 2*radius+1 pixels into dst, wrapping or clamping at the line ends.
	 */
	static void boxBlur(int[] src, int[] dst, int len, int lines, int radius, int step, int lineStep, boolean wrap) {
		for(int l = 0; l < lines; ++l) {
			for(int i = 0; i < len; ++i) {
				int r = 0, g = 0, b = 0;
				for(int d = -radius; d <= radius; ++d) {
					int j = wrap ? Math.floorMod(i + d, len) : Math.max(0, Math.min(len - 1, i + d));
					int argb = src[l * lineStep + j * step];
					r += (argb >> 16) & 0xFF;
					g += (argb >> 8) & 0xFF;
					b += argb & 0xFF;
				}
				int c = 2 * radius + 1;
				dst[l * lineStep + i * step] = 0xFF000000 | (r / c) << 16 | (g / c) << 8 | (b / c);
			}
		}
	}
}
