/*
 * Builds blank images named by file paths and checks how TaggedImage splits a path into a name and
 * lower-cased tags. It covers how getBoolean answers for present, "no"-prefixed and absent tags,
 * how GridParams reads a WxH or single-number grid tag, and how ArrayTexLoader turns wrap, filter,
 * format and premultiply tags into its Info.
 */
package owg.blunt.tex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.Test;

import owg.blunt.image.TaggedImage;
import owg.gl.texture.DataFormat;
import owg.gl.texture.Wrap;

/** Names and tags taken from file names, and what the texture loaders read from the tags. */
public class TagsTest {
	/**
	 * The pixels are never read; only the path is parsed.
	 */
	static TaggedImage image(String path) throws Exception {
		return new TaggedImage(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), path);
	}

	@Test
	public void tagParsing() throws Exception {
		TaggedImage hero = image("sprites/hero.Big.nosmooth.4x2.png");
		assertEquals("sprites/hero", hero.name);
		assertEquals(List.of("big", "nosmooth", "4x2"), List.copyOf(hero.tags));
		assertTrue(hero.getBoolean("big", false));
		// "nosmooth" makes smooth false despite the default of true, while "mip", which is absent,
		// returns its default.
		assertFalse(hero.getBoolean("smooth", true));
		assertTrue(hero.getBoolean("mip", true));

		GridParams grid = new GridParams(hero);
		assertEquals(4, grid.gridWidth);
		assertEquals(2, grid.gridHeight);
		// A single number sets the width only; the height stays 1.
		grid = new GridParams(image("strip.3.png"));
		assertEquals(3, grid.gridWidth);
		assertEquals(1, grid.gridHeight);
		// A malformed grid tag changes neither size.
		grid = new GridParams(image("bad.2x.png"));
		assertEquals(1, grid.gridWidth);
		assertEquals(1, grid.gridHeight);

		ArrayTexLoader loader = new ArrayTexLoader();
		// "hv" with "nov" gives REPEAT in X and CLAMP_TO_EDGE in Y; "mag" sets mag and "nomin"
		// clears min.
		ArrayTexLoader.Info info = loader.getInfo(image("wall.hv.nov.mag.nomin.png"));
		assertEquals(Wrap.REPEAT, info.wrapX);
		assertEquals(Wrap.CLAMP_TO_EDGE, info.wrapY);
		assertTrue(info.mag);
		assertFalse(info.min);
		// "mhv" mirrors both axes, "alpha" selects the RED data format, and "nopre" clears pre.
		info = loader.getInfo(image("glow.mhv.alpha.nopre.png"));
		assertEquals(Wrap.MIRRORED_REPEAT, info.wrapX);
		assertEquals(Wrap.MIRRORED_REPEAT, info.wrapY);
		assertEquals(DataFormat.RED, info.format);
		assertFalse(info.pre);
	}
}
