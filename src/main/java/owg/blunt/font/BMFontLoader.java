/*
 * Loads BMFont descriptor files. Each file with the "fnt" extension is read whole, parsed by
 * BMFontData.read and stored under its file name without the extension; other files are skipped.
 */
package owg.blunt.font;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import owg.blunt.FileLoader;
import owg.gl.text.BMFontData;
import owg.util.fileextensions.FileExtensions;

public class BMFontLoader extends FileLoader<BMFontData>
{
	@Override
	protected void load(final Map<String, BMFontData> result, final File file, final String relativePath) throws IOException
	{
		if (FileExtensions.hasFileExtension(file.getPath(), "fnt"))
		{
			final byte[] data = Files.readAllBytes(file.toPath());
			final BMFontData font = BMFontData.read(data);
			// The key is the bare file name, not the relative path.
			put(result, FileExtensions.stripFileExtension(file.getName()), font);
		}
	}
}
