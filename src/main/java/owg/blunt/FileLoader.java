/*
 * Loads every file under a directory tree into a map keyed by relative path, using '/' as
 * separator. read(File) sorts keys in natural string order; subclasses implement load and call
 * put, which rejects a second resource under the same name.
 */
package owg.blunt;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import owg.util.naturalstringcmp.NaturalStringComparator;

public abstract class FileLoader<T> {

	public TreeMap<String, T> read(File dir) throws ResourceException {
		TreeMap<String, T> result = new TreeMap<>(NaturalStringComparator.INSTANCE);
		read(result, dir, "");
		return result;
	}

	public void read(Map<String, T> result, File dir, String relativePath)
			throws ResourceException {
		File[] children = dir.listFiles();
		// listFiles returns null when dir is not a directory or cannot be read.
		if (children == null) {
			throw new ResourceException("Failed to list files in: " + dir);
		}
		for (File f : children) {
			String fname = f.getName();
			String rpath = relativePath + fname;
			if (f.isDirectory()) {
				// Recursion adds the directory name and '/' to the prefix, so a file b.png inside
				// a gives the key "a/b.png".
				read(result, f, rpath + "/");
			} else {
				try {
					load(result, f, rpath);
				} catch (Exception e) {
					// Any exception from load, I/O or not, is wrapped with the failing file named,
					// and stops the whole walk.
					throw new ResourceException("Failed to load file: " + f, e);
				}
			}
		}
	}

	protected abstract void load(Map<String, T> result, File file, String path)
			throws IOException;

	protected void put(Map<String, T> result, String name, T res) throws IOException {
		if (result.put(name, res) != null) {
			throw new IOException("Duplicate resource in "
					+ getClass().getName() + ": " + name);
		}
	}
}
