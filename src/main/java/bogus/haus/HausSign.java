/*
 * A signpost that blocks movement and shows its label on one face. The constructor registers it in
 * the catalog, which placeFree and touch search, and hands effects() to the effects stage. It
 * builds the text mesh once from the fixed label. opaque() and effects() both apply the same
 * "dead" test, so the label is drawn only while the tall sign is.
 */
package bogus.haus;

import bogus.haus.template.Materials;

import owg.baugr.OpaqueShader;
import owg.blunt.tex.ArrayTex;
import owg.gl.BufferUsage;
import owg.gl.shader.ShaderProgram;
import owg.gl.shader.ShaderSampler;
import owg.gl.shader.ShaderUniform;
import owg.gl.shader.VertexAttribute;
import owg.gl.text.BMFontBuilder;
import owg.gl.text.TextImpl;

public class HausSign extends Entity implements Solid {
	
	public String text, textDead;
	public int num;
	ArrayTex signTex, signBumpTex;
	OpaqueShader bumpShader;
	TextImpl rText;
	ArrayTex fontTex;
	ShaderProgram textShader;
	
	public HausSign(double x, double y, int num, String text, String textDead) {
		super(x, y);
		signTex = engine.tex("sign");
		signBumpTex = engine.tex("signBump");
		bumpShader = engine.shaders.opq("normalTOS.vert:opq/texturedBump.frag");
		fontTex = engine.tex("FNT_HAUS");
		textShader = engine.shaders.get("normal.vert:text.frag");
		state.cat.add(this);
		state.effects.add(this, 0., this::effects);
		this.num = num;
		this.text = text;
		this.textDead = textDead;
		// The buffer is sized by the label length and filled once right below. STATIC_DRAW fits
		// because it is never rebuilt.
		rText = new TextImpl(engine.gl, text.length(), BufferUsage.STATIC_DRAW);
		BMFontBuilder font = new BMFontBuilder(engine.font("FNT_HAUS"));
		font.build(rText, text, -1, -1, .5f, .5f);
		bindDisposal(rText);
	}
	
	@Override public void opaque() {
		if (state.drawHouse) {
			boolean dead = false;
			// Only signs 1 and 3 have a flag that can flip them. Sign 2 always stays in the intact
			// form.
			if (num == 1 && state.talkedToGuy1) {
				dead = true;
			} else if (num == 3 && state.talkedToGuy3) {
				dead = true;
			}
			if (!dead) {
				b.modelview.push();
				// One 16 by 16 footprint centred at (x + 8, y + 8), with a z scale of 16, twice
				// the dead form's 8. TEXTURE_SCALE0's y of 2 makes the texture repeat twice over
				// that doubled height.
				b.modelview.translate(x + 8., y + 8., 16);
				b.modelview.scale(8., 8., 16.);
				engine.cube.render(bumpShader.get(b), b,
					ShaderUniform.TEXTURE_OFFSET0.float4(0, 0, 0, 0),
					ShaderUniform.TEXTURE_SCALE0.float4(1, 2, 1, 1),
					Materials.texturedBump(
						VertexAttribute.COLOR.argb(0xffffffff),
						ShaderUniform.EMISSION.float4(0, 0, 0, 0),
						ShaderUniform.RGMA.float4(.3f, .1f, 0, 1),
						ShaderSampler.COLOR.binding(signTex),
						ShaderSampler.NORMAL.binding(signBumpTex)));
				b.modelview.pop();
			} else {
				b.modelview.push();
				b.modelview.translate(x + 8., y + 8., 8);
				b.modelview.scale(8., 8., 8.);
				engine.cube.render(bumpShader.get(b), b,
					ShaderUniform.TEXTURE_OFFSET0.float4(0, 0, 0, 0),
					ShaderUniform.TEXTURE_SCALE0.float4(1, 1, 1, 1),
					Materials.texturedBump(
						VertexAttribute.COLOR.argb(0xffffffff),
						ShaderUniform.EMISSION.float4(0, 0, 0, 0),
						ShaderUniform.RGMA.float4(.3f, .1f, 0, 1),
						ShaderSampler.COLOR.binding(signTex),
						ShaderSampler.NORMAL.binding(signBumpTex)));
				// The offset is in the cube's scaled units. With the scale of 8, this moves the
				// second cube 2 along x (left for sign 1, right for sign 3), 2 back along y, and
				// 16 up, so it sits on top of the lower cube.
				b.modelview.translate(num == 1 ? -.25 : .25, -.25, 2.);
				engine.cube.render(bumpShader.get(b), b,
					ShaderUniform.TEXTURE_OFFSET0.float4(0, 0, 0, 0),
					ShaderUniform.TEXTURE_SCALE0.float4(1, 1, 1, 1),
					Materials.texturedBump(
						VertexAttribute.COLOR.argb(0xffffffff),
						ShaderUniform.EMISSION.float4(0, 0, 0, 0),
						ShaderUniform.RGMA.float4(.3f, .1f, 0.f, 1.f),
						ShaderSampler.COLOR.binding(signTex),
						ShaderSampler.NORMAL.binding(signBumpTex)));
				b.modelview.pop();
			}
		}
	}
	
	public void effects() {
		if (state.drawHouse) {
			boolean dead = false;
			if (num == 1 && state.talkedToGuy1) {
				dead = true;
			} else if (num == 3 && state.talkedToGuy3) {
				dead = true;
			}
			if (!dead) {
				b.modelview.push();
				// y + 16.02 places the text just past y + 16, the centre y + 8 plus the cube scale
				// of 8, so the glyphs lie slightly outside that face rather than on it. The three
				// rotations turn the text's plane to face along y.
				b.modelview.translate(x + 8., y + 16.02, 24.);
				b.modelview.rotate(180, 0, 0, -1);
				b.modelview.rotate(180, 0, -1, 0);
				b.modelview.rotate(-90, -1, 0, 0);
				b.modelview.scale(.2);
				rText.render(textShader, b, VertexAttribute.COLOR.argb(0xff000000), ShaderSampler.COLOR.binding(fontTex));
				b.modelview.pop();
			}
		}
	}

	/**
	 * The collision box runs from x - 2 to x + 18 on each axis: 20 by 20, or 2 units wider on
	 * every side than the 16 by 16 drawn footprint.
	 */
	@Override public double getX0() { return x - 2.; }
	@Override public double getY0() { return y - 2.; }
	@Override public double getX1() { return x + 18.; }
	@Override public double getY1() { return y + 18.; }
	@Override public boolean isSolid() { return true; }

}
