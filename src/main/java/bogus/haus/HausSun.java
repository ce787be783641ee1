/*
 * Places a sun in the scene whose height z follows the story flags, and which drives a directional
 * light and draws a sun sprite. The constructor hooks effects() into state.effects, adds the light
 * to b and sets the first height. Each step() sets z again from the flags, recomputes the light,
 * then adds zsp. effects() draws the sprite at that height only while state.drawHouse is set.
 */
package bogus.haus;

import owg.baugr.DirectionalLight;
import owg.blunt.tex.ArrayTex;
import owg.gl.shader.ShaderProgram;
import owg.gl.shader.ShaderSampler;
import owg.gl.shader.ShaderUniform;
import owg.gl.shader.VertexAttribute;
import owg.util.math.Clamp;
import owg.util.math.Vec;

public class HausSun extends Entity {

	ArrayTex sun = engine.tex("sun");
	public double z, zsp;
	public DirectionalLight light;

	public ShaderProgram shader;

	public HausSun(double x, double y) {
		super(x, y);
		// The light must exist before updateLight() runs; it reads x, y and z, and z is still 0
		// here because the flag checks come after.
		state.effects.add(this, 0, this::effects);
		light = new DirectionalLight(true);
		light.constantBias = 0.0025f;
		light.slopeScaledBias = 0.005f;
		light.positiveZTolerance = 1000;
		b.directionalLights.add(light);
		updateLight();

		// When all three talkedToGuy flags are set, none of these branches runs and z keeps its
		// default of 0.
		if( !state.talkedToGuy1 ) {
			z = 800;
		} else if( !state.talkedToGuy2 ) {
			z = 600;
		} else if( !state.talkedToGuy3 ) {
			z = 400;
		}
		zsp = 0;

		shader = engine.shaders.get("normalTOS.vert:colorTex2DA.frag");
	}

	protected void updateLight() {
		// The direction points from (x, y, z) toward the origin, made unit length. Intensity rises
		// from 0 at z=150 to 1 at z=200, so z=175 gives 0.5.
		Vec.set(light.lightDirection, 0, 0, 0, 0);
		Vec.mad(light.lightDirection, 0, x, y, z, -1);
		Vec.normalize(light.lightDirection, 0, 0, 0, -1);

		light.intensity = Clamp.clamp((float)(z-150) / 50, 0, 1);
	}

	@Override
	public void step() {
		// The height is forced every frame, so zsp only has lasting effect once the third flag
		// caps z at 200.
		if( !state.talkedToGuy1 ) {
			z = 800;
		} else if( !state.talkedToGuy2 ) {
			z = 600;
		} else if( !state.talkedToGuy3 ) {
			z = 400;
		} else if( state.talkedToGuy3 ) {
			if( z > 200 ) {
				z = 200;
			}
		}
		updateLight();
		// The light was already computed from the old z, so this frame's zsp shows in the light
		// one step later.
		z += zsp;
	}

	public void effects() {
		if (state.drawHouse) {
			b.modelview.push();
			double size = 175;
			b.modelview.translate(x, y + size, z);
			b.modelview.rotate(90, 1, 0, 0);
			b.modelview.scale(size, -size, 0);

			engine.plane.render(shader, b,
					ShaderUniform.TEXTURE_OFFSET0.float4(0, 0, 0, 0),
					ShaderUniform.TEXTURE_SCALE0.float4(2, 2, 1, 1),
					VertexAttribute.COLOR.float4(4, 4, 4, 1),
					ShaderSampler.COLOR.binding(sun)
			);
			b.modelview.pop();
		}
	}
}
