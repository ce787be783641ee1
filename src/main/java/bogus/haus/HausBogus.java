/*
 * Draws a blocky figure made of cubes and textured planes, and optionally a box held out in front
 * of it that spins and bobs. step() copies each animated value into its previous field before
 * advancing it, and the drawing code hands each previous/current pair to falerp or flerp. opaque()
 * draws the figure and the box. trans() is registered with state.transparent in the constructor
 * and draws a plane on the box's front. It rebuilds the same transform chain as the non-shadow box
 * in opaque(), so the two must be edited together.
 */
package bogus.haus;

import bogus.haus.template.Materials;

import owg.baugr.OpaqueShader;
import owg.baugr.RenderPass;
import owg.blunt.tex.ArrayTex;
import owg.gl.shader.ShaderProgram;
import owg.gl.shader.ShaderSampler;
import owg.gl.shader.ShaderUniform;
import owg.gl.shader.VertexAttribute;
import owg.gl.texture.Tex;

public class HausBogus extends Entity {
	public boolean tie, ears, smile, block;
	public boolean shadowCaster = false;
	public boolean visible = true;
	public double pangle, angle;
	double z;
	double prevArmAngle, armAngle;
	double prevBob, bob;
	double prevTick, tick;
	ArrayTex faceTex = engine.tex("spr_haus_bogus_face"), tieTex = engine.tex("spr_haus_guy1_tie"), earsTex = engine.tex("spr_haus_guy2_ears");
	Tex kfcBox = engine.tex("kfcBox"), kfc = engine.tex("kfc");
	OpaqueShader texShader = engine.shaders.opq("normalTOS.vert:opq/texturedAT.frag", "normalTOS.vert:sm/shadowMapAT.geom:sm/shadowMapAT.frag");
	ShaderProgram transShader = engine.shaders.trans("normal.vert:trans/textured.frag");
	OpaqueShader basicShader = engine.shaders.opq("normal.vert:opq/untextured.frag");
	
	public HausBogus(double x, double y) {
		super(x, y);
		state.transparent.add(this, 0, this::trans);
		smile = false;
		ears = false;
		tie = false;
		block = false;
		z = 0;
		armAngle = prevArmAngle = 0;
		bob = prevBob = 0;
		tick = prevTick = 0;
	}
	
	public void step() {
		pangle = angle;
		prevArmAngle = armAngle;
		prevTick = tick;
		prevBob = bob;
		armAngle += 2;
		++tick;
		// bob swings between -6 and 6 with a period of 16π, about 50 ticks; at tick 8 it is
		// 6·sin(1) ≈ 5.05.
		bob = 6 * Math.sin(tick/8);
	}
	
	public void opaque() {
		if (!visible) return;
		// A shadow-casting instance draws nothing in the MATERIAL pass, so it only shows up in the
		// other passes.
		if (b.getCurrentPass() == RenderPass.MATERIAL && shadowCaster) return;
		float r = 0.2f, g = 0.2f;
		b.modelview.push();
		b.modelview.translate(x, y, z + 64);
		b.modelview.rotate(180 + falerp(pangle, angle), 0, 0, -1);
		// This push is matched by the pop after the ears, so the ears' translate, rotate and scale
		// are undone before the body is drawn.
		b.modelview.push();
		//head
		b.modelview.push();
		b.modelview.scale(16);
		engine.cube.render(basicShader.get(b), b, Materials.untextured(VertexAttribute.COLOR.argb(0xffC0C0C0), ShaderUniform.EMISSION.float4(0, 0, 0, 0), ShaderUniform.RGMA.float4(r, g, 0, 1)));
		b.modelview.pop();
		double hSize = 16;
		//face
		b.modelview.push();
		// The plane sits 0.02 beyond hSize rather than exactly on the head cube's face. The tie
		// uses the same offset at 8.02 for its scale of 8.
		b.modelview.translate(0, 0.02 + hSize, 0);
		b.modelview.rotate(90, -1, 0, 0);
		b.modelview.scale(hSize);
		// The third offset component is 1 when smile is set and 0 otherwise; HausDeadGuy1 passes a
		// fixed 2 here for its own face texture.
		engine.plane.render(texShader.get(b), b, ShaderUniform.TEXTURE_OFFSET0.float4(0, 0, smile ? 1 : 0, 0), ShaderUniform.TEXTURE_SCALE0.float4(1, 1, 1, 1), Materials.textured(VertexAttribute.COLOR.argb(0xffffffff), ShaderUniform.EMISSION.float4(0, 0, 0, 0), ShaderUniform.RGMA.float4(r, g, 0, 1), ShaderSampler.COLOR.binding(faceTex)));
		b.modelview.pop();
		if (ears) {
			//ears
			b.modelview.translate(0, 0.02 + hSize, 31);
			b.modelview.rotate(90, -1, 0, 0);
			b.modelview.scale(hSize);
			engine.plane.render(texShader.get(b), b, ShaderUniform.TEXTURE_OFFSET0.float4(0, 0, 0, 0), ShaderUniform.TEXTURE_SCALE0.float4(1, 1, 1, 1), Materials.textured(VertexAttribute.COLOR.argb(0xffffffff), ShaderUniform.EMISSION.float4(0, 0, 0, 0), ShaderUniform.RGMA.float4(r, g, 0, 1), ShaderSampler.COLOR.binding(earsTex)));
			// Flipping 180 degrees about y draws a second copy facing the other way, so the ears
			// have a visible back.
			b.modelview.rotate(180, 0, -1, 0);
			engine.plane.render(texShader.get(b), b, ShaderUniform.TEXTURE_OFFSET0.float4(0, 0, 0, 0), ShaderUniform.TEXTURE_SCALE0.float4(1, 1, 1, 1), Materials.textured(VertexAttribute.COLOR.argb(0xffffffff), ShaderUniform.EMISSION.float4(0, 0, 0, 0), ShaderUniform.RGMA.float4(r, g, 0, 1), ShaderSampler.COLOR.binding(earsTex)));
		}
		b.modelview.pop();
		//body
		b.modelview.push();
		b.modelview.translate(0, 0, -32);
		b.modelview.scale(8, 8, 16);
		engine.cube.render(basicShader.get(b), b, Materials.untextured(VertexAttribute.COLOR.argb(0xffC0C0C0), ShaderUniform.EMISSION.float4(0, 0, 0, 0), ShaderUniform.RGMA.float4(r, g, 0, 1)));
		b.modelview.pop();
		//tie
		b.modelview.push();
		b.modelview.translate(0, 8.02, -32);
		b.modelview.rotate(90, -1, 0, 0);
		b.modelview.scale(8, 16, 1);
		// The condition is the reverse of the face's: the value is 0 when tie is set and 1 when it
		// is not.
		engine.plane.render(texShader.get(b), b, ShaderUniform.TEXTURE_OFFSET0.float4(0, 0, tie ? 0 : 1, 0), ShaderUniform.TEXTURE_SCALE0.float4(1, 1, 1, 1), Materials.textured(VertexAttribute.COLOR.argb(0xffffffff), ShaderUniform.EMISSION.float4(0, 0, 0, 0), ShaderUniform.RGMA.float4(r, g, 0, 1), ShaderSampler.COLOR.binding(tieTex)));
		b.modelview.pop();
		//shorts
		b.modelview.translate(0, 0, -56);
		b.modelview.scale(8, 8, 8);
		engine.cube.render(basicShader.get(b), b, Materials.untextured(VertexAttribute.COLOR.argb(0xff808080), ShaderUniform.EMISSION.float4(0, 0, 0, 0), ShaderUniform.RGMA.float4(r, g, 0, 1)));
		b.modelview.pop();
		//kfc
		if (block) {
			b.modelview.push();
			b.modelview.translate(x, y, z);
			b.modelview.rotate(falerp(pangle, angle), 0, 0, -1);
			// The shadow-caster version of the box is placed nearer (16 forward and 32 up instead
			// of 48 and 64) and drawn at half size.
			if (shadowCaster) {
				b.modelview.translate(16, 0, 32 + flerp(prevBob, bob));
				b.modelview.scale(0.5d);
			} else {
				b.modelview.translate(48, 0, 64 + flerp(prevBob, bob));
			}
			// The box spins about the vertical axis by the interpolated arm angle, which grows by
			// 2 each step, and is then tilted 10 degrees.
			b.modelview.rotate(falerp(prevArmAngle, armAngle), 0, 0, -1);
			b.modelview.rotate(10, -1, 0, 0);
			b.modelview.scale(16, 16, 24);
			engine.cube.render(texShader.get(b), b, Materials.textured(VertexAttribute.COLOR.float4(1, 1, 1, 1), ShaderUniform.EMISSION.float4(0, 0, 0, 0), ShaderUniform.RGMA.float4(0.2f, 0.1f, 0, 1), ShaderSampler.COLOR.binding(kfcBox)));
			b.modelview.pop();
		}
	}
	
	public void trans() {
		// Requires the same block flag as the opaque box and skips shadow casters, so the plane
		// only appears on the full-size box drawn at 48, 0, 64.
		if (block && !shadowCaster && visible) {
			b.modelview.push();
			b.modelview.translate(x, y, z);
			b.modelview.rotate(falerp(pangle, angle), 0, 0, -1);
			b.modelview.translate(48, 0, 64 + flerp(prevBob, bob));
			b.modelview.rotate(falerp(prevArmAngle, armAngle), 0, 0, -1);
			b.modelview.rotate(10, -1, 0, 0);
			// Moving 16.5 along y puts the plane 0.5 past the box's face at 16, since the box is
			// scaled 16 in y.
			b.modelview.translate(0, 16.5, 0);
			b.modelview.scale(12);
			b.modelview.rotate(90, -1, 0, 0);
			engine.plane.render(transShader, b, ShaderUniform.RGMA.float4(0.2f, 0.1f, 0, 1), ShaderUniform.EMISSION.float4(0, 0, 0, 0), VertexAttribute.COLOR.float4(1, 1, 1, 1), ShaderSampler.COLOR.binding(kfc));
			b.modelview.pop();
		}
	}
}
