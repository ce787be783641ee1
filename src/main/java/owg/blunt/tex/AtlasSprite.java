/*
 * Exposes an image's atlas cells as a TexImage. Each subimage may sit in a different texture,
 * getDepth counts the cells, and z is always 0.
 */
package owg.blunt.tex;

import owg.gl.shaderparam.Transform3D;
import owg.gl.texture.Tex;

public class AtlasSprite implements TexImage {

	public final String
		name;
	public final int
		width, height;

	public final AtlasSubimage[]
		subimages;

	public AtlasSprite(String name, AtlasSubimage[] subimages, int width, int height) {
		this.name = name;
		this.subimages = subimages;
		this.width = width;
		this.height = height;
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
		return subimages.length;
	}

	@Override
	public Tex tex(int subimage) {
		return subimages[subimage].texture;
	}

	@Override
	public void loadTransform(Transform3D dst, int subimage) {
		// Maps the unit square onto the cell by translating to (x0,y0) and then scaling by its
		// extent. With x0 0.25 and x1 0.5, for example, 0..1 maps to 0.25..0.5.
		AtlasSubimage sub = subimages[subimage];
		
		dst.translate(sub.x0, sub.y0, 0);
		dst.scale(sub.x1 - sub.x0, sub.y1 - sub.y0, 1);
	}

	@Override
	public float getX0(int subimage) {
		return subimages[subimage].x0;
	}

	@Override
	public float getY0(int subimage) {
		return subimages[subimage].y0;
	}

	@Override
	public float getX1(int subimage) {
		return subimages[subimage].x1;
	}

	@Override
	public float getY1(int subimage) {
		return subimages[subimage].y1;
	}

	@Override
	public float getZ(int subimage) {
		return 0;
	}
	
	@Override
	public String getName() {
		return name;
	}

}
