/*
 * Loads image files into TaggedImage records. Files whose relative path names an image format are
 * decoded with ImageIO and stored under the name the TaggedImage derives; other files are skipped.
 */
package owg.blunt.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

import owg.blunt.FileLoader;
import owg.util.bufferedimageformats.BufferedImageFormats;

public class ImageLoader extends FileLoader<TaggedImage>
{
	@Override
	protected void load(final Map<String, TaggedImage> result, final File file, final String relativePath) throws IOException
	{
		if (BufferedImageFormats.isImageFileName(relativePath))
		{
			// load in supported image formats
			final BufferedImage image = ImageIO.read(file);
			// ImageIO.read returns null when no installed reader accepts the file, and that case
			// is turned into an IOException.
			if (image == null)
			{
				throw new IOException("The file \"" + file + "\" is not recognized as an image file");
			}
			final TaggedImage taggedImage = new TaggedImage(image, relativePath);
			put(result, taggedImage.name, taggedImage);
		}
	}

}
