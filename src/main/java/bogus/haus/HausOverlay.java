/*
 * Draws the 2D screen layer in a fixed 640x480 orthographic space: a dialog box with its text and
 * jittered shadow copies, a full-screen fade, and a crosshair. talk() sets the text and a
 * countdown, and step() ticks two counters. alarm0 clears the text when it runs out, and alarm1
 * picks a new font every 6 to 12 steps. render() expects to run after the 3D scene, as
 * HausState.runFrameStages does.
 */
package bogus.haus;

import com.jogamp.opengl.GL;

import owg.blunt.tex.ArrayTex;
import owg.gl.BufferUsage;
import owg.gl.shader.ShaderProgram;
import owg.gl.shader.ShaderSampler;
import owg.gl.shader.ShaderUniform;
import owg.gl.shader.VertexAttribute;
import owg.gl.shaderparam.Transform3D;
import owg.gl.text.BMFontBuilder;
import owg.gl.text.TextImpl;

public class HausOverlay extends Entity {
	
	public double fade;
	public String text;
	TextImpl rText;
	/**
	 * The three arrays are indexed together: fontMaps[i] is the texture for fonts[i], and font
	 * picks one pair.
	 */
	BMFontBuilder[] fonts = new BMFontBuilder[3];
	ArrayTex[] fontMaps = new ArrayTex[3];
	ArrayTex dlg;
	ArrayTex crh;
	/**
	 * alarm0 only counts down while above zero. A talk() time of zero or less therefore leaves the
	 * text up until talk() is called again.
	 */
	int alarm0, alarm1, font;
	Transform3D proj, mv;

	ShaderProgram fadeShader;
	ShaderProgram texShader;
	
	public HausOverlay(double x, double y) {
		super(x, y);
		
		proj = new Transform3D(ShaderUniform.PROJECTION);
		mv = new Transform3D(ShaderUniform.MODELVIEW);
		
		fadeShader = engine.shaders.get("passthrough.vert:color.frag");
		texShader = engine.shaders.get("normal.vert:colorTex2DA.frag");
		
		text = "";
		fonts[0] = new BMFontBuilder(engine.font("FNT_HAUS"));
		fonts[1] = new BMFontBuilder(engine.font("FNT_HAUS2"));
		fonts[2] = new BMFontBuilder(engine.font("FNT_HAUS3"));
		fontMaps[0] = engine.tex("FNT_HAUS");
		fontMaps[1] = engine.tex("FNT_HAUS2");
		fontMaps[2] = engine.tex("FNT_HAUS3");
		dlg = engine.tex("dlg");
		crh = engine.tex("spr_3dpoint");
		rText = new TextImpl(engine.gl, 256, BufferUsage.DYNAMIC_DRAW);
		bindDisposal(rText);
		font = (int) (Math.random()*3);
		alarm1 = 4;
		
		// Top-left origin: y grows downwards, from 0 to 480.
		proj.ortho(0.f, 640.f, 480.f, 0.f, -1.f, 1.f);
	}

	@Override public void step() {
		if (alarm0 > 0) {
			alarm0--;
			if (alarm0 == 0)
				text = "";
		}
		if (alarm1 > 0) {
			alarm1--;
			if (alarm1 == 0) {
				font = (int) (Math.random() * 3);
				// 6 + round(random * 6) gives 6 to 12 steps until the next font change. The first
				// change comes after the starting 4 steps.
				alarm1 = (int) (6 + Math.round(Math.random() * 6));
			}
		}
	}
	
	public void talk(String text, int time) {
		this.text = text;
		this.alarm0 = time;
	}
	
	public void render() {
		engine.gl.glDisable(GL.GL_CULL_FACE);
		engine.gl.glDisable(GL.GL_DEPTH_TEST);
		engine.gl.glEnable(GL.GL_BLEND);
		engine.gl.glBlendFunc(GL.GL_ONE, GL.GL_ONE_MINUS_SRC_ALPHA);
		// Shifts every overlay element down by 275 pixels once the player is in scene 4 with timer
		// at 960 or more.
		double dy = (state.player != null && state.player.SCENE == 4 && state.player.timer >= 960) ? 275 : 0;
		if (!text.isEmpty()) {
			mv.identity();
			mv.translate(0, dy, 0);
			mv.translate(320., 116., 0.);
			mv.scale(320., 53., 1.);
			engine.plane.render(texShader, proj, mv, VertexAttribute.COLOR.argb(0xffc0c0c0), ShaderSampler.COLOR.binding(dlg));
			// The net scale is now 320 by 1, so the next two planes are thin strips. After
			// translating 53 and then -106 in this space, they sit at y 169 and 63, 53 pixels
			// below and above the box centre at 116.
			mv.scale(1., 1./53., 1.);
			mv.translate(0., 53., 0.);
			engine.plane.render(texShader, proj, mv, VertexAttribute.COLOR.argb(0xff404040), ShaderSampler.COLOR.binding(dlg));
			mv.translate(0., -106., 0.);
			engine.plane.render(texShader, proj, mv, VertexAttribute.COLOR.argb(0xff404040), ShaderSampler.COLOR.binding(dlg));
			mv.identity();
			mv.translate(0, dy, 0);
			mv.translate(320., 124., 0.);
			mv.scale(4., 4., 1.);
			fonts[font].build(rText, text, -1, -1, .5f, .5f);
			rText.render(texShader, proj, mv, VertexAttribute.COLOR.argb(0xff404040), ShaderSampler.COLOR.binding(fontMaps[font]));
			// Ten shadow copies, each in a random font, are placed at a random offset in a box
			// from (316, 120) to (324, 128) around the main text. rText is rebuilt for each one,
			// so after the loop it holds the last random font's layout.
			for (int i = 0; i < 10; i++) {
				final int fi = (int) (3 * Math.random());
				fonts[fi].build(rText, text, -1, -1, .5f, .5f);
				mv.identity();
				mv.translate(0, dy, 0);
				mv.translate(316. + 8.*Math.random(), 120. + 8.*Math.random(), 0.);
				mv.scale(4., 4., 1.);
				rText.render(texShader, proj, mv, VertexAttribute.COLOR.argb(0x330c0c0c), ShaderSampler.COLOR.binding(fontMaps[fi]));
			}
		}
		// Drawn with no matrices. The same value in every channel fits the GL_ONE,
		// GL_ONE_MINUS_SRC_ALPHA blend set above.
		if (fade > 0.)
			engine.plane.render(fadeShader, VertexAttribute.COLOR.float4((float)fade, (float)fade, (float)fade, (float)fade));
		if (state.player != null && state.player.canmove) {
			mv.identity();
			mv.translate(0, dy, 0);
			mv.translate(320., 240., 0.);
			mv.scale(16., 16., 1.);
			engine.plane.render(texShader, proj, mv, VertexAttribute.COLOR.argb(0xff404040), ShaderSampler.COLOR.binding(crh));
		}
	}

}
