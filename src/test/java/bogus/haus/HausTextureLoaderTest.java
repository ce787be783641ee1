package bogus.haus;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

import owg.blunt.image.TaggedImage;

class HausTextureLoaderTest {
	@Test void aHeightMapCellBecomesTheNormalsOfThatCell() throws Exception {
		// Two 4x4 cells: the left one flat, the right one rising along x.
		BufferedImage bi = new BufferedImage(8, 4, BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < 4; y++)
			for (int x = 4; x < 8; x++)
				bi.getRaster().setSample(x, y, 0, (x - 4) * 60);
		HausTextureLoader loader = new HausTextureLoader();
		TaggedImage image = new TaggedImage(bi, "height.2x1.b.png");
		HausTextureLoader.Info info = loader.getInfo(image);
		ByteBuffer flat = loader.getBuffer(info, bi, 4, 4), ramp = loader.getBuffer(info, bi, 4, 4);
		loader.getBytes(flat, info, bi, 0, 0, 4, 4);
		loader.getBytes(ramp, info, bi, 4, 0, 4, 4);
		// The red (x) component of the normal of texel (1, 1), after the 16 height bytes.
		int red = 16 + (4 + 1) * 3;
		assertEquals(128, flat.array()[red] & 0xff, 1);
		assertNotEquals(flat.array()[red], ramp.array()[red]);
	}
}
