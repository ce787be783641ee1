/*
 * Loads rest armatures from .bvh or .bvhs files through BVHSLoader. It passes the relative path
 * without its extension and stores each result under the name the armature reports. All other
 * files are skipped.
 */
package owg.blunt.model;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import owg.blunt.FileLoader;
import owg.gl.armature.BVHSLoader;
import owg.gl.armature.RestArmature;
import owg.util.fileextensions.FileExtensions;

public class ArmatureLoader extends FileLoader<RestArmature> {

	@Override
	protected void load(Map<String, RestArmature> result, File file, String relativePath) throws IOException {
		if(FileExtensions.hasFileExtension(relativePath, "bvh") || FileExtensions.hasFileExtension(relativePath, "bvhs")) {
			RestArmature arm = BVHSLoader.load(file, FileExtensions.stripFileExtension(relativePath));
			put(result, arm.name, arm);
		}
	}

}
