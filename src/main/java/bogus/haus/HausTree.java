/*
 * A solid tree at (x, y) that blocks a 24 by 24 box around its centre and registers itself in
 * state.cat. While state.drawHouse is set, opaque() draws either one bare dead trunk, or a living
 * trunk with a cube of leaves on top. Which one it draws depends on the tree's x band and the
 * talkedToGuy flags.
 */
package bogus.haus;

import owg.baugr.OpaqueShader;
import owg.blunt.tex.ArrayTex;
import owg.gl.shader.ShaderSampler;
import owg.gl.shader.ShaderUniform;
import owg.gl.shader.VertexAttribute;

public class HausTree extends Entity implements Solid {

	public Haus arf;
	public double hWidth = 12;
	public double hHeight = 12;
	/**
	 * Returned by isSolid(), so clearing it keeps the bounds but turns off solidity.
	 */
	public boolean solid = true;
	ArrayTex leaves = engine.tex("leaves");
	ArrayTex leavesBump = engine.tex("leavesBump");
	ArrayTex woodDead = engine.tex("woodDead");
	ArrayTex woodBumpDead = engine.tex("woodBumpDead");
	ArrayTex wood = engine.tex("wood");
	ArrayTex woodBump = engine.tex("woodBump");

	OpaqueShader shader = engine.shaders.opq("normalTOS.vert:opq/texturedBump.frag");

	public HausTree(double x, double y) {
		super(x, y);
		state.cat.add(this);
	}

	@Override
	public void opaque() {
		if( state.drawHouse ) {
			boolean dead = false;
			// The tests run in order, so a tree at x=100 is also dead when only talkedToGuy2 is
			// set: the first test fails and x<=320 holds. Trees with x<=160 die on either the
			// first or the second flag. Trees above 320 die only on the third flag.
			if( x <= 160 && state.talkedToGuy1 ) {
				dead = true;
			} else if( x <= 320 && state.talkedToGuy2 ) {
				dead = true;
			} else if( x > 320 && state.talkedToGuy3 ) {
				dead = true;
			}
			if( dead ) {
				b.modelview.push();
				// Trees whose x is a multiple of 32 get a shorter trunk, with 12 in place of 16.
				// The same value is both the z offset and the z scale.
				double hh = x % 32 == 0 ? 12 : 16;
				b.modelview.translate(x, y, hh);
				b.modelview.scale(8, 8, hh);
				engine.cube.render(shader.get(b), b,
						ShaderUniform.TEXTURE_OFFSET0.float4((float)x / 100, (float)y / 100, 0, 0),
						ShaderUniform.TEXTURE_SCALE0.float4(1, 1.33f, 1, 1),
						ShaderUniform.RGMA.float4(0.2f, 0.1f, 0, 1),
						ShaderUniform.EMISSION.float4(0, 0, 0, 0),
						VertexAttribute.COLOR.float4(1, 1, 1, 1),
						ShaderSampler.COLOR.binding(woodDead),
						ShaderSampler.NORMAL.binding(woodBumpDead)
				);
				b.modelview.pop();
			} else {
				b.modelview.push();
				b.modelview.translate(x, y, 24);
				b.modelview.scale(8, 8, 24);
				engine.cube.render(shader.get(b), b,
						ShaderUniform.TEXTURE_OFFSET0.float4((float)x / 100, (float)y / 100, 0, 0),
						ShaderUniform.TEXTURE_SCALE0.float4(1, 1.5f, 1, 1),
						ShaderUniform.RGMA.float4(0.2f, 0.1f, 0, 1),
						ShaderUniform.EMISSION.float4(0, 0, 0, 0),
						VertexAttribute.COLOR.float4(1, 1, 1, 1),
						ShaderSampler.COLOR.binding(wood),
						ShaderSampler.NORMAL.binding(woodBump)
				);
				b.modelview.pop();
				b.modelview.push();
				// The leaves cube is centred at height 80 and scaled 32 on each axis, while the
				// trunk uses 24 in z. The leaves texture offset is divided by 150, not 100.
				b.modelview.translate(x, y, 80);
				b.modelview.scale(32, 32, 32);
				engine.cube.render(shader.get(b), b,
						ShaderUniform.TEXTURE_OFFSET0.float4((float)x / 150, (float)y / 150, 0, 0),
						ShaderUniform.TEXTURE_SCALE0.float4(1.5f, 1, 1, 1),
						ShaderUniform.RGMA.float4(0.2f, 0.1f, 0, 1),
						ShaderUniform.EMISSION.float4(0, 0, 0, 0),
						VertexAttribute.COLOR.float4(1, 1, 1, 1),
						ShaderSampler.COLOR.binding(leaves),
						ShaderSampler.NORMAL.binding(leavesBump)

				);
				b.modelview.pop();
			}
		}
	}

	@Override
	public boolean isSolid() {
		return solid;
	}

	@Override
	public double getX0() {
		// The bounds are x and y plus or minus hWidth and hHeight. With the default of 12, a tree
		// at x=100 covers 88 to 112.
		return x - hWidth;
	}

	@Override
	public double getY0() {
		return y - hHeight;
	}

	@Override
	public double getX1() {
		return x + hWidth;
	}

	@Override
	public double getY1() {
		return y + hHeight;
	}
}
