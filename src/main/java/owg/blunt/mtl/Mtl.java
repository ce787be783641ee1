/*
 * Holds one material's colours, texture names and scalar settings, named within the library it
 * belongs to. The public fields are filled in by the loader one property line at a time.
 */
package owg.blunt.mtl;

public class Mtl {

	public final Mtllib mtllib;
	public final String name;
	public float[] ambient, diffuse, specular, emission;
	public String ambientTex, diffuseTex, specularTex, emissionTex, alphaTex, bumpTex;
	/**
	 * Defaults when a material sets none of these: specular weight 10, fully opaque, refraction
	 * index 1, illumination mode 0.
	 */
	public float specularWeight = 10f, alpha = 1f, refractionIndex = 1f;
	public int illuminationMode = 0;

	
	public Mtl(Mtllib mtllib, String name) {
		this.mtllib = mtllib;
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * The colour arrays are shared with the source, not cloned. The loader never writes into them,
	 * because parseRGB always returns a new array.
	 */
	public Mtl copy(Mtllib mtllib, String newName) {
		Mtl mtl = new Mtl(mtllib, newName);
		mtl.ambient = ambient;
		mtl.diffuse = diffuse;
		mtl.specular = specular;
		mtl.emission = emission;
		mtl.ambientTex = ambientTex;
		mtl.diffuseTex = diffuseTex;
		mtl.specularTex = specularTex;
		mtl.emissionTex = emissionTex;
		mtl.bumpTex = bumpTex;
		mtl.alphaTex = alphaTex;
		mtl.specularWeight = specularWeight;
		mtl.alpha = alpha;
		mtl.refractionIndex = refractionIndex;
		mtl.illuminationMode = illuminationMode;
		return mtl;
	}
}
