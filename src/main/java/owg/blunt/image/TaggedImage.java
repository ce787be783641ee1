/*
 * Pairs a decoded BufferedImage with the relative path it was loaded from, leaving naming and
 * storage to TaggedResource.
 */
package owg.blunt.image;

import java.awt.image.BufferedImage;
import java.io.IOException;

import owg.blunt.TaggedResource;

public class TaggedImage extends TaggedResource<BufferedImage>
{

	public TaggedImage(final BufferedImage image, final String relativePath) throws IOException
	{
		super(image, relativePath);
	}

}
