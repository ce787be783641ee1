/*
 * Draws one textured model that spins in place. step() rebuilds the model matrix from the current
 * angle and fixed position, then advances the angle. render() multiplies that matrix onto the
 * modelview stack and draws with the entity's textures, so the drawn pose is the one from the last
 * step().
 */
import owg.baugr.Baugr;
import owg.baugr.OpaqueShader;
import owg.gl.VertexArrayObject;
import owg.gl.shader.ShaderSampler;
import owg.gl.shader.ShaderUniform;
import owg.gl.shader.VertexAttribute;
import owg.gl.texture.Tex;
import owg.util.math.Matrix4x4F;
import owg.util.math.Trig;
import owg.util.math.Vec3D;

public class Entity {

	public final VertexArrayObject model;
	public final OpaqueShader shader;
	public final Tex colorTex;
	public final Tex emissionTex;
	public final Tex rgmaTex;
	public final Tex normalTex;
	public final float textureIndex;
	public final float textureScale;
	public final Vec3D pos;
	public final float size;
	public final Matrix4x4F mat = new Matrix4x4F();

	/**
	 * Grows without bound, since step() adds to it and never wraps it.
	 */
	protected double angle;
	
	public Entity(VertexArrayObject model, OpaqueShader shader, Tex colorTex, Tex emissionTex,
			Tex rgmaTex, Tex normalTex, float textureIndex, float textureScale, Vec3D pos, float size) {
		this.model = model;
		this.shader = shader;
		this.colorTex = colorTex;
		this.emissionTex = emissionTex;
		this.rgmaTex = rgmaTex;
		this.normalTex = normalTex;
		this.textureIndex = textureIndex;
		this.textureScale = textureScale;
		this.pos = pos;
		this.size = size;
	}
	
	
	public void step() {

		float cos = (float) Trig.cos(this.angle);
		// The sine is negated, so the matrix turns the opposite way to a plain cos/sin layout.
		float sin = (float) (-Trig.sin(this.angle));
		this.mat.m[0] = cos;
		this.mat.m[1] = sin;
		this.mat.m[4] = -sin;
		this.mat.m[5] = cos;
		
		// The position is written starting at element 12, each step, next to the rotation terms.
		this.pos.toArray(mat.m, 12);
		
		// The increment is 1/size, so bigger entities turn more slowly: size 4 adds 0.25 per step,
		// and size 0 would give infinity.
		this.angle += 1f / this.size;
	}
	
	public void render(Baugr baugr) {
		// Push and pop bracket the draw, so this entity's transform does not carry over to later
		// draws.
		baugr.modelview.push();
		baugr.modelview.mult(mat.m);
		model.render(shader.get(baugr), baugr,
				ShaderUniform.TEXTURE_OFFSET0.float4(0f, 0f, this.textureIndex, 0f),
				ShaderUniform.TEXTURE_SCALE0.float4(this.textureScale, this.textureScale, 1f, 1f),
				ShaderSampler.COLOR.binding(this.colorTex),
				ShaderSampler.EMISSION.binding(this.emissionTex),
				ShaderSampler.RGMA.binding(this.rgmaTex),
				ShaderSampler.NORMAL.binding(this.normalTex),
				ShaderUniform.EMISSION.float4(1f, 1f, 1f, 1f),
				ShaderUniform.RGMA.float4(1f, 1f, 1f, 1f),
				VertexAttribute.COLOR.float4(1f, 1f, 1f, 1f)
		);
		baugr.modelview.pop();
	}
	
}
