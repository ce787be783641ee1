/*
 * Turns named tagged images into 2D-array textures, cutting each image into a grid whose cells
 * become layers. createTextures queries the maximum anisotropy once, sets byte unpack alignment,
 * and calls createTexture per image. That method derives an Info from the default fields and the
 * image tags, converts the image to the matching type, builds the sampler and swizzle, and uploads
 * the cells through getBuffer and getBytes. Default fields must be set before createTextures,
 * since each Info reads them.
 */
package owg.blunt.tex;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2ES2;
import com.jogamp.opengl.GL2GL3;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.glu.GLU;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import owg.blunt.image.TaggedImage;
import owg.gl.DataType;
import owg.gl.texture.DataFormat;
import owg.gl.texture.InternalFormat;
import owg.gl.texture.MagFilter;
import owg.gl.texture.MinFilter;
import owg.gl.texture.SizedFormat;
import owg.gl.texture.TexOffset;
import owg.gl.texture.TexSampler;
import owg.gl.texture.TexSize;
import owg.gl.texture.TexSwizzle;
import owg.gl.texture.TexTarget;
import owg.gl.texture.Wrap;

public class ArrayTexLoader {

	/**
	 * Per-image upload settings. Gray images upload as one red byte and 3-byte BGR images as RGB.
	 * Any other type is converted to 4-byte ABGR and uploaded as RGBA. The "alpha" tag keeps the
	 * source component count but uploads a single channel as R8.
	 */
	protected class Info {
		public Info(TaggedImage image) {
			pre = defaultPremultiply;
			alpha = false;

			min = defaultMinFiltering;
			mag = defaultMagFiltering;
			mip = defaultMipmapped;
			ani = defaultAnisotropic;

			wrapX = defaultWrap;
			wrapY = defaultWrap;

			name = image.name;

			if(image.content.getType() == BufferedImage.TYPE_BYTE_GRAY) {
				imageType = BufferedImage.TYPE_BYTE_GRAY;
				imageComponents = 1;
				format = DataFormat.RED;
				internalFormat = SizedFormat.R8;
			}
			else if(image.content.getType() == BufferedImage.TYPE_3BYTE_BGR) {
				imageType = BufferedImage.TYPE_3BYTE_BGR;
				imageComponents = 3;
				format = DataFormat.RGB;
				internalFormat = SizedFormat.RGB8;
			}
			else {
				imageType = BufferedImage.TYPE_4BYTE_ABGR;
				imageComponents = 4;
				format = DataFormat.RGBA;
				internalFormat = SizedFormat.RGBA8;
			}

			// Each boolean tag lookup falls back to the loader's matching default.
			pre = image.getBoolean("pre", defaultPremultiply);
			if(image.tags.contains("alpha")) {
				alpha = true;
				format = DataFormat.RED;
				internalFormat = SizedFormat.R8;
			}
			min = image.getBoolean("min", defaultMinFiltering);
			mag = image.getBoolean("mag", defaultMagFiltering);
			mip = image.getBoolean("mip", defaultMipmapped);
			ani = image.getBoolean("ani", defaultAnisotropic);

			// Wrap tags resolve in two passes. hv, mhv or nohv set both axes, then h/mh/noh and
			// v/mv/nov override one axis each. For example, tags hv and nov give REPEAT in x and
			// CLAMP_TO_EDGE in y.
			if(image.tags.contains("hv")) {
				wrapX = Wrap.REPEAT;
				wrapY = Wrap.REPEAT;
			}
			else if(image.tags.contains("mhv")) {
				wrapX = Wrap.MIRRORED_REPEAT;
				wrapY = Wrap.MIRRORED_REPEAT;
			}
			else if(image.tags.contains("nohv")) {
				wrapX = Wrap.CLAMP_TO_EDGE;
				wrapY = Wrap.CLAMP_TO_EDGE;
			}
			if(image.tags.contains("h")) {
				wrapX = Wrap.REPEAT;
			}
			else if(image.tags.contains("mh")) {
				wrapX = Wrap.MIRRORED_REPEAT;
			}
			else if(image.tags.contains("noh")) {
				wrapX = Wrap.CLAMP_TO_EDGE;
			}
			if(image.tags.contains("v")) wrapY = Wrap.REPEAT;
			else if(image.tags.contains("mv")) wrapY = Wrap.MIRRORED_REPEAT;
			else if(image.tags.contains("nov")) wrapY = Wrap.CLAMP_TO_EDGE;
		}

		public String name;
		public int
			imageType, imageComponents;
		public DataFormat
			format;
		public InternalFormat
			internalFormat;
		public boolean
			pre, alpha;
		public boolean
			min, mag, mip, ani;

		public Wrap
			wrapX, wrapY;
	}

	public boolean
		defaultMinFiltering = true,
		defaultMagFiltering = false,
		defaultPremultiply = true,
		defaultAnisotropic = false,
		defaultMipmapped = false;
	public Wrap
		defaultWrap = Wrap.REPEAT;

	public LinkedHashMap<String, ArrayTex> createTextures(GLAutoDrawable drawable, Map<String, TaggedImage> images) {
		LinkedHashMap<String, ArrayTex> result = new LinkedHashMap<String, ArrayTex>();
		createTextures(drawable, result, images);
		return result;
	}

	public void createTextures(GLAutoDrawable drawable, Map<String, ArrayTex> output, Map<String, TaggedImage> images) {
		GLU glu = new GLU();
		float maxAnisotropy;
		// Without the extension, 0 is passed as anisotropy to every sampler.
		if(drawable.getContext().isExtensionAvailable("GL_EXT_texture_filter_anisotropic")) {
			float[] gf = new float[1];
			drawable.getGL().glGetFloatv(GL2ES2.GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT, gf, 0);
			maxAnisotropy = gf[0];
		}
		else {
			maxAnisotropy = 0;
		}

		// Alignment 1 lets layers whose row byte count is not a multiple of 4 upload unpadded; a
		// 3-pixel-wide RGB row is 9 bytes.
		drawable.getGL().glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1);
		for(Entry<String, TaggedImage> e : images.entrySet()) {
			String name = e.getKey();
			TaggedImage image = e.getValue();
			// A name already present in output is replaced by the new texture, and the collision
			// is reported on stderr.
			ArrayTex rem = output.put(name, createTexture(drawable, glu, name, image, maxAnisotropy));
			if(rem != null) System.err.println("Warning: Two textures named " + name);
		}
	}

	protected ArrayTex createTexture(GLAutoDrawable drawable, GLU glu, String name, TaggedImage image, float maxAnisotropy) {
		GridParams gp = new GridParams(image);
		Info info = getInfo(image);
		BufferedImage bi = getImage(image, info);
		// Integer division drops leftover pixels: a 100x64 image on a 3x2 grid gives 33x32 cells
		// and 6 layers.
		int
			w = bi.getWidth() / gp.gridWidth,
			h = bi.getHeight() / gp.gridHeight,
			d = gp.gridWidth * gp.gridHeight;

		GL2GL3 gl = drawable.getGL().getGL2GL3();
		// With mipmaps, "min" chooses linear or nearest blending between levels. Without them it
		// chooses linear or nearest sampling. The layer axis always clamps.
		TexSampler sampler =
			new TexSampler(
				info.mip ?
					(info.min ?
						MinFilter.LINEAR_MIPMAP_LINEAR :
						MinFilter.LINEAR_MIPMAP_NEAREST) :
					(info.min ?
						MinFilter.LINEAR :
						MinFilter.NEAREST),
				info.mag ?
					MagFilter.LINEAR : MagFilter.NEAREST,
				info.wrapX,
				info.wrapY,
				Wrap.CLAMP_TO_EDGE,
				info.ani ? maxAnisotropy : 0
			);
		TexSwizzle swizzle;
		// Alpha images replicate their one channel as intensity when premultiplied, otherwise as
		// alpha only; plain single-channel images become luminance.
		if(info.alpha) swizzle = info.pre ? TexSwizzle.INTENSITY : TexSwizzle.ALPHA;
		else if(info.format == DataFormat.RED) swizzle = TexSwizzle.LUMINANCE;
		else swizzle = TexSwizzle.DEFAULT;
		ArrayTex r = new ArrayTex(gl, TexTarget.TEXTURE_2D_ARRAY, info.internalFormat, info.mip, new TexSize(w, h, d), sampler, swizzle, image.tags);
		r.setName(name);
		int
			x = 0,
			y = 0;
		// One buffer serves every layer; getBytes overwrites its backing array in place before
		// each upload.
		ByteBuffer bytes = getBuffer(info, bi, w, h);
		for(int i = 0; i < d; i++) {
			getBytes(bytes, info, bi, x * w, y * h, w, h);
			// The final flag is true only for the last layer of a mipmapped texture, after every
			// layer holds its data.
			r.setImage(0, new TexOffset(0, 0, i), new TexSize(w, h), info.format, DataType.UNSIGNED_BYTE, bytes, info.mip && i == d - 1);

			// Cells are visited row by row: with gridWidth 3, layers 0..5 read cells
			// (0,0),(1,0),(2,0),(0,1),(1,1),(2,1).
			if(++x >= gp.gridWidth) {
				x = 0;
				y++;
			}
		}
		return r;
	}

	protected ByteBuffer getBuffer(Info info, BufferedImage bi, int w, int h) {
		return ByteBuffer.allocate(w * h * info.imageComponents);
	}

	protected void getBytes(ByteBuffer buffer, Info info, BufferedImage bi, int x, int y, int w, int h) {
		// Writes straight into the backing array, so the buffer must be array-backed and hold at
		// least w*h*imageComponents bytes, as getBuffer allocates.
		byte[] bytes = buffer.array();
		bi.getRaster().getDataElements(x, y, w, h, bytes);
		// For multi-component sources, this keeps the first byte of each pixel and packs it to the
		// front. With 4 components, bytes 0, 4 and 8 move to 0, 1 and 2.
		if(info.alpha) {
			if(bi.getType() != BufferedImage.TYPE_BYTE_GRAY) {
				int j = 0;
				for(int k = 0; k < bytes.length; k += info.imageComponents) {
					bytes[j] = bytes[k];
					j++;
				}
			}
		}
		else if(info.pre && info.imageComponents == 4) {
			// Scales color by alpha with integer division: red 200 with alpha 128 becomes
			// 200*128/255 = 100.
			for(int ind = 0; ind < bytes.length; ind += 4) {
				int alphaValue = bytes[ind + 3] & 0xff;
				bytes[ind] = (byte) ((bytes[ind] & 0xff) * alphaValue / 255);
				bytes[ind + 1] = (byte) ((bytes[ind + 1] & 0xff) * alphaValue / 255);
				bytes[ind + 2] = (byte) ((bytes[ind + 2] & 0xff) * alphaValue / 255);
			}
		}
	}

	protected BufferedImage getImage(TaggedImage image, Info info) {
		// Draws into a new image of the chosen type when the source type differs; otherwise the
		// source image itself is returned and only read from.
		if(image.content.getType() != info.imageType) {
			BufferedImage bi = new BufferedImage(image.content.getWidth(), image.content.getHeight(), info.imageType);
			Graphics g = bi.createGraphics();
			g.drawImage(image.content, 0, 0, null);
			g.dispose();
			return bi;
		}
		else {
			return image.content;
		}
	}

	protected Info getInfo(TaggedImage image) {
		return new Info(image);
	}

}
