/*
 * Drives and draws a figure with ears whose body makes a full turn on a repeating timer while the
 * head turns the other way. step saves the offsets, headx and bodyrot as previous-tick copies for
 * opaque's flerp/falerp calls, runs two tick countdowns and picks the face layer. opaque reads x,
 * y and the rotations directly. It draws nothing while state.talkedToGuy2 is set and
 * state.player.SCENE is 3. face 3 is a separate mode that step never leaves on its own: it pauses
 * the turn and jitter and nods the head through headx.
 */
package bogus.haus;

import bogus.haus.template.Materials;

import owg.baugr.OpaqueShader;
import owg.blunt.tex.ArrayTex;
import owg.gl.shader.ShaderSampler;
import owg.gl.shader.ShaderUniform;
import owg.gl.shader.VertexAttribute;

public class HausGuy2 extends Entity {
	
	/**
	 * Registers with state.cat and zeroes both current and previous copies, so the first frame
	 * blends equal values.
	 */
	public HausGuy2(final double x, final double y) {
		super(x, y);
		state.cat.add(this);
		z = 0;
		face = 0;
		
		xs = x;
		ys = y;
		
		headrot = 0;
		
		adx = 0;
		padx = 0;
		
		ady = 0;
		pady = 0;
		
		adz = 0;
		padz = 0;
		
		krazy = false;
		kan = true;
		
		dead = false;
		
		tie = true;
		
		bodyrot = 0;
		pbodyrot = 0;
		
		wantrot = 0;
		
		shit = 0;
		// The first full body turn starts 120 ticks after creation.
		alarm1 = 120;
		
		ears = true;
		
		aaa = 0;
		headx = 0;
		pheadx = 0;
		
		xan = false;
	}
	
	ArrayTex faceTex = engine.tex("spr_haus_guy2_face");
	ArrayTex earsTex = engine.tex("spr_haus_guy2_ears");
	OpaqueShader texShader = engine.shaders.opq("normalTOS.vert:opq/texturedAT.frag");
	OpaqueShader basicShader = engine.shaders.opq("normal.vert:opq/untextured.frag");
	
	@Override
	public void opaque() {
		// Drawing is skipped only when both conditions hold; either one alone still draws.
		if(!state.talkedToGuy2 || state.player.SCENE != 3) {
			if(dead) {
				zrot = 0;
			}
			
			// Unlike the offsets, position is not passed through flerp here.
			final double x = this.x;
			final double y = this.y;
			final double z = this.z;
			
			final double yrot = this.yrot;
			final double adx = this.flerp(padx, this.adx);
			final double ady = this.flerp(pady, this.ady);
			final double adz = this.flerp(padz, this.adz);
			
			// headx only changes in face 3; it tilts the head about x on top of xrot.
			final double headx = this.flerp(pheadx, this.headx);
			
			final double bodyrot = this.falerp(pbodyrot, this.bodyrot);
			
			final float r = 0.2f;
			final float g = 0.2f;
			final float b = 0f;
			
			this.b.modelview.push();
			{
				this.b.modelview.translate(x + adx, y + ady, z + 64 + adz);
				// The head turns by -bodyrot while the body turns by +bodyrot about the same axis,
				// so the two spin in opposite senses.
				this.b.modelview.rotate(-zrot + headrot - bodyrot, 0, 0, -1);
				this.b.modelview.rotate(yrot, 0, -1, 0);
				this.b.modelview.rotate(this.xrot + headx, -1, 0, 0);
				
				this.b.modelview.push(); {
					this.b.modelview.scale(16);
					this.engine.cube.render(this.basicShader.get(this.b), this.b, Materials.untextured(VertexAttribute.COLOR.argb(0xFFc0c0c0), ShaderUniform.EMISSION.float4(0, 0, 0, 0), ShaderUniform.RGMA.float4(r, g, b, 1)));
				} this.b.modelview.pop();
				
				this.b.modelview.push();
				
				final double hSize = 16;
				
				this.b.modelview.translate(0, 0.02 + hSize, g);
				this.b.modelview.rotate(90, -1, 0, 0);
				this.b.modelview.scale(hSize);
				
				this.engine.plane.render(this.texShader.get(this.b), this.b, ShaderUniform.TEXTURE_OFFSET0.float4(0, 0, face, 0), ShaderUniform.TEXTURE_SCALE0.float4(1, 1, 1, 1), Materials.textured(VertexAttribute.COLOR.argb(0xFFffffff), ShaderUniform.EMISSION.float4(0, 0, 0, 0), ShaderUniform.RGMA.float4(r, g, b, 1), ShaderSampler.COLOR.binding(faceTex)));
				this.b.modelview.pop();
				// The ears sit 16 above the head centre. The same plane is drawn twice, the second
				// time after a 180 turn about y, so the texture is drawn facing both ways.
				if(ears) {
					this.b.modelview.push(); {
						this.b.modelview.translate(0, hSize, 16);
						this.b.modelview.rotate(90, -1, 0, 0);
						this.b.modelview.scale(hSize);
						
						this.engine.plane.render(this.texShader.get(this.b), this.b, ShaderUniform.TEXTURE_OFFSET0.float4(0, 0, 0, 0), ShaderUniform.TEXTURE_SCALE0.float4(1, 1, 1, 1), Materials.textured(VertexAttribute.COLOR.argb(0xFFffffff), ShaderUniform.EMISSION.float4(0, 0, 0, 0), ShaderUniform.RGMA.float4(r, g, b, 1), ShaderSampler.COLOR.binding(earsTex)));
						
						this.b.modelview.rotate(180, 0, 1, 0);
						this.engine.plane.render(this.texShader.get(this.b), this.b, ShaderUniform.TEXTURE_OFFSET0.float4(0, 0, 0, 0), ShaderUniform.TEXTURE_SCALE0.float4(1, 1, 1, 1), Materials.textured(VertexAttribute.COLOR.argb(0xFFffffff), ShaderUniform.EMISSION.float4(0, 0, 0, 0), ShaderUniform.RGMA.float4(r, g, b, 1), ShaderSampler.COLOR.binding(earsTex)));
					} this.b.modelview.pop();
				}
			}
			this.b.modelview.pop();
			
			///////////////////////////
			this.b.modelview.push();
			{
				this.b.modelview.translate(x, y, z + 64);
				this.b.modelview.rotate(zrot + bodyrot, 0, 0, -1);
				this.b.modelview.rotate(yrot, 0, -1, 0);
				this.b.modelview.rotate(this.xrot, -1, 0, 0);
				
				this.b.modelview.push(); {
					this.b.modelview.translate(0, 0, -32);
					// The body block is 24 wide in x, and the lower block below it is 16.
					this.b.modelview.scale(24, 8, 16);
					this.engine.cube.render(this.basicShader.get(this.b), this.b, Materials.untextured(VertexAttribute.COLOR.argb(0xFFc0c0c0), ShaderUniform.EMISSION.float4(0, 0, 0, 0), ShaderUniform.RGMA.float4(r, g, b, 1)));
				} this.b.modelview.pop();
				
				this.b.modelview.translate(0, 0, -56);
				this.b.modelview.scale(16, 8, 8);
				this.engine.cube.render(this.basicShader.get(this.b), this.b, Materials.untextured(VertexAttribute.COLOR.argb(0xFF808080), ShaderUniform.EMISSION.float4(0, 0, 0, 0), ShaderUniform.RGMA.float4(r, g, b, 1)));
			}
			this.b.modelview.pop();
		}
	}
	
	@Override
	public void step() {
		// Previous-tick copies for opaque's blending, taken before any update.
		this.padx = this.adx;
		this.pady = this.ady;
		this.padz = this.adz;
		this.pheadx = this.headx;
		this.pbodyrot = this.bodyrot;
		// alarm0 restores kan when it reaches 0.
		if(this.alarm0 > 0) {
			this.alarm0--;
			if(this.alarm0 == 0) {
				this.kan = true;
			}
		}
		
		// When alarm1 reaches 0, bodyrot resets to 0, wantrot becomes 360 and the alarm reloads to
		// 180, so a new turn starts every 180 ticks.
		if(this.alarm1 > 0) {
			this.alarm1--;
			if(this.alarm1 == 0) {
				this.bodyrot = 0;
				this.wantrot = 360;
				this.alarm1 = 180;
			}
		}
		
		// bodyrot moves a twelfth of the remaining gap each tick. Starting from 0 toward 360 it
		// goes 30, then 57.5. Easing pauses while dead, krazy or in face 3.
		if(!this.dead && !this.krazy && this.face != 3 && this.bodyrot != this.wantrot) {
			this.bodyrot += (this.wantrot - this.bodyrot) / 12.0;
		}
		
		// In face 3, adx, ady and adz keep their last values. Otherwise non-empty text gives
		// jitter in -1 to 1, and empty text zeroes the jitter and headrot.
		if(this.face != 3) {
			if(!this.state.overlay.text.isEmpty()) {
				this.adx = -1 + Math.random() * 2;
				this.ady = -1 + Math.random() * 2;
				this.adz = -1 + Math.random() * 2;
			}
			else {
				this.headrot = 0;
				this.adx = 0;
				this.ady = 0;
				this.adz = 0;
			}
		}
		
		// Outside face 3, face is recomputed every tick (2 when dead, else 0), so any other value
		// set from outside lasts only until the next step.
		if(this.face != 3) {
			if(this.dead) {
				this.face = 2;
			}
			else {
				this.face = 0;
			}
		}
		else {
			// In face 3, aaa counts ticks and headx = 4·sin(aaa/32). This gives a nod of amplitude
			// 4 that repeats about every 201 ticks (2π·32).
			this.aaa++;
			this.headx = 4 * Math.sin(this.aaa / 32.0);
		}
	}
	
	/**
	 * Previous-tick copy of bodyrot, written at the top of step.
	 */
	public double pbodyrot;
	
	/**
	 * bodyrot is the current turn; wantrot is the target it eases toward.
	 */
	public double bodyrot, wantrot;
	public int shit;
	
	public boolean ears;
	
	public double aaa, pheadx;
	public double headx;
	public boolean xan;
	
	public double xrot, yrot, zrot, z;// current
	
	public int face;
	public double headrot, padx, pady, padz;
	public double adx, ady, adz;
	public double xs, ys;
	public boolean krazy;
	public boolean kan;
	/**
	 * Tick countdowns; alarm1 drives the body turn cycle.
	 */
	public int alarm0, alarm1;
	
	public boolean dead;
	
	public boolean tie;
	
}
