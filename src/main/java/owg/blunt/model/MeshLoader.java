/*
 * Loads .ovo files as MeshData, passing the relative path with its four-character ".ovo" suffix
 * removed, so "ships/hull.ovo" becomes "ships/hull". Each result is stored under meshData.name.
 */
package owg.blunt.model;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import owg.blunt.FileLoader;
import owg.gl.mesh.MeshData;
import owg.gl.mesh.OvoLoader;
import owg.util.fileextensions.FileExtensions;

public class MeshLoader extends FileLoader<MeshData> {

	@Override
	protected void load(Map<String, MeshData> result, File file, String relativePath) throws IOException {
		if(FileExtensions.hasFileExtension(relativePath, "ovo")) {
			MeshData meshData = OvoLoader.load(file, relativePath.substring(0, relativePath.length()-4));
			put(result, meshData.name, meshData);
		}
	}

}
