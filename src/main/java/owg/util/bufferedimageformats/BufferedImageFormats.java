/*
 * Helpers for java.awt BufferedImage: a test of file names against common image extensions,
 * conversion of an image into an accepted pixel layout or a given type, a name lookup for type
 * constants, and tests of transfer type and component count. Conversion draws the old image into a
 * new one through Graphics and then flushes the old one, so callers should keep the returned
 * image.
 */
package owg.util.bufferedimageformats;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.util.Arrays;
import java.util.HashSet;

public class BufferedImageFormats {

	public static final HashSet<String> IMAGE_FILE_EXTENSIONS = new HashSet<>(
			Arrays.asList("png", "jpg", "jpeg", "bmp", "gif", "tif", "tiff"));

	/**
	 * @param name
	 *        file name (including file extension)
	 *
	 * @return true if the passed file name has a commonly used extension for
	 *         image files.
	 */
	public static boolean isImageFileName(String name) {
		// With no dot there is no extension; "photo.PNG" gives "png" and true, and a trailing dot
		// gives an empty extension, which is not in the set.
		int sep = name.lastIndexOf('.');
		if (sep == -1)
			return false;
		String lowExt = name.substring(sep + 1).toLowerCase();
		return IMAGE_FILE_EXTENSIONS.contains(lowExt);
	}

	public static BufferedImage ensureSupported(BufferedImage bi) {
		int type = bi.getType();
		// Accepted layouts are returned unchanged; any other, such as TYPE_INT_ARGB, is redrawn
		// into TYPE_4BYTE_ABGR.
		if (!(type == BufferedImage.TYPE_4BYTE_ABGR
				|| type == BufferedImage.TYPE_3BYTE_BGR
				|| isLA8(bi)
				|| type == BufferedImage.TYPE_BYTE_GRAY
				|| isRGBA16(bi)
				|| isRGB16(bi)
				|| isLA16(bi)
				|| isLA8(bi)
		)) {
			// copy pixels
			BufferedImage old = bi;
			bi = new BufferedImage(old.getWidth(),
					old.getHeight(),
					BufferedImage.TYPE_4BYTE_ABGR);
			Graphics g = bi.createGraphics();
			g.drawImage(old, 0, 0, null);
			g.dispose();
			// flush frees the input's cached resources; the new image is the one to use from here
			// on.
			old.flush();
		}
		return bi;
	}

	public static BufferedImage ensureFormat(BufferedImage bi, int format) {
		// A matching type returns the very same object, so the caller cannot count on a fresh
		// copy.
		if (bi.getType() == format)
			return bi;

		// copy pixels
		BufferedImage tmp = new BufferedImage(bi.getWidth(),
				bi.getHeight(),
				format);

		Graphics2D g = tmp.createGraphics();
		g.drawImage(bi, 0, 0, null);
		g.dispose();
		bi.flush();
		return tmp;
	}

	public static String getBufferedImageTypeString(int type) {
		if (type == BufferedImage.TYPE_3BYTE_BGR)
			return "TYPE_3BYTE_BGR";
		if (type == BufferedImage.TYPE_4BYTE_ABGR)
			return "TYPE_4BYTE_ABGR";
		if (type == BufferedImage.TYPE_4BYTE_ABGR_PRE)
			return "TYPE_4BYTE_ABGR_PRE";
		if (type == BufferedImage.TYPE_BYTE_BINARY)
			return "TYPE_BYTE_BINARY";
		if (type == BufferedImage.TYPE_BYTE_GRAY)
			return "TYPE_BYTE_GRAY";
		if (type == BufferedImage.TYPE_BYTE_INDEXED)
			return "TYPE_BYTE_INDEXED";
		if (type == BufferedImage.TYPE_CUSTOM)
			return "TYPE_CUSTOM";
		if (type == BufferedImage.TYPE_INT_ARGB)
			return "TYPE_INT_ARGB";
		if (type == BufferedImage.TYPE_INT_ARGB_PRE)
			return "TYPE_INT_ARGB_PRE";
		if (type == BufferedImage.TYPE_INT_BGR)
			return "TYPE_INT_BGR";
		if (type == BufferedImage.TYPE_INT_RGB)
			return "TYPE_INT_RGB";
		if (type == BufferedImage.TYPE_USHORT_555_RGB)
			return "TYPE_USHORT_555_RGB";
		if (type == BufferedImage.TYPE_USHORT_565_RGB)
			return "TYPE_USHORT_565_RGB";
		if (type == BufferedImage.TYPE_USHORT_GRAY)
			return "TYPE_USHORT_GRAY";
		// Reached for any value that matches none of the constants above.
		return "UNKNOWN";
	}

	public static boolean isRGBA16(BufferedImage image) {
		// Looks only at transfer type and component count, so a 16-bit gray-plus-alpha image (2
		// components) fails here and matches isLA16 instead.
		if (image.getRaster().getTransferType() == DataBuffer.TYPE_USHORT
				&& image.getColorModel().getNumComponents() == 4)
			return true;
		return false;
	}

	public static boolean isRGB16(BufferedImage image) {
		if (image.getRaster().getTransferType() == DataBuffer.TYPE_USHORT
				&& image.getColorModel().getNumComponents() == 3)
			return true;
		return false;
	}

	public static boolean isLA16(BufferedImage image) {
		if (image.getRaster().getTransferType() == DataBuffer.TYPE_USHORT
				&& image.getColorModel().getNumComponents() == 2)
			return true;
		return false;
	}

	public static boolean isLA8(BufferedImage image) {
		if (image.getRaster().getTransferType() == DataBuffer.TYPE_BYTE
				&& image.getColorModel().getNumComponents() == 2)
			return true;
		return false;
	}
}
