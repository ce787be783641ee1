/*
 * Checks that the Materials combinators merge their parts into one ShaderParameter that covers a
 * name of a given type when any part covers it, and that applies every part in argument order.
 * Each stub part records its own name in the shared applied list, so the list shows both which
 * parts ran and in what order.
 */
package bogus.haus.template;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.jogamp.opengl.GL2GL3;

import owg.gl.shader.ShaderProgram;
import owg.gl.shaderparam.BindingPoints;
import owg.gl.shaderparam.ShaderParameter;

class MaterialsTest {
	/**
	 * Shared by every stub that part creates; it is cleared between checks so each sequence is
	 * compared on its own.
	 */
	final List<String> applied = new ArrayList<>();

	/** Covers the uniform of its own name and records when it is applied. */
	ShaderParameter part(String name) {
		return new ShaderParameter() {
			@Override public boolean covers(Type type, String n) {
				return type == Type.UNIFORM && n.equals(name);
			}
			@Override public void apply(GL2GL3 gl, ShaderProgram shaderProgram, BindingPoints bp) {
				applied.add(name);
			}
		};
	}

	@Test void aMaterialCoversWhatAnyPartCoversAndAppliesThemInOrder() {
		ShaderParameter m = Materials.texturedBump(part("c"), part("e"), part("r"), part("ct"), part("nt"));
		assertTrue(m.covers(ShaderParameter.Type.UNIFORM, "c"));
		assertTrue(m.covers(ShaderParameter.Type.UNIFORM, "nt"));
		assertFalse(m.covers(ShaderParameter.Type.UNIFORM, "x"));
		assertFalse(m.covers(ShaderParameter.Type.VERTEX_ATTRIBUTE, "c"));
		// The stubs ignore the GL and program arguments, so nulls are enough here.
		m.apply(null, null, new BindingPoints());
		assertEquals(List.of("c", "e", "r", "ct", "nt"), applied);
		applied.clear();
		Materials.untextured(part("c"), part("e"), part("r")).apply(null, null, null);
		Materials.textured(part("c"), part("e"), part("r"), part("ct")).apply(null, null, null);
		assertEquals(List.of("c", "e", "r", "c", "e", "r", "ct"), applied);
	}
}
