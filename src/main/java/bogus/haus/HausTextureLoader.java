/*
 * Extends the array texture loader so that images tagged "b" or "bNN" load as grayscale height
 * maps and are turned into normal maps. NN is a percentage, so "b" gives a strength of 1 and "b50"
 * gives 0.5. Info reads the tag, getBuffer sizes the buffer, and getBytes fills it. Other images
 * go to the base loader.
 */
package bogus.haus;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import owg.baugr.NormalMaps;
import owg.blunt.image.TaggedImage;
import owg.blunt.tex.ArrayTexLoader;
import owg.gl.texture.DataFormat;
import owg.gl.texture.SizedFormat;

public class HausTextureLoader extends ArrayTexLoader {

	protected class Info extends ArrayTexLoader.Info {
		public float bump = 0;

		public Info(TaggedImage image) {
			super(image);
			for( String s : image.tags ) {
				if( s.length() > 0 && s.charAt(0) == 'b' ) {
					// The parse runs before the format fields are set, so a tag such as "bx" is
					// skipped and leaves the image as it was. Its bump stays 0.
					try {
						if( s.length() == 1 ) {
							bump = 1;
						} else {
							bump = Integer.parseInt(s.substring(1)) / 100f;
						}
						imageType = BufferedImage.TYPE_BYTE_GRAY;
						imageComponents = 1;
						format = DataFormat.RGB;
						internalFormat = SizedFormat.RGB8;
					} catch( NumberFormatException e ) {
					}
				}
			}
		}
	}

	@Override
	protected Info getInfo(TaggedImage sub) {
		return new Info(sub);
	}

	@Override
	protected ByteBuffer getBuffer(ArrayTexLoader.Info baseInfo, BufferedImage bimg, int w, int h) {
		Info info = (Info)baseInfo;
		if( info.bump != 0 ) {
			// Holds 4 bytes per pixel, with the position moved past the first w*h bytes. The gray
			// samples can then be read into the start of the array, with the normals stored past
			// them.
			return ByteBuffer.allocate(w * h * 4).position(w * h);
		} else {
			return super.getBuffer(baseInfo, bimg, w, h);
		}
	}

	@Override
	protected void getBytes(ByteBuffer bytes, ArrayTexLoader.Info baseInfo, BufferedImage bimg, int x, int y, int w, int h) {
		Info info = (Info)baseInfo;
		if( info.bump != 0 ) {
			byte[] ba = bytes.array();
			// Each pixel of the TYPE_BYTE_GRAY raster is one byte, so this fills the first w*h
			// bytes of the array. bumpToNormal then works within that same array, using the buffer
			// position as an offset.
			bimg.getRaster().getDataElements(x, y, w, h, ba);
			NormalMaps.bumpToNormal(ba, bytes.position(), ba, 0, w, h, info.wrapX, info.wrapY, 0.5f, info.bump, info.bump, 1);
		} else {
			super.getBytes(bytes, baseInfo, bimg, x, y, w, h);
		}
	}
}
