/*
 * Parses a list of short texture tags into fixed sampling and layout settings. These cover wrap
 * modes per axis, minification and magnification filters, anisotropy, a colour model and a
 * sprite-sheet frame grid. The constructor walks the tags once and records flags in locals. Only
 * after the loop does it derive the combined enums and the frame count. Tag order matters only
 * when two tags set the same setting, in which case the later tag wins. A tag that is not
 * recognised is tried as a grid size, and if that fails it is printed and ignored.
 */
package owg.gl.texture;

import java.util.List;

public class TexTags {
	public static enum ColorModel {
		STRAIGHT,
		PREMULTIPLY,
		ALPHA,
		INTENSITY;
	}
	
	public final int frameCount;
	public final int framesPerLine;
	public final Wrap hWrap, vWrap;
	public final MinFilter minFilter;
	public final MagFilter magFilter;
	public final boolean anisotropic;
	public final ColorModel colorModel;
	
	public TexTags(List<String> tags) {
		// With no tags the result is clamp-to-edge on both axes, NEAREST magnification, LINEAR
		// minification, one frame and STRAIGHT colour.
		Wrap hWrap = Wrap.CLAMP_TO_EDGE, vWrap = Wrap.CLAMP_TO_EDGE;
		boolean noMin = false;
		MagFilter magFilter = MagFilter.NEAREST;
		int lineCount = 1, framesPerLine = 1;
		boolean mipmap = false, anisotropic = false,
				alphaTexture = false, premultiplyAlpha = false;
		
		// A null tag would throw NullPointerException at the first equals call.
		for (String tag: tags) {
			if (tag.equals("h")) {
				hWrap = Wrap.REPEAT;
				continue;
			}
			if (tag.equals("v")) {
				vWrap = Wrap.REPEAT;
				continue;
			}
			// After "hv", a later "mh" changes only the horizontal axis, because each tag
			// overwrites just the axes it names.
			if (tag.equals("hv")) {
				hWrap = Wrap.REPEAT;
				vWrap = Wrap.REPEAT;
				continue;
			}
			if (tag.equals("mh")) {
				hWrap = Wrap.MIRRORED_REPEAT;
				continue;
			}
			if (tag.equals("mv")) {
				vWrap = Wrap.MIRRORED_REPEAT;
				continue;
			}
			if (tag.equals("mhv")) {
				hWrap = Wrap.MIRRORED_REPEAT;
				vWrap = Wrap.MIRRORED_REPEAT;
				continue;
			}
			if (tag.equals("noMin")) {
				noMin = true;
				continue;
			}
			if (tag.equals("mip")) {
				mipmap = true;
				continue;
			}
			if (tag.equals("ani")) {
				anisotropic = true;
				continue;
			}
			if (tag.equals("mag")) {
				magFilter = MagFilter.LINEAR;
				continue;
			}
			if (tag.equals("alpha")) {
				alphaTexture = true;
				continue;
			}
			if (tag.equals("pre")) {
				premultiplyAlpha = true;
				continue;
			}
			
			try {
				// A bare number sets the columns only. "NxM" sets N columns and M rows, so "4x2"
				// gives framesPerLine 4 and frameCount 8. If either part fails to parse, as in
				// "4x", the catch handles it.
				int xIndex = tag.indexOf('x');
				if (xIndex == -1)
					framesPerLine = Integer.parseInt(tag);
				else {
					// only commit the columns once both parts have parsed
					int tmp = Integer.parseInt(tag.substring(0, xIndex));
					lineCount = Integer.parseInt(tag.substring(xIndex + 1));
					framesPerLine = tmp;
				}
			} catch (NumberFormatException e) {
				System.out.println("Ignored tag \"" + tag + "\" for image: " + tags);
			}
				
		}
		
		ColorModel colorModel;
		// alpha with pre gives INTENSITY, alpha alone gives ALPHA, pre alone gives PREMULTIPLY,
		// and neither gives STRAIGHT.
		if (alphaTexture)
			colorModel = premultiplyAlpha ? ColorModel.INTENSITY : ColorModel.ALPHA;
		else
			colorModel = premultiplyAlpha ? ColorModel.PREMULTIPLY : ColorModel.STRAIGHT;
		
		final MinFilter minFilter;
		// noMin picks nearest sampling over linear, and mip switches to the mipmap variant of
		// whichever was picked.
		if (noMin)
			minFilter = mipmap ? MinFilter.NEAREST_MIPMAP_NEAREST : MinFilter.NEAREST;
		else
			minFilter = mipmap ? MinFilter.LINEAR_MIPMAP_LINEAR : MinFilter.LINEAR;
		
		
		this.frameCount = lineCount * framesPerLine;
		this.framesPerLine = framesPerLine;
		this.hWrap = hWrap;
		this.vWrap = vWrap;
		this.minFilter = minFilter;
		this.magFilter = magFilter;
		this.anisotropic = anisotropic;
		this.colorModel = colorModel;
	}
	
	
}
