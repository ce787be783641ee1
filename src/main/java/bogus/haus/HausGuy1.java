/*
 * Drives and draws a blocky figure: a head cube with a textured face plane, and a body with a tie
 * plane and a darker lower block. step copies last tick's position, offsets and rotations into the
 * p-prefixed fields before changing them. opaque then passes each saved/current pair to flerp or
 * falerp to place the parts. Head jitter and the face layer respond to state.overlay.text and to
 * krazy, and only krazy == 1 moves the figure around its spawn point.
 */
package bogus.haus;

import bogus.haus.template.Materials;

import owg.baugr.OpaqueShader;
import owg.blunt.tex.ArrayTex;
import owg.gl.shader.ShaderSampler;
import owg.gl.shader.ShaderUniform;
import owg.gl.shader.VertexAttribute;
import owg.util.math.Trig;

public class HausGuy1 extends Entity {
	
	/**
	 * Any positive value widens the head jitter and adds 12 to 18 to zrot each tick; only the
	 * value 1 also starts the wandering movement.
	 */
	public int krazy;
	
	public double direction, speed;
	/**
	 * Spawn point recorded by the constructor; the wandering code in step measures distance from
	 * it.
	 */
	public double xs, ys;
	
	public boolean dead;
	
	public boolean tie;
	
	public double px, py;
	
	@Override
	public void step() {
		// Copies are taken before anything changes, so opaque has this tick's starting values
		// alongside the new ones.
		px = x;
		py = y;
		padx = adx;
		pady = ady;
		padz = adz;
		pheadrot = headrot;
		pzrot = zrot;
		// alarm0 counts ticks down; reaching 0 sets kan again, which re-enables picking a new
		// heading near the spawn point.
		if(alarm0 > 0) {
			alarm0--;
			if(alarm0 == 0) {
				kan = true;
			}
		}
		x += speed * Trig.cos(direction);
		y -= speed * Trig.sin(direction);
		
		// Non-empty overlay text gives small random head offsets (adx, ady, adz each in -2 to 2,
		// headrot in -4 to 4); empty text zeroes them.
		if(!state.overlay.text.isEmpty()) {
			headrot = -4 + Math.random() * 8;
			adx = -2 + Math.random() * 4;
			ady = -2 + Math.random() * 4;
			adz = -2 + Math.random() * 4;
		}
		else {
			headrot = 0;
			adx = 0;
			ady = 0;
			adz = 0;
		}
		
		// Runs after the overlay branch, so it overrides those offsets with twice the range.
		if(krazy > 0) {
			headrot = -8 + Math.random() * 16;
			adx = -4 + Math.random() * 8;
			ady = -4 + Math.random() * 8;
			adz = -4 + Math.random() * 8;
			zrot += 12 + Math.random() * 6;
			if(krazy == 1) {
				// speed 0 means wandering has not started yet, so the first krazy tick picks a
				// random heading and speed 12.
				if(speed == 0) {
					direction = Math.random() * 360;
					speed = 12;
				}
				else {
					// At 80 or more from the spawn point, 180 is added to direction; the test
					// repeats on every tick while the distance stays at or above 80.
					if(Trig.dist(xs, ys, x, y) >= 80) {
						direction += 180;
					}
					// Within 10 of the spawn point a fresh random heading is chosen, and kan stays
					// false for 40 ticks via alarm0, so crossing the centre does not reroll the
					// heading every tick.
					if(Trig.dist(xs, ys, x, y) <= 10) {
						if(kan) {
							direction = Math.random() * 360;
							kan = false;
							alarm0 = 40;
						}
					}
				}
			}
		}
		if(krazy > 0 || !state.overlay.text.isEmpty()) {
			face = 1;
		}
		else {
			face = 0;
		}
		// Checked last, so the text "..." shows face 0 even though the rule above would set 1 for
		// any non-empty text.
		if(state.overlay.text.equals("...")) {
			face = 0;
		}
	}
	
	public HausGuy1(final double x, final double y) {
		super(x, y);
		// Registers with state.cat; the p-prefixed copies start equal to the current values, so
		// the first frame gets matching pairs.
		state.cat.add(this);
		z = 0;
		face = 0;
		
		xs = x;
		px = x;
		ys = y;
		py = y;
		
		pheadrot = headrot = 0;
		
		padx = adx = 0;
		pady = ady = 0;
		padz = adz = 0;
		
		krazy = 0;
		kan = true;
		
		dead = false;
		
		tie = true;
	}
	
	ArrayTex faceTex = engine.tex("spr_haus_guy1_face");
	ArrayTex tieTex = engine.tex("spr_haus_guy1_tie");
	OpaqueShader texShader = engine.shaders.opq("normalTOS.vert:opq/textured.frag");
	OpaqueShader basicShader = engine.shaders.opq("normal.vert:opq/untextured.frag");
	
	@Override
	public void opaque() {
		// zrot is zeroed when dead, but pzrot still holds the last tick's value for falerp.
		if(dead) {
			zrot = 0;
		}
		
		final double x = this.flerp(px, this.x);
		final double y = this.flerp(py, this.y);
		final double z = this.z;
		final double adx = this.flerp(padx, this.adx);
		final double ady = this.flerp(pady, this.ady);
		final double adz = this.flerp(padz, this.adz);
		final double headrot = this.falerp(pheadrot, this.headrot);
		final double zrot = this.falerp(pzrot, this.zrot);
		
		final float r = 0.2f;
		final float g = 0.2f;
		final float b = 0f;
		
		this.b.modelview.push();
		// Alive, the head sits 64 above z with jitter and spin. Dead, it is placed at (x - 32, y,
		// 16) and tipped 90 about the y axis, with no jitter.
		if(!dead) {
			this.b.modelview.translate(x + adx, y + ady, z + 64 + adz);
			this.b.modelview.rotate(-zrot + headrot, 0, 0, -1);
			this.b.modelview.rotate(this.yrot, 0, -1, 0);
			this.b.modelview.rotate(this.xrot, -1, 0, 0);
		}
		else {
			this.b.modelview.translate(x - 32, y, 16);
			this.b.modelview.rotate(zrot, 0, 0, -1);
			this.b.modelview.rotate(90, 0, -1, 0);
			this.b.modelview.rotate(this.xrot, -1, 0, 0);
		}
		
		this.b.modelview.push(); {
			this.b.modelview.scale(16);
			this.engine.cube.render(this.basicShader.get(this.b), this.b, Materials.untextured(VertexAttribute.COLOR.argb(0xFFc0c0c0), ShaderUniform.EMISSION.float4(0, 0, 0, 0), ShaderUniform.RGMA.float4(r, g, b, 1)));
		} this.b.modelview.pop();
		
		final double hSize = 16;
		
		// The face plane goes 0.01 beyond hSize, the head cube's scale, and is then rotated 90
		// about x.
		this.b.modelview.translate(0, hSize + 0.01, 0);
		this.b.modelview.rotate(90, -1, 0, 0);
		this.b.modelview.scale(hSize);
		// The third TEXTURE_OFFSET0 component picks the face layer: 2 when dead, otherwise face.
		this.engine.plane.render(this.texShader.get(this.b), this.b, ShaderUniform.TEXTURE_OFFSET0.float4(0, 0, dead ? 2 : face, 0), ShaderUniform.TEXTURE_SCALE0.float4(1, 1, 1, 1), Materials.textured(VertexAttribute.COLOR.argb(0xFFffffff), ShaderUniform.EMISSION.float4(0, 0, 0, 0), ShaderUniform.RGMA.float4(r, g, b, 1), ShaderSampler.COLOR.binding(faceTex)));
		
		this.b.modelview.pop();
		
		///////////////////////////
		this.b.modelview.push();
		this.b.modelview.translate(x, y, z + 64);
		this.b.modelview.rotate(zrot, 0, 0, -1);
		this.b.modelview.rotate(this.yrot, 0, -1, 0);
		this.b.modelview.rotate(this.xrot, -1, 0, 0);
		
		this.b.modelview.push(); {
			this.b.modelview.translate(0, 0, -32);
			this.b.modelview.scale(8, 8, 16);
			this.engine.cube.render(this.basicShader.get(this.b), this.b, Materials.untextured(VertexAttribute.COLOR.argb(0xFFc0c0c0), ShaderUniform.EMISSION.float4(0, 0, 0, 0), ShaderUniform.RGMA.float4(r, g, b, 1)));
		} this.b.modelview.pop();
		
		this.b.modelview.push(); {
			this.b.modelview.translate(0, 8 + 0.01, -32);
			this.b.modelview.rotate(90, -1, 0, 0);
			this.b.modelview.scale(8, 16, 1);
			// Tie layer is 0 when tie is true and 1 otherwise.
			this.engine.plane.render(this.texShader.get(this.b), this.b, ShaderUniform.TEXTURE_OFFSET0.float4(0, 0, this.tie ? 0 : 1, 0), ShaderUniform.TEXTURE_SCALE0.float4(1, 1, 1, 1), Materials.textured(VertexAttribute.COLOR.argb(0xFFffffff), ShaderUniform.EMISSION.float4(0, 0, 0, 0), ShaderUniform.RGMA.float4(r, g, b, 1), ShaderSampler.COLOR.binding(tieTex)));
		} this.b.modelview.pop();
		
		this.b.modelview.translate(0, 0, -56);
		this.b.modelview.scale(8, 8, 8);
		this.engine.cube.render(this.basicShader.get(this.b), this.b, Materials.untextured(VertexAttribute.COLOR.argb(0xFF808080), ShaderUniform.EMISSION.float4(0, 0, 0, 0), ShaderUniform.RGMA.float4(r, g, b, 1)));
		
		this.b.modelview.pop();
	}
	
	/**
	 * Previous-tick copies, written at the top of step.
	 */
	double pzrot, pheadrot;
	
	double xrot, yrot, zrot, z;// current
	
	int face;
	double headrot, padx, pady, padz;
	double adx, ady, adz;
	boolean kan;
	/**
	 * Tick countdown; 0 means idle.
	 */
	int alarm0;
	
}
