/*
 * A base factory that resolves texture names from a material library against a shared texture map.
 * findTex drops everything from the first dot, then tries the name under the mtllib's directory
 * before the bare name. For example, mtllib "ships/hull" with texture "paint.png" tries
 * "ships/paint" and then "paint". A null name yields defaultTexture, and a miss throws
 * ResourceException.
 */
package owg.blunt.model;

import java.util.Map;

import owg.blunt.ResourceException;
import owg.blunt.mtl.Mtllib;
import owg.gl.texture.Tex;

public abstract class MtlDataFactoryImpl<M extends MtlData> implements MtlDataFactory<M> {
	public final Map<String, ? extends Tex> textures;
	public final Tex defaultTexture;

	public MtlDataFactoryImpl(Map<String, ? extends Tex> textures, Tex defaultTexture) {
		this.textures = textures;
		this.defaultTexture = defaultTexture;
	}

	public Tex findTex(Mtllib mtllib, String texName) {
		if(texName == null) return defaultTexture;
		int end = texName.indexOf('.');
		if(end >= 0)
			texName = texName.substring(0, end);
		Tex tex = null;
		int split = mtllib.name.lastIndexOf('/');
		if(split >= 0) tex = this.textures.get(mtllib.name.substring(0, split + 1) + texName);
		if(tex == null) tex = this.textures.get(texName);
		if(tex == null) throw new ResourceException("No such texture: " + texName + " (mtllib=" + mtllib + ")");
		return tex;
	}

}
