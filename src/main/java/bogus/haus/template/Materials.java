package bogus.haus.template;

import com.jogamp.opengl.GL2GL3;

import owg.gl.shader.ShaderProgram;
import owg.gl.shaderparam.BindingPoints;
import owg.gl.shaderparam.ShaderParameter;

/**
 * The parameter sets of the game's opaque materials. Each method returns one ShaderParameter that
 * covers what any of its parts covers and applies the parts in the order given.
 */
public class Materials {
	public static ShaderParameter untextured(ShaderParameter color, ShaderParameter emission, ShaderParameter rgma) {
		return new Composite(color, emission, rgma);
	}

	public static ShaderParameter textured(ShaderParameter color, ShaderParameter emission, ShaderParameter rgma, ShaderParameter colorSampler) {
		return new Composite(color, emission, rgma, colorSampler);
	}

	public static ShaderParameter texturedBump(ShaderParameter color, ShaderParameter emission, ShaderParameter rgma, ShaderParameter colorSampler, ShaderParameter normalSampler) {
		return new Composite(color, emission, rgma, colorSampler, normalSampler);
	}

	private static class Composite implements ShaderParameter {
		private final ShaderParameter[] parts;

		Composite(ShaderParameter... parts) {
			this.parts = parts;
		}

		@Override public boolean covers(Type type, String name) {
			for (ShaderParameter p : parts)
				if (p.covers(type, name))
					return true;
			return false;
		}

		@Override public void apply(GL2GL3 gl, ShaderProgram shaderProgram, BindingPoints bp) {
			for (ShaderParameter p : parts)
				p.apply(gl, shaderProgram, bp);
		}
	}
}
