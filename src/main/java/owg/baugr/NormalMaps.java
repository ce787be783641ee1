/*
 * Builds normal-map textures from greyscale height maps. fromBumpMap cuts the image into a grid of
 * equal tiles, converts each tile with bumpToNormal and uploads each result as one layer of a 2D
 * array texture. bumpToNormal takes central differences of neighbouring heights and packs the
 * normalized vector into three unsigned bytes per pixel. The four sampler helpers supply
 * neighbours one step outside the tile according to the horizontal or vertical Wrap mode.
 */
package owg.baugr;

import com.jogamp.opengl.GL2GL3;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import owg.gl.DataType;
import owg.gl.texture.DataFormat;
import owg.gl.texture.MagFilter;
import owg.gl.texture.MinFilter;
import owg.gl.texture.SizedFormat;
import owg.gl.texture.Tex;
import owg.gl.texture.TexOffset;
import owg.gl.texture.TexSampler;
import owg.gl.texture.TexSize;
import owg.gl.texture.TexSwizzle;
import owg.gl.texture.TexTarget;
import owg.gl.texture.Wrap;
import owg.util.bufferedimageformats.BufferedImageFormats;
import owg.util.math.Vec;

public class NormalMaps {
	
	public static Tex fromBumpMap(GL2GL3 gl,
			BufferedImage image, int xCells, int yCells,
			boolean mipmap, boolean minFilter, boolean magFilter,
			Wrap hWrap, Wrap vWrap,
			float edgeHeight, float xMult, float yMult, float zMult,
			String name) {
		
		///////STEPS AND VARIABLES///////
		//Read the image as greyscale in row major order
		//Interpret each byte as a height value
		image = BufferedImageFormats.ensureFormat(image, BufferedImage.TYPE_BYTE_GRAY);
		// Integer division drops leftover pixels: a 130 pixel wide image with xCells 4 gives 32
		// pixel tiles and the last 2 columns are never read.
		int width = image.getWidth() / xCells;
		int height = image.getHeight() / yCells;
		// Both arrays hold one tile and are reused for every tile; normalBuffer wraps normals, so
		// each upload sends the tile just computed.
		byte[] heights = new byte[width * height];
		byte[] normals = new byte[width * height * 3];
		ByteBuffer normalBuffer = ByteBuffer.wrap(normals);
		
		//Make a texture array
		MinFilter min;
		// mipmap picks a mipmapped minifying filter, and minFilter chooses linear or nearest
		// blending: both true gives LINEAR_MIPMAP_LINEAR, only mipmap gives LINEAR_MIPMAP_NEAREST.
		if(mipmap) {
			min = minFilter ? MinFilter.LINEAR_MIPMAP_LINEAR : MinFilter.LINEAR_MIPMAP_NEAREST;
		} else {
			min = minFilter ? MinFilter.LINEAR : MinFilter.NEAREST;
		}
		MagFilter mag = magFilter ? MagFilter.LINEAR : MagFilter.NEAREST;
		Tex r = new Tex(gl, TexTarget.TEXTURE_2D_ARRAY, SizedFormat.RGB8, mipmap,
			new TexSize(width, height, xCells * yCells),
			new TexSampler(min, mag, hWrap, vWrap),
			TexSwizzle.DEFAULT);
		
		TexSize planeSize = new TexSize(width, height); //create it once and reuse
		// Layers fill row by row of tiles, so tile (x, y) lands in layer y * xCells + x.
		int i = 0;
		for(int y = 0; y < yCells; ++y) {
			for(int x = 0; x < xCells; ++x) {
				//Read a tile of heights from the image
				image.getRaster().getDataElements(x * width, y * height, width, height, heights);
				
				///////TRANSFORM THE HEIGHTS INTO NORMALS///////
				bumpToNormal(normals, 0, heights, 0, width, height, hWrap, vWrap, edgeHeight,
					xMult, yMult, zMult);
				
				///////TRANSFER THE NORMALS INTO THE TEXTURE///////
				r.setImage(0, new TexOffset(0, 0, i), planeSize, DataFormat.RGB, DataType.UNSIGNED_BYTE, normalBuffer, mipmap && i == r.depth - 1);
				i += 1;
			}
		}
		return r;
	}
	
	/**
	 * Heights are bytes read as unsigned and scaled to 0..1, so edgeHeight must use the same 0..1
	 * scale for CLAMP_TO_BORDER. Output is three bytes per pixel in row-major order starting at
	 * normalsOffset.
	 */
	public static void bumpToNormal(byte[] normals, int normalsOffset,
			byte[] heights, int heightsOffset, int w, int h,
			Wrap hWrap, Wrap vWrap,
			float edgeHeight, float xMult, float yMult, float zMult) {
		float[] normal = new float[3];
		for(int dy = 0; dy < h; ++dy) {
			// Each row starts with hpx as the height left of column 0 per hWrap and hcx as column
			// 0 itself.
			float hpx = NormalMaps.sampleXM1(heights, heightsOffset, w, dy, hWrap, edgeHeight);
			float hcx = (heights[heightsOffset + dy * w] & 0xFF) / 255f;
			for(int dx = 0; dx < w; ++dx) {
				//sample other points
				float hnx = NormalMaps.sampleXP(heights, heightsOffset, w, dx + 1, dy, hWrap, edgeHeight);
				// Only the caller's dy - 1 and dy + 1 can fall outside the tile, and the Y
				// samplers handle just that one step.
				float hpy = NormalMaps.sampleYM(heights, heightsOffset, w, h, dx, dy - 1, vWrap,
					edgeHeight);
				float hny = NormalMaps.sampleYP(heights, heightsOffset, w, h, dx, dy + 1, vWrap,
					edgeHeight);
				
				//+x is heaviest in negative x direction
				//+y is heaviest in negative y direction
				Vec.set(normal, 0, xMult * (hnx - hpx), yMult * (hpy - hny), 2.0 * zMult);
				// The z component is 2 * zMult because the central difference spans two pixels.
				// With all multipliers 1, hnx 1 and hpx 0, the vector (1, 0, 2) normalizes to
				// about (0.447, 0, 0.894).
				Vec.normalize(normal, 0, 0, 0, 1);
				
				//write the normal
				int outBase = normalsOffset + 3 * (dy * w + dx);
				//-x is heaviest in +x direction
				//-y is heaviest in +y direction
				normals[outBase] = (byte) Math.round(127.5f * (1f - normal[0]));
				// The traced example above gives 70 here for x (0.553 * 127.5 = 70.5 before
				// rounding is about 70.48) and 242 for z.
				normals[outBase + 1] = (byte) Math.round(127.5f * (1f - normal[1]));
				//+z is heaviest in +z direction
				normals[outBase + 2] = (byte) Math.round(127.5f * (1f + normal[2]));
				
				//rotate the x sample queue
				hpx = hcx;
				// Shifting the window reuses the two known heights, so each horizontal neighbour
				// is read only once per row.
				hcx = hnx;
			}
		}
	}
	
	///////SAMPLERS WITH WRAP HANDLING///////
	protected static float sampleXM1(byte[] heights, int heightsOffset, int w, int y, Wrap hWrap,
			float edgeHeight) {
		// Returns the height at column -1 of row y: edge copies column 0, border returns
		// edgeHeight, mirror reads column 1 (needs a tile at least 2 wide), and any other mode
		// wraps to column w - 1.
		switch(hWrap) {
			case CLAMP_TO_EDGE:
				return (heights[heightsOffset + y * w] & 0xFF) / 255f;
				
			case CLAMP_TO_BORDER:
				return edgeHeight;
				
			case MIRRORED_REPEAT:
				return (heights[heightsOffset + y * w + 1] & 0xFF) / 255f;
				
			case REPEAT:
			default://repeat style is the default
				return (heights[heightsOffset + y * w + w - 1] & 0xFF) / 255f;
		}
	}
	
	protected static float sampleXP(byte[] heights, int heightsOffset, int w, int xp1, int y,
			Wrap hWrap, float edgeHeight) {
		// In-range columns are read directly; the caller only ever passes xp1 == w as the
		// out-of-range case, answered here as column w - 1, edgeHeight, column w - 2 or column 0.
		if(xp1 < w) {
			return (heights[heightsOffset + y * w + xp1] & 0xFF) / 255f;
		} else {
			switch(hWrap) {
				case CLAMP_TO_EDGE:
					return (heights[heightsOffset + y * w + w - 1] & 0xFF) / 255f;
					
				case CLAMP_TO_BORDER:
					return edgeHeight;
					
				case MIRRORED_REPEAT:
					return (heights[heightsOffset + y * w + w - 2] & 0xFF) / 255f;
					
				case REPEAT:
				default://repeat style is the default
					return (heights[heightsOffset + y * w] & 0xFF) / 255f;
			}
		}
	}
	
	protected static float sampleYM(byte[] heights, int heightsOffset, int w, int h, int x, int ym1,
			Wrap vWrap, float edgeHeight) {
		// ym1 below zero means row -1: edge reads row 0, mirror row 1, repeat row h - 1, and
		// border returns edgeHeight.
		if(ym1 >= 0) {
			return (heights[heightsOffset + ym1 * w + x] & 0xFF) / 255f;
		} else {
			switch(vWrap) {
				case CLAMP_TO_EDGE:
					return (heights[heightsOffset + x] & 0xFF) / 255f;
					
				case CLAMP_TO_BORDER:
					return edgeHeight;
					
				case MIRRORED_REPEAT:
					return (heights[heightsOffset + w + x] & 0xFF) / 255f;
					
				case REPEAT:
				default://repeat style is the default
					return (heights[heightsOffset + (h - 1) * w + x] & 0xFF) / 255f;
			}
		}
	}
	
	protected static float sampleYP(byte[] heights, int heightsOffset, int w, int h, int x, int yp1,
			Wrap vWrap, float edgeHeight) {
		// yp1 == h is the only out-of-range row the caller produces: edge reads row h - 1, mirror
		// row h - 2 (needs at least 2 rows), repeat row 0.
		if(yp1 < h) {
			return (heights[heightsOffset + yp1 * w + x] & 0xFF) / 255f;
		} else {
			switch(vWrap) {
				case CLAMP_TO_EDGE:
					return (heights[heightsOffset + (h - 1) * w + x] & 0xFF) / 255f;
					
				case CLAMP_TO_BORDER:
					return edgeHeight;
					
				case MIRRORED_REPEAT:
					return (heights[heightsOffset + (h - 2) * w + x] & 0xFF) / 255f;
					
				case REPEAT:
				default://repeat style is the default
					return (heights[heightsOffset + x] & 0xFF) / 255f;
			}
		}
	}
}
