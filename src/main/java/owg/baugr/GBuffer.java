/*
 * Allocates full-resolution geometry render targets (normal, color, emission, RGMA and
 * depth-stencil), a floating-point image target and a reduced-size bloom target, and wraps them in
 * four framebuffer objects. The gbuffer fbo receives geometry output, shaderFBO and transFBO both
 * draw into the same imageTex, and transFBO reuses the gbuffer depth-stencil so later drawing is
 * depth-tested against it. As a ShaderParameter, covers claims five sampler uniforms and apply
 * binds the matching textures to successive texture units, advancing the shared BindingPoints
 * counter.
 */
package owg.baugr;

import static com.jogamp.opengl.GL.GL_TEXTURE0;
import static owg.gl.fbo.AttachmentPoint.COLOR0;
import static owg.gl.fbo.AttachmentPoint.COLOR1;
import static owg.gl.fbo.AttachmentPoint.COLOR2;
import static owg.gl.fbo.AttachmentPoint.COLOR3;
import static owg.gl.fbo.AttachmentPoint.DEPTH_STENCIL;
import static owg.gl.shader.ShaderSampler.COLOR;
import static owg.gl.shader.ShaderSampler.DEPTH;
import static owg.gl.shader.ShaderSampler.EMISSION;
import static owg.gl.shader.ShaderSampler.NORMAL;
import static owg.gl.shader.ShaderSampler.RGMA;
import static owg.gl.texture.SizedFormat.DEPTH24_STENCIL8;
import static owg.gl.texture.SizedFormat.RGBA16F;
import static owg.gl.texture.SizedFormat.RGBA32F;
import static owg.gl.texture.SizedFormat.RGBA8;
import static owg.gl.texture.TexTarget.TEXTURE_2D;

import com.jogamp.opengl.GL2GL3;

import owg.gl.fbo.FramebufferObject;
import owg.gl.shader.ShaderProgram;
import owg.gl.shader.ShaderSampler;
import owg.gl.shaderparam.BindingPoints;
import owg.gl.shaderparam.ShaderParameter;
import owg.gl.texture.Tex;
import owg.gl.texture.TexSampler;
import owg.gl.texture.TexSize;
import owg.gl.texture.TexSwizzle;
import owg.util.math.IntDiv;
import owg.util.observables.DisposableImpl;

public class GBuffer extends DisposableImpl implements ShaderParameter {
	
	public final int width, height;
	/**
	 * The first five textures are the ones apply exposes to shaders; imageTex and bloomTex are
	 * drawn through their own FBOs.
	 */
	public final Tex normalTex, colorTex, emissionTex, rgmaTex, depthStencilTex,
			imageTex, bloomTex;
	public final FramebufferObject shaderFBO, transFBO, bloomFBO, fbo;
	
	public GBuffer(GL2GL3 gl, int width, int height, int simplification) {
		this.width = width;
		this.height = height;
		//Render targets:
		//Normal: RGB normal output during shader FBO rendering (e.g. gbuffer)
		normalTex = new Tex(gl,
			TEXTURE_2D,
			RGBA16F,
			false,
			new TexSize(width, height),
			TexSampler.NEAREST_CLAMP,
			TexSwizzle.DEFAULT);
		// Every texture and FBO created here is passed to bindDisposal right after construction.
		bindDisposal(normalTex);
		//Color: RGB color output during shader FBO rendering (e.g. gbuffer)
		colorTex = new Tex(gl,
			TEXTURE_2D,
			RGBA8,
			false,
			new TexSize(width, height),
			TexSampler.NEAREST_CLAMP,
			TexSwizzle.DEFAULT);
		bindDisposal(colorTex);
		//Emission: RGB emission output during shader FBO rendering (e.g. gbuffer)
		emissionTex = new Tex(gl,
			TEXTURE_2D,
			RGBA8,
			false,
			new TexSize(width, height),
			TexSampler.NEAREST_CLAMP,
			TexSwizzle.DEFAULT);
		bindDisposal(emissionTex);
		//RGMA: RGM channels contain roughness, glossiness, and metalicity
		//A contains ambient occlusion factor
		rgmaTex = new Tex(gl,
			TEXTURE_2D,
			RGBA8,
			false,
			new TexSize(width, height),
			TexSampler.NEAREST_CLAMP,
			TexSwizzle.DEFAULT);
		bindDisposal(rgmaTex);
		depthStencilTex = new Tex(gl,
			TEXTURE_2D,
			DEPTH24_STENCIL8,
			false,
			new TexSize(width, height),
			TexSampler.NEAREST_CLAMP,
			TexSwizzle.DEFAULT);
		bindDisposal(depthStencilTex);
		// The attachment order fixes each target's color attachment index: normal 0, color 1,
		// emission 2 and RGMA 3.
		fbo = new FramebufferObject(gl,
			COLOR0.attachment(normalTex),
			COLOR1.attachment(colorTex),
			COLOR2.attachment(emissionTex),
			COLOR3.attachment(rgmaTex),
			DEPTH_STENCIL.attachment(depthStencilTex));
		bindDisposal(fbo);
		
		// Only the bloom target is sized from these reduced dimensions; imageTex stays at full
		// width and height.
		int subW = IntDiv.ceilDiv(width, simplification);
		int subH = IntDiv.ceilDiv(height, simplification);
		
		//Render target for lighting and effects
		//Uses a GL_RGBA32F image format
		imageTex = new Tex(gl,
			TEXTURE_2D,
			RGBA32F,
			false,
			new TexSize(width, height),
			TexSampler.LINEAR_CLAMP,
			TexSwizzle.DEFAULT);
		bindDisposal(imageTex);
		//Image render FBO for effects
		shaderFBO = new FramebufferObject(gl,
			COLOR0.attachment(imageTex));
		bindDisposal(shaderFBO);
		//Image render FBO for transparency (shares the gbuffer depth/stencil)
		transFBO = new FramebufferObject(gl,
			COLOR0.attachment(imageTex),
			DEPTH_STENCIL.attachment(depthStencilTex));
		bindDisposal(transFBO);
		
		//Render target for bloom rendering, at reduced resolution
		bloomTex = new Tex(gl,
			TEXTURE_2D,
			RGBA8,
			false,
			new TexSize(subH, subW), //transposed
			TexSampler.LINEAR_CLAMP,
			TexSwizzle.DEFAULT);
		bindDisposal(bloomTex);
		//Bloom render FBO
		bloomFBO = new FramebufferObject(gl,
			COLOR0.attachment(bloomTex));
		bindDisposal(bloomFBO);
	}
	
	@Override
	public boolean covers(Type type, String name) {
		// Only uniforms whose name equals one of the five gbuffer sampler names are claimed; any
		// other type or name returns false.
		if(type == ShaderParameter.Type.UNIFORM &&
				(name.equals(NORMAL.samplerName) ||
						name.equals(COLOR.samplerName) ||
						name.equals(EMISSION.samplerName) ||
						name.equals(RGMA.samplerName) ||
						name.equals(DEPTH.samplerName))) {
			return true;
		}
		else {
			return false;
		}
	}
	
	@Override
	public void apply(GL2GL3 gl, ShaderProgram shaderProgram, BindingPoints bindingPoints) {
		// Each bind consumes one texture unit, so if textureUnit is 2 on entry the gbuffer
		// occupies units 2 to 6 and leaves the counter at 7 for whatever is applied next.
		bind(gl, shaderProgram, bindingPoints, NORMAL, normalTex);
		bind(gl, shaderProgram, bindingPoints, COLOR, colorTex);
		bind(gl, shaderProgram, bindingPoints, EMISSION, emissionTex);
		bind(gl, shaderProgram, bindingPoints, RGMA, rgmaTex);
		bind(gl, shaderProgram, bindingPoints, DEPTH, depthStencilTex);
	}
	
	protected void bind(GL2GL3 gl, ShaderProgram shaderProgram, BindingPoints bindingPoints,
			ShaderSampler sampler, Tex texture) {
		// glUniform1i writes to the program currently in use, so shaderProgram must already be
		// bound when apply runs.
		int location = shaderProgram.getUniformLocation(sampler.samplerName);
		// Post-increment claims the current unit and advances the shared counter so no two
		// samplers share a unit.
		int index = bindingPoints.textureUnit++;
		gl.glUniform1i(location, index);
		// The unit is activated before binding because glBindTexture attaches to whichever unit is
		// active.
		gl.glActiveTexture(GL_TEXTURE0 + index);
		gl.glBindTexture(texture.target, texture.texture);
	}
}
