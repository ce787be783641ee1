/*
 * Grouping key for atlas cells: "min" and "mag" tags, defaulting to the loader's settings, select
 * LINEAR when true and NEAREST otherwise. equals compares both filters by reference and hashCode
 * combines them, so images with the same filter pair share atlas textures.
 */
package owg.blunt.tex;

import owg.blunt.image.TaggedImage;
import owg.gl.texture.MagFilter;
import owg.gl.texture.MinFilter;

public class AtlasParams {

	public AtlasParams(MinFilter minFilter, MagFilter magFilter) {
		this.minFilter = minFilter;
		this.magFilter = magFilter;
	}

	public AtlasParams(TaggedImage im, AtlasLoader loader) {
		minFilter =
			im.getBoolean("min", loader.defaultMinFiltering) ?
				MinFilter.LINEAR : MinFilter.NEAREST;
		magFilter =
			im.getBoolean("mag", loader.defaultMagFiltering) ?
				MagFilter.LINEAR : MagFilter.NEAREST;
	}

	public final MinFilter minFilter;
	public final MagFilter magFilter;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((magFilter == null) ? 0 : magFilter.hashCode());
		result = prime * result + ((minFilter == null) ? 0 : minFilter.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		if(getClass() != obj.getClass())
			return false;
		AtlasParams other = (AtlasParams) obj;
		if(magFilter != other.magFilter)
			return false;
		if(minFilter != other.minFilter)
			return false;
		return true;
	}

}
