/*
 * Drives and draws a figure whose head can grow taller and whose arms stretch and retract in a
 * loop, with a face drawn from one of two textures chosen by smile. step saves previous offsets,
 * addz and asz before updating them, so opaque can pass each pair to flerp. Jitter and face follow
 * state.overlay.text. spdfade counts spd down until the figure is marked dead, and grow raises
 * addz up to 85. opaque reads position and rotations directly and sizes the head and arms from the
 * blended addz and asz.
 */
package bogus.haus;

import bogus.haus.template.Materials;

import owg.baugr.OpaqueShader;
import owg.blunt.tex.ArrayTex;
import owg.gl.shader.ShaderSampler;
import owg.gl.shader.ShaderUniform;
import owg.gl.shader.VertexAttribute;

public class HausGuy3 extends Entity {
	
	/**
	 * Registers with state.cat; arm and growth values start at 0, so arms begin retracted and the
	 * head at base size.
	 */
	public HausGuy3(final double x, final double y) {
		super(x, y);
		state.cat.add(this);
		this.z = 0;
		this.face = 0;
		
		this.xs = x;
		this.ys = y;
		
		this.headrot = 0;
		
		this.adx = 0;
		this.padx = 0;
		
		this.ady = 0;
		this.pady = 0;
		
		this.adz = 0;
		this.padz = 0;
		
		this.krazy = false;
		this.kan = true;
		
		this.dead = false;
		this.bodyrot = 0;
		
		this.wantrot = 0;
		
		this.shit = 0;
		
		this.aaa = 0;
		this.headx = 0;
		
		this.smile = true;
		
		this.spd = 0;
		this.spdfade = false;
		
		this.asz = 0;
		this.pasz = 0;
		this.ast = false;
		
		this.grow = false;
		this.addz = 0;
		this.paddz = 0;
		
	}
	
	ArrayTex faceTex = engine.tex("spr_haus_guy3_face");
	ArrayTex nosmileTex = engine.tex("spr_haus_guy3_nosmile");
	
	OpaqueShader texShader = engine.shaders.opq("normalTOS.vert:opq/textured.frag");
	OpaqueShader basicShader = engine.shaders.opq("normal.vert:opq/untextured.frag");
	
	@Override
	public void opaque() {
		if(this.dead) {
			this.zrot = 0;
		}
		
		final double adx = this.flerp(this.padx, this.adx);
		final double ady = this.flerp(this.pady, this.ady);
		final double adz = this.flerp(this.padz, this.adz);
		
		final double addz = this.flerp(this.paddz, this.addz);
		
		final double asz = this.flerp(this.pasz, this.asz);
		
		// Head size grows with addz from a base of 32.
		final double size = 32 + addz;
		
		final float r = 0.2f;
		final float g = 0.2f;
		final float b = 0f;
		
		this.b.modelview.push();
		{
			// The centre rises by addz/2 while the cube scale size/2 also grows by addz/2, so
			// centre minus scale stays 48 above z. For example, addz 20 gives centre 74 and scale
			// 26.
			this.b.modelview.translate(this.x + adx, this.y + ady, this.z + adz + 64 + addz / 2);
			this.b.modelview.rotate(-this.zrot + this.headrot, 0, 0, -1);
			this.b.modelview.rotate(this.yrot, 0, -1, 0);
			this.b.modelview.rotate(this.xrot + this.headx, -1, 0, 0);
			
			this.b.modelview.push(); {
				
				this.b.modelview.scale(size / 2);
				this.engine.cube.render(this.basicShader.get(this.b), this.b, Materials.untextured(VertexAttribute.COLOR.argb(0xFFc0c0c0), ShaderUniform.EMISSION.float4(0, 0, 0, 0), ShaderUniform.RGMA.float4(r, g, b, 1)));
			} this.b.modelview.pop();
			
			this.b.modelview.translate(0, 0.02 + size / 2, 0);
			this.b.modelview.rotate(90, -1, 0, 0);
			this.b.modelview.scale(size / 2);
			
			// smile picks which texture the face plane uses; face picks the layer within it.
			final ArrayTex spr = this.smile ? this.faceTex : this.nosmileTex;
			
			this.engine.plane.render(this.texShader.get(this.b), this.b, ShaderUniform.TEXTURE_OFFSET0.float4(0, 0, this.face, 0), ShaderUniform.TEXTURE_SCALE0.float4(1, 1, 1, 1), Materials.textured(VertexAttribute.COLOR.argb(0xFFffffff), ShaderUniform.EMISSION.float4(0, 0, 0, 0), ShaderUniform.RGMA.float4(r, g, b, 1), ShaderSampler.COLOR.binding(spr)));
			this.b.modelview.pop();
		}
		///////////////////////////
		this.b.modelview.push();
		{
			this.b.modelview.translate(this.x, this.y, this.z + 64);
			this.b.modelview.rotate(this.zrot, 0, 0, -1);
			this.b.modelview.rotate(this.yrot, 0, -1, 0);
			this.b.modelview.rotate(this.xrot, -1, 0, 0);
			
			this.b.modelview.push(); {
				this.b.modelview.translate(0, 0, -32);
				this.b.modelview.scale(8, 8, 16);
				this.engine.cube.render(this.basicShader.get(this.b), this.b, Materials.untextured(VertexAttribute.COLOR.argb(0xFFc0c0c0), ShaderUniform.EMISSION.float4(0, 0, 0, 0), ShaderUniform.RGMA.float4(r, g, b, 1)));
			} this.b.modelview.pop();
			
			this.b.modelview.push(); {
				// Each arm is centred at ±(8 + asz/2) with x scale asz/2, so its inner end stays
				// at ±8, the torso's side, and it lengthens outward. asz 0 gives zero width.
				this.b.modelview.translate(8 + asz / 2, 0, -20);
				this.b.modelview.scale(asz / 2, 8, 4);
				this.engine.cube.render(this.basicShader.get(this.b), this.b, Materials.untextured(VertexAttribute.COLOR.argb(0xFFc0c0c0), ShaderUniform.EMISSION.float4(0, 0, 0, 0), ShaderUniform.RGMA.float4(r, g, b, 1)));
			} this.b.modelview.pop();
			
			this.b.modelview.push(); {
				this.b.modelview.translate(-8 - asz / 2, 0, -20);
				this.b.modelview.scale(asz / 2, 8, 4);
				this.engine.cube.render(this.basicShader.get(this.b), this.b, Materials.untextured(VertexAttribute.COLOR.argb(0xFFc0c0c0), ShaderUniform.EMISSION.float4(0, 0, 0, 0), ShaderUniform.RGMA.float4(r, g, b, 1)));
			} this.b.modelview.pop();
			
			this.b.modelview.translate(0, 0, -56);
			this.b.modelview.scale(18, 8, 8);
			this.engine.cube.render(this.basicShader.get(this.b), this.b, Materials.untextured(VertexAttribute.COLOR.argb(0xFF808080), ShaderUniform.EMISSION.float4(0, 0, 0, 0), ShaderUniform.RGMA.float4(r, g, b, 1)));
		}
		this.b.modelview.pop();
	}
	
	@Override
	public void step() {
		// Previous-tick copies for opaque's flerp calls, taken before any update.
		this.padx = this.adx;
		this.pady = this.ady;
		this.padz = this.adz;
		
		this.paddz = this.addz;
		
		this.pasz = this.asz;
		
		if(this.alarm0 > 0) {
			this.alarm0--;
			if(this.alarm0 == 0) {
				this.kan = true;
			}
		}
		
		// When dead, jitter is skipped, leaving adx, ady and adz at their last values.
		if(!this.dead) {
			if(!this.state.overlay.text.isEmpty()) {
				this.face = 1;
				
				this.adx = -4 + Math.random() * 8;
				this.ady = -4 + Math.random() * 8;
				this.adz = -4 + Math.random() * 8;
			}
			else {
				// face 2 is kept while the text is empty; non-empty text replaces it with 1.
				if(this.face != 2) {
					this.face = 0;
				}
				// The idle jitter range is -3 to 5 on each axis.
				this.adx = -3 + Math.random() * 8;
				this.ady = -3 + Math.random() * 8;
				this.adz = -3 + Math.random() * 8;
			}
		}
		
		// spdfade lowers spd by 0.05 per tick. Going below 0 clamps spd to 0 and sets dead with
		// face 2, which then stays because the non-dead branch no longer runs. From spd 1 this
		// takes 21 ticks.
		if(this.spdfade) {
			this.spd -= 0.05;
			if(this.spd < 0) {
				this.spd = 0;
				this.dead = true;
				this.face = 2;
			}
		}
		
		// asz rises 4 per tick until it passes 48, then is clamped to 48 and ast flips. The second
		// test runs in the same tick, so asz drops to 46 at once. It then falls 2 per tick, and
		// below 0 it is clamped to 0 with ast cleared.
		if(!this.ast) {
			this.asz += 4;
			if(this.asz > 48) {
				this.ast = true;
				this.asz = 48;
			}
		}
		if(this.ast) {
			this.asz -= 2;
			if(this.asz < 0) {
				this.ast = false;
				this.asz = 0;
			}
		}
		
		// grow adds 0.2 per tick. The cap of 85 is checked even when grow is off, and takes 425
		// growing ticks to reach.
		if(this.grow) {
			this.addz += 0.2;
		}
		if(this.addz > 85) {
			this.addz = 85;
		}
	}
	
	public double bodyrot, wantrot;
	public int shit;
	
	public double aaa;
	public double headx;
	public boolean smile;
	
	public double zrot, yrot, xrot, z;// current
	
	public int face;
	public double headrot;
	public double adx, ady, adz;
	
	/**
	 * addz is the extra head size; paddz is its previous-tick copy.
	 */
	public double paddz, addz;
	
	public double padx, pady, padz;
	public double xs, ys;
	public boolean krazy;
	public boolean kan;
	public int alarm0;
	
	public boolean dead;
	
	/**
	 * spd is only changed by the spdfade countdown in step.
	 */
	public double spd;
	public boolean spdfade;
	
	public boolean ast;
	/**
	 * asz is the arm length and pasz its previous-tick copy; ast is true while the arms shrink.
	 */
	public double asz, pasz;
	
	public boolean grow;
}
