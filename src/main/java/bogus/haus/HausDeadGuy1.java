/*
 * Draws a second figure lying on its side, made of a head cube and a face plane. It only draws
 * while state.drawHouse and state.talkedToGuy1 are both true; otherwise it draws nothing. The face
 * uses a fixed third texture-offset component of 2.
 */
package bogus.haus;

import bogus.haus.template.Materials;

import owg.baugr.OpaqueShader;
import owg.blunt.tex.ArrayTex;
import owg.gl.shader.ShaderSampler;
import owg.gl.shader.ShaderUniform;
import owg.gl.shader.VertexAttribute;

public class HausDeadGuy1 extends Entity {
	ArrayTex faceTex = engine.tex("spr_haus_guy1_face");
	OpaqueShader texShader = engine.shaders.opq("normalTOS.vert:opq/textured.frag"),
				 basicShader = engine.shaders.opq("normal.vert:opq/untextured.frag");
	
	public HausDeadGuy1(double x, double y) {
		super(x, y);
		state.cat.add(this);
	}
	
	public void opaque() {
		if (state.drawHouse && state.talkedToGuy1) {
			b.modelview.push();
			b.modelview.translate(x, y, 16);
			// Rotating 90 degrees about -y lays the head on its side.
			b.modelview.rotate(90, 0, -1, 0);
			float r = 0.2f, g = 0.2f;
			//head
			b.modelview.push();
			b.modelview.scale(16);
			engine.cube.render(basicShader.get(b), b, Materials.untextured(VertexAttribute.COLOR.argb(0xffC0C0C0), ShaderUniform.EMISSION.float4(0, 0, 0, 0), ShaderUniform.RGMA.float4(r, g, 0, 1)));
			b.modelview.pop();
			int hSize = 16;
			//face
			b.modelview.translate(0, 0.02 + hSize, 0);
			b.modelview.rotate(90, -1, 0, 0);
			b.modelview.scale(hSize);
			engine.plane.render(texShader.get(b), b, ShaderUniform.TEXTURE_OFFSET0.float4(0, 0, 2, 0), ShaderUniform.TEXTURE_SCALE0.float4(1, 1, 1, 1), Materials.textured(VertexAttribute.COLOR.argb(0xffffffff), ShaderUniform.EMISSION.float4(0, 0, 0, 0), ShaderUniform.RGMA.float4(r, g, 0, 1), ShaderSampler.COLOR.binding(faceTex)));
			b.modelview.pop();
		}
	}
}
