/*
 * A 2D-array texture that also answers TexImage queries, where each subimage is one whole layer.
 * Every layer spans 0..1 in x and y, and the layer index doubles as the z coordinate.
 */
package owg.blunt.tex;

import com.jogamp.opengl.GL2GL3;

import java.util.Set;

import owg.gl.shaderparam.Transform3D;
import owg.gl.texture.InternalFormat;
import owg.gl.texture.Tex;
import owg.gl.texture.TexSampler;
import owg.gl.texture.TexSize;
import owg.gl.texture.TexSwizzle;
import owg.gl.texture.TexTarget;

public class ArrayTex extends Tex implements TexImage {

	public final Set<String>
		tags;
	
	public ArrayTex(GL2GL3 gl, TexTarget target, InternalFormat internalFormat, boolean mipmaps, TexSize size, TexSampler sampler, TexSwizzle swizzle, Set<String> tags) {
		super(gl, target, internalFormat, mipmaps, size, sampler, swizzle);
		
		this.tags = tags;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}
	
	@Override
	public int getDepth() {
		return depth;
	}

	@Override
	public Tex tex(int subimage) {
		return this;
	}

	@Override
	public void loadTransform(Transform3D dst, int subimage) {
		// Shifts only z, by the layer index (subimage 3 gives translate(0,0,3)), which matches
		// getZ; x and y are left unscaled because each layer fills the texture.
		dst.translate(0, 0, subimage);
	}

	@Override
	public float getX0(int subimage) {
		return 0;
	}

	@Override
	public float getY0(int subimage) {
		return 0;
	}

	@Override
	public float getX1(int subimage) {
		return 1;
	}

	@Override
	public float getY1(int subimage) {
		return 1;
	}

	@Override
	public float getZ(int subimage) {
		return subimage;
	}

}
