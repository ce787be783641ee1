/*
 * Exercises the Baugr renderer and BaugrShaderManager on the shader sources in data/shaders, using
 * the GL 3 context of a visible NEWT window SIZE pixels square. The window, context and shader
 * manager are opened once for the class, and the context stays current on this thread, so every
 * test calls gl directly. One test draws a slab and a cube with one-texel textures, runs the
 * opaque, shading and window passes, and reads back lit and shadowed ground. The others check that
 * shader specs are cached and rejected when malformed, and that GLSL uniform block sizes match the
 * buffers Baugr fills.
 */
package owg.baugr;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.jogamp.newt.opengl.GLWindow;
import com.jogamp.opengl.DebugGL3;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.util.GLBuffers;

import owg.gl.DataType;
import owg.gl.VertexArrayObject;
import owg.gl.shader.ShaderProgram;
import owg.gl.shader.ShaderSampler;
import owg.gl.shader.ShaderUniform;
import owg.gl.shapes.CubeBuilder;
import owg.gl.texture.DataFormat;
import owg.gl.texture.SizedFormat;
import owg.gl.texture.Tex;
import owg.gl.texture.TexSampler;
import owg.gl.texture.TexSize;
import owg.gl.texture.TexSwizzle;
import owg.gl.texture.TexTarget;
import owg.util.math.Vec;
import owg.util.math.Vec3D;

/** The renderer on the shaders of data/shaders, in a window under Xvfb. */
class BaugrTest {
	static final int SIZE = 96;
	static GLWindow window;
	static GL3 gl;
	static BaugrConf conf;
	static BaugrShaderManager shaders;

	@BeforeAll
	static void context() {
		window = GLWindow.create(new GLCapabilities(GLProfile.get(GLProfile.GL3)));
		window.setSize(SIZE, SIZE);
		window.setVisible(true);
		window.getContext().makeCurrent();
		// DebugGL3 checks glGetError after each call and throws at the call that failed.
		gl = new DebugGL3(window.getGL().getGL3());
		conf = new BaugrConf(new File("data/shaders"));
		conf.shadowMapSize = new TexSize(256, 256, 8);
		shaders = new BaugrShaderManager(gl, conf);
	}

	@AfterAll
	static void release() {
		shaders.dispose();
		window.getContext().release();
		window.destroy();
	}

	/**
	 * A 1x1 RGB8 array texture sampled NEAREST with REPEAT, so every texture coordinate gives the
	 * same colour, used as a constant material input.
	 */
	static Tex texel(int r, int g, int b) {
		Tex t = new Tex(gl, TexTarget.TEXTURE_2D_ARRAY, SizedFormat.RGB8, false, new TexSize(1, 1, 1), TexSampler.NEAREST_REPEAT, TexSwizzle.DEFAULT);
		t.setImage(DataFormat.RGB, DataType.UNSIGNED_BYTE, ByteBuffer.wrap(new byte[]{(byte) r, (byte) g, (byte) b}));
		return t;
	}

	/** A ground slab with a 2 high cube on it, lit by a sun slanting toward +x and seen from above:
	 * the cube's shadow falls on the ground at x in (1, 3). */
	@Test
	void rendersLitSceneWithShadow() {
		VertexArrayObject cube = new CubeBuilder().build(gl);
		Tex white = texel(255, 255, 255), black = texel(0, 0, 0), rgma = texel(128, 128, 0), flat = texel(128, 128, 255);
		OpaqueShader boxShader = shaders.opq("normalTOS.vert:mat/full.frag");
		Baugr renderer = new Baugr(gl, conf) {
			// Translate comes before scale in modelview order, so the cube is scaled about its own
			// centre and then moved: a unit-scale cube spans ±1, giving the slab at z -2..0 and
			// the 2 high cube at z 0..2.
			void draw(double x, double y, double z, double sx, double sy, double sz) {
				modelview.push();
				modelview.translate(x, y, z);
				modelview.scale(sx, sy, sz);
				cube.render(boxShader.get(this), this, ShaderUniform.TEXTURE_OFFSET0.float4(0, 0, 0, 0), ShaderUniform.TEXTURE_SCALE0.float4(1, 1, 1, 1),
					ShaderSampler.COLOR.binding(white), ShaderSampler.EMISSION.binding(black), ShaderSampler.RGMA.binding(rgma), ShaderSampler.NORMAL.binding(flat),
					ShaderUniform.EMISSION.float4(0, 0, 0, 0), ShaderUniform.RGMA.float4(1, 1, 1, 1), owg.gl.shader.VertexAttribute.COLOR.float4(1, 1, 1, 1));
				modelview.pop();
			}
			@Override
			public void renderObjects() {
				// Both boxes go into the material pass and the shadow map, so the cube is both
				// seen and casts a shadow; any other pass draws nothing.
				if (currentPass == RenderPass.MATERIAL || currentPass == RenderPass.SHADOW_MAP) {
					draw(0, 0, -1, 8, 8, 1);
					draw(0, 0, 1, 1, 1, 1);
				}
			}
		};
		DirectionalLight sun = new DirectionalLight(true);
		// A direction of (1, 0, -1) drops one unit in z per unit in x: the cube's top edge at x=1,
		// z=2 lands on the ground at x=3, so the shadow spans x 1..3.
		Vec.set(sun.lightDirection, 0, 1, 0, -1);
		renderer.directionalLights.add(sun);
		// With no fog, ground brightness depends only on lighting and shadow.
		renderer.setFogDensity(0);
		renderer.setProjection(45, .5f, 8, 32);
		// The eye is 12 units above the ground plane, looking straight down with +y toward the top
		// of the image.
		renderer.setView(new Vec3D(0, 0, 12), Vec3D.ZERO, new Vec3D(0, 1, 0));
		renderer.setSurfaceSize(SIZE, SIZE);
		renderer.renderOpaque();
		renderer.renderShading();
		renderer.renderWindow(0, 0, SIZE, SIZE);
		FloatBuffer px = GLBuffers.newDirectFloatBuffer(SIZE*SIZE*4);
		gl.glReadBuffer(GL3.GL_BACK);
		// Rows come back bottom to top, so index (row*SIZE + col)*4 is the red of that pixel.
		// tan(22.5°) ≈ 0.414 makes a pixel about 0.1035 units: column 19 is x ≈ -3 (lit, west of
		// the cube), row 77 is y ≈ +3 (lit), and column 67 is x ≈ +1.97, inside the shadow.
		gl.glReadPixels(0, 0, SIZE, SIZE, GL3.GL_RGBA, GL3.GL_FLOAT, px);
		// The renderer is disposed before the assertions, so a failing assertion does not leave
		// its GL objects to later tests.
		renderer.dispose();

		// World (x, y, 0) is at pixel 48 + x*48/(12*tan(22.5)).
		float litWest = px.get((48*SIZE + 19)*4), litNorth = px.get((77*SIZE + 48)*4), shadow = px.get((48*SIZE + 67)*4);
		// Lit ground must clear this level by 0.2; the two lit points share a normal and light, so
		// they must match within 0.05; the shadowed point must fall below 70% of lit.
		float background = .25f;
		assertTrue(litWest > background + .2f, "lit ground " + litWest);
		assertEquals(litWest, litNorth, .05f);
		assertTrue(shadow < litWest*.7f, "shadow " + shadow + " vs lit " + litWest);
		assertEquals(GL3.GL_NO_ERROR, gl.glGetError());
	}

	@Test
	void specsAreParsedAndCached() {
		String spec = "normalTOS.vert:mat/full.frag";
		// The same spec string must give the same program object, and opq wraps that very program
		// as its materialShader.
		ShaderProgram p = shaders.get(spec);
		assertSame(p, shaders.get(spec));
		OpaqueShader opq = shaders.opq(spec);
		assertSame(opq, shaders.opq(spec));
		assertSame(p, opq.materialShader);
		// Naming the default shadow-map stages on the same vertex file gives the cached
		// OpaqueShader, while another vertex file gives a new one.
		assertSame(opq, shaders.opq(spec, "normalTOS.vert:" + BaugrShaderManager.DEFAULT_SHADOW_MAP_STAGES));
		assertNotSame(opq, shaders.opq(spec, "normal.vert:" + BaugrShaderManager.DEFAULT_SHADOW_MAP_STAGES));
		assertSame(shaders.trans("normalTOS.vert:trans/full.frag"), shaders.trans("normalTOS.vert:trans/full.frag"));
		// Rejected specs: an empty stage between two colons, a stage file with an unknown
		// extension, and an empty trailing stage.
		assertThrows(IllegalArgumentException.class, () -> shaders.get("normal.vert::mat/full.frag"));
		assertThrows(IllegalArgumentException.class, () -> shaders.get("normal.vert:mat/full.txt"));
		assertThrows(IllegalArgumentException.class, () -> shaders.get("normal.vert:"));
	}

	/**
	 * The size in bytes that the linked program gives the named block.
	 */
	static int blockSize(ShaderProgram p, String block) {
		int[] size = new int[1];
		gl.glGetActiveUniformBlockiv(p.program, p.getUniformBlockIndex(block), GL3.GL_UNIFORM_BLOCK_DATA_SIZE, size, 0);
		return size[0];
	}

	/** The GLSL blocks, sized by BaugrConf's headers, are as large as the buffers Baugr writes. */
	@Test
	void uniformBlocksMatchTheHeaders() {
		// A separate conf with its own shadow-map size and three point lights, so both GLSL and
		// Java sizes must follow the conf rather than match by chance, and the shared conf stays
		// unchanged.
		BaugrConf conf = new BaugrConf(BaugrTest.conf.shaderDir);
		conf.shadowMapSize = new TexSize(64, 64, 5);
		conf.maxPointLights = 3;
		Baugr renderer = new Baugr(gl, conf) {
			@Override
			public void renderObjects() {}
		};
		// The light matrix buffer is counted in 4-byte elements, while the three light array
		// buffers are counted as is, plus 16 bytes.
		int lights = renderer.lightMatrixBuffer.capacity()*4 + 16 + renderer.directionalLights.arrayBuffer.capacity()
			+ renderer.pointLights.arrayBuffer.capacity() + renderer.spotLights.arrayBuffer.capacity();
		assertEquals(lights, blockSize(renderer.shader, "Lights"));
		assertEquals(renderer.environmentBuffer.capacity()*4, blockSize(renderer.shader, "Environment"));
		ShadowMapShader sm = new ShadowMapShader(gl, conf, "normal.vert:" + BaugrShaderManager.DEFAULT_SHADOW_MAP_STAGES);
		assertEquals(renderer.shadowMapBufferB.capacity(), blockSize(sm.programs[0], "ShadowMaps"));
		sm.dispose();
		renderer.dispose();
	}
}
