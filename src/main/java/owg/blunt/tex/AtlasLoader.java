/*
 * Packs the grid cells of all images into shared 1024x1024 atlas textures. The first pass converts
 * each image to 4-byte ABGR and groups cells by AtlasParams, since one texture has one sampler. It
 * returns sprites whose subimage arrays are still empty. The second pass packs each group into
 * bins, creates one RGBA8 texture per bin, and fills those arrays. Sprites are usable only after
 * createTextures returns.
 */
package owg.blunt.tex;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2GL3;
import com.jogamp.opengl.GLAutoDrawable;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import owg.blunt.image.TaggedImage;
import owg.gl.DataType;
import owg.gl.texture.DataFormat;
import owg.gl.texture.SizedFormat;
import owg.gl.texture.Tex;
import owg.gl.texture.TexOffset;
import owg.gl.texture.TexSampler;
import owg.gl.texture.TexSize;
import owg.gl.texture.TexSwizzle;
import owg.gl.texture.TexTarget;
import owg.gl.texture.Wrap;
import owg.util.touchingperimeter.Bin;
import owg.util.touchingperimeter.TouchingPerimeterBinPacker;

public class AtlasLoader {

	public TexTarget
		texTarget = TexTarget.TEXTURE_2D;
	public boolean
		defaultMinFiltering = true,
		defaultMagFiltering = false,
		defaultPremultiply = true,
		defaultInsets = true;

	public LinkedHashMap<String, AtlasSprite> createTextures(GLAutoDrawable drawable, Map<String, TaggedImage> images) {
		drawable.getGL().glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1);
		LinkedHashMap<String, AtlasSprite> result = new LinkedHashMap<String, AtlasSprite>();
		// The same packer serves every filter group.
		TouchingPerimeterBinPacker<ImagePackRect> packer = new TouchingPerimeterBinPacker<ImagePackRect>(1024, 1024);
		HashMap<AtlasParams, ArrayList<ImagePackRect>> atlased = new HashMap<AtlasParams, ArrayList<ImagePackRect>>();

		for(Entry<String, TaggedImage> e : images.entrySet()) {
			String name = e.getKey();
			TaggedImage image = e.getValue();

			AtlasParams ap = new AtlasParams(image, this);
			GridParams gp = new GridParams(image);
			BufferedImage bi = image.content;
			if(bi.getType() != BufferedImage.TYPE_4BYTE_ABGR) {
				bi = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
				Graphics g = bi.createGraphics();
				g.drawImage(image.content, 0, 0, null);
				g.dispose();
			}

			ArrayList<ImagePackRect> cl = atlased.get(ap);
			if(cl == null) {
				cl = new ArrayList<ImagePackRect>();
				atlased.put(ap, cl);
			}

			int
				w = image.content.getWidth() / gp.gridWidth,
				h = image.content.getHeight() / gp.gridHeight,
				x = 0, y = 0;

			// This array is shared by the sprite and every pack rectangle of the image, and its
			// slots are filled later during packing.
			AtlasSubimage[] tex = new AtlasSubimage[gp.gridWidth * gp.gridHeight];
			boolean pre = image.getBoolean("pre", defaultPremultiply);
			boolean insets = image.getBoolean("in", defaultInsets);
			for(int i = 0; i < tex.length; i++) {
				// x and y are grid coordinates, not pixels; upload multiplies them by the cell
				// size.
				cl.add(new ImagePackRect(name, bi, pre, insets, tex, i, x, y, w, h));

				if(++x >= gp.gridWidth) {
					x = 0;
					y++;
				}
			}
			result.put(name, new AtlasSprite(name, tex, w, h));
		}

		for(Entry<AtlasParams, ArrayList<ImagePackRect>> ap : atlased.entrySet()) {
			createTextures(drawable, packer, ap.getKey(), ap.getValue());
		}
		return result;
	}

	protected void createTextures(GLAutoDrawable drawable, TouchingPerimeterBinPacker<ImagePackRect> packer, AtlasParams params, ArrayList<ImagePackRect> images) {
		GL2GL3 gl = drawable.getGL().getGL2GL3();
		List<Bin<ImagePackRect>> bins = packer.pack(images);
		for(int i = 0; i < bins.size(); i++) {
			Bin<ImagePackRect> bin = bins.get(i);
			// Each bin gets its own texture sized exactly to the bin, with the group's filters and
			// repeating wrap.
			Tex tex = new Tex(gl, texTarget, SizedFormat.RGBA8, false, new TexSize(bin.width, bin.height), new TexSampler(params.minFilter, params.magFilter, Wrap.REPEAT, Wrap.REPEAT), TexSwizzle.DEFAULT);
			for(ImagePackRect box : bin.items) {
				byte[] bytes = new byte[box.width * box.height * 4];
				// Reads the cell at pixel origin (fx*width, fy*height); a 32x32 cell at grid (2,1)
				// starts at (64,32).
				box.image.getRaster().getDataElements(box.fx * box.width, box.fy * box.height, box.width, box.height, bytes);
				if(box.premultiply && box.image.getColorModel().hasAlpha()) {
					for(int ind = 0; ind < bytes.length; ind += 4) {
						// Premultiplies each color byte by alpha/255 with integer division; 255
						// with alpha 64 becomes 64.
						short alphaValue = (short) (bytes[ind + 3] & 0xff);
						bytes[ind] = (byte) ((bytes[ind] & 0xff) * alphaValue / 255);
						bytes[ind + 1] = (byte) ((bytes[ind + 1] & 0xff) * alphaValue / 255);
						bytes[ind + 2] = (byte) ((bytes[ind + 2] & 0xff) * alphaValue / 255);
					}
				}

				// box.x and box.y are the position the packer assigned within the bin.
				tex.setImage(0, new TexOffset(box.x, box.y), new TexSize(box.width, box.height), DataFormat.RGBA, DataType.UNSIGNED_BYTE, ByteBuffer.wrap(bytes), false);
				box.subimage[box.imageIndex] = new AtlasSubimage(box.name, tex, box.x, box.y, 0, box.width, box.height, box.insets);
			}
		}
	}

}
