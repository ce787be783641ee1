package owg.blunt;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Locale;

/**
 * Splits a path at its dots into a name and tags. "sprites/hero.Big.nosmooth.png" gives name
 * "sprites/hero" and tags "big" and "nosmooth". The last segment is never a tag.
 */
public class TaggedResource<T> {
	public final T content;
	public final String name;
	public final LinkedHashSet<String> tags;

	public TaggedResource(T content, String relativePath) throws IOException {
		this.content = content;
		this.tags = new LinkedHashSet<>();
		// This is the first dot in the whole path, so a dot in a directory name ends the name
		// there. With assertions off, a path without a dot makes substring throw.
		int end = relativePath.indexOf('.');
		assert end >= 0 : "Bad image path: " + relativePath;
		name = relativePath.substring(0, end);
		int start = end + 1;
		end = relativePath.indexOf('.', start);
		while (end != -1) {
			// Tags are lowercased with a fixed locale, so lookups must use lowercase names.
			// Repeated tags collapse into one.
			tags.add(relativePath
					.substring(start, end)
					.toLowerCase(Locale.ENGLISH));
			start = end + 1;
			end = relativePath.indexOf('.', start);
		}
	}

	/**
	 * Get whether a property is set. If there is a tag called propName,
	 * returns true. If there is a tag called "no" + propName, returns false.
	 * Otherwise returns defaultValue.
	 *
	 * @param propName lowercase property name without the no prefix
	 * @param defaultValue value returned if neither tag is present
	 * @return whether the property is set
	 */
	public boolean getBoolean(String propName, boolean defaultValue) {
		if (tags.contains(propName)) {
			return true;
		}
		if (tags.contains("no" + propName)) {
			return false;
		}
		return defaultValue;
	}
}
