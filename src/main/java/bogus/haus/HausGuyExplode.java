/*
 * A short-lived coloured cube that flies in a random direction while growing, then removes itself.
 * The constructor picks a red-to-yellow colour and speeds in [-2, 2) on each axis, then hands
 * effects() to the effects stage. step() saves position and width before advancing them, so
 * effects() can pass each previous/current pair to flerp.
 */
package bogus.haus;

import owg.gl.shader.ShaderProgram;
import owg.gl.shader.VertexAttribute;
import owg.util.color.ARGB;

public class HausGuyExplode extends Entity {
	
	public double px, py, pz, z, pwid, wid;
	public int color;
	public double hspeed, vspeed, zspeed;
	
	ShaderProgram shader;
	
	public HausGuyExplode(double x, double y, double z) {
		super(x, y);
		shader = engine.shaders.get("normal.vert:color.frag");
		px = x;
		py = y;
		this.z = z;
		pz = z;
		state.effects.add(this, 0., this::effects);
		engine.sampler("snd_hausexplode").play(null, 1.f, null, 1.);
		
		this.wid = 5;
		this.pwid = 5;
		this.color = ARGB.mix(0xffff0000, 0xffffff00, (float)Math.random());
		this.hspeed = -2 + 4 * Math.random();
		this.vspeed = -2 + 4 * Math.random();
		this.zspeed = -2 + 4 * Math.random();
	}

	@Override public void step() {
		pwid = wid;
		px = x;
		py = y;
		pz = z;
		// Width grows 5, 7.7, 10.67 and so on, and first passes 60 on the twelfth step, when 55.05
		// becomes 62.75.
		wid += 2;
		wid *= 1.1;
		if (wid > 60)
			dispose();
		// Dispose does not return early, so the position still advances on the final step.
		x += hspeed;
		y += vspeed;
		z += zspeed;
	}
	
	public void effects() {
		b.modelview.push();
		b.modelview.translate(flerp(px, x), flerp(py, y), flerp(pz, z));
		b.modelview.scale(flerp(pwid, wid) / 2.);
		// Each channel is multiplied by 4, so the colour goes past 1.
		engine.cube.render(shader, b, VertexAttribute.COLOR.float4(4.f*ARGB.rf(color), 4.f*ARGB.gf(color), 4.f*ARGB.bf(color), 1.f));
		b.modelview.pop();
	}

}
