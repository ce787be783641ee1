/*
 * Exercises the owg.gl wrappers on one offscreen GL 3 core context that all tests share. It is
 * opened before the tests and closed after them, and wrapped in DebugGL3 so GL errors surface as
 * GLException. Shader sources are written into a shared temporary directory and linked into
 * programs. The programs draw into an RGBA8 texture attached to a framebuffer, which is read back
 * as floats and compared pixel by pixel. The tests cover uniforms, samplers, constant vertex
 * attributes and shader headers, sub-image uploads at offsets, BMFont text and wrapping, OVO
 * meshes and built-in shapes, and layered drawing from a uniform block read back through a pixel
 * buffer object.
 */
package owg.gl;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.jogamp.opengl.DebugGL3;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLException;
import com.jogamp.opengl.util.GLBuffers;

import owg.gl.fbo.AttachmentPoint;
import owg.gl.fbo.FramebufferObject;
import owg.gl.fbo.FramebufferUsage;
import owg.gl.fbo.LayeredAttachment;
import owg.gl.mesh.OvoLoader;
import owg.gl.mesh.RenderableMesh;
import owg.gl.pbo.PBOType;
import owg.gl.pbo.PixelBufferObject;
import owg.gl.shader.ShaderFile;
import owg.gl.shader.ShaderManager;
import owg.gl.shader.ShaderProgram;
import owg.gl.shader.ShaderSampler;
import owg.gl.shader.ShaderType;
import owg.gl.shader.ShaderUniform;
import owg.gl.shader.VertexAttribute;
import owg.gl.shaderparam.Orientation3D;
import owg.gl.shaderparam.Transform3D;
import owg.gl.shaderparam.Transform3DStack;
import owg.gl.shaderparam.UniformBufferBinding;
import owg.gl.shapes.CubeBuilder;
import owg.gl.shapes.PlaneBuilder;
import owg.gl.shapes.Rectangles;
import owg.gl.shapes.UVSphereBuilder;
import owg.gl.text.BMFontBuilder;
import owg.gl.text.BMFontData;
import owg.gl.text.SpriteFontBuilder;
import owg.gl.text.TextImpl;
import owg.gl.texture.DataFormat;
import owg.gl.texture.SizedFormat;
import owg.gl.texture.Tex;
import owg.gl.texture.TexOffset;
import owg.gl.texture.TexSampler;
import owg.gl.texture.TexSize;
import owg.gl.texture.TexSwizzle;
import owg.gl.texture.TexTarget;

/** The owg.gl jobs on an offscreen GL 3 core context (run under Xvfb), checked by reading pixels back. */
class GLJobsTest
{
	/**
	 * Created once in context() and released in release(); every test draws on it, so GL state one
	 * test leaves bound is seen by the next.
	 */
	static GLAutoDrawable drawable;
	static GL3 gl;
	/**
	 * A static temporary directory is shared by all tests, so each test writes its shaders under
	 * its own file names.
	 */
	@TempDir
	static File dir;

	@BeforeAll
	static void context() {
		drawable = OffscreenGL.open();
		gl = new DebugGL3(drawable.getGL().getGL3());
	}

	@AfterAll
	static void release() {
		OffscreenGL.close(drawable);
	}

	/** Writes the shader sources (name, text, ...) into the temp dir, each behind a #version line. */
	static void write(String... sources) throws IOException {
		// Steps by two: even indexes hold file names and odd ones their text. The #version line
		// goes first because GLSL accepts it only ahead of other code.
		for (int i = 0; i < sources.length; i += 2)
			Files.writeString(new File(dir, sources[i]).toPath(), "#version 330 core\n" + sources[i+1]);
	}

	/** Links the files of a spec such as "a.vert:b.frag", each of the stage its extension names. */
	static ShaderProgram program(String spec, String... sources) throws IOException {
		write(sources);
		String[] names = spec.split(":");
		// The spec must name as many shaders as ShaderManager.count finds in it.
		assertEquals(names.length, ShaderManager.count(spec));
		ShaderFile[] files = new ShaderFile[names.length];
		// end tracks the index just past each name in the spec, and the post-increment steps over
		// the colon; for "a.vert:b.frag", typeBefore gets 6 and then 13.
		for (int i = 0, end = 0; i < names.length; i++) {
			end += names[i].length();
			files[i] = new ShaderFile(dir, names[i], ShaderManager.typeBefore(spec, end++));
		}
		return new ShaderProgram(gl, files);
	}

	/** Runs draw into a cleared RGBA8 texture of w x h, and returns its pixels as floats. */
	static float[] render(int w, int h, Runnable draw) {
		// Nearest filtering with clamping keeps read-back values equal to what was drawn.
		Tex target = new Tex(gl, TexTarget.TEXTURE_2D, SizedFormat.RGBA8, false, new TexSize(w, h), TexSampler.NEAREST_CLAMP, TexSwizzle.DEFAULT);
		FramebufferObject fbo = new FramebufferObject(gl, AttachmentPoint.COLOR0.attachment(target));
		fbo.bind(FramebufferUsage.DRAW_READ);
		gl.glViewport(0, 0, w, h);
		// Clearing to transparent black makes every pixel the draw misses read as four zeros,
		// which the corner checks rely on.
		gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL3.GL_COLOR_BUFFER_BIT);
		draw.run();
		fbo.unbind(FramebufferUsage.DRAW_READ);
		// Four floats a pixel; a 4x2 target gives 32.
		FloatBuffer px = GLBuffers.newDirectFloatBuffer(w*h*4);
		target.getImage(0, GL3.GL_RGBA, GL3.GL_FLOAT, px);
		fbo.dispose();
		target.dispose();
		float[] r = new float[w*h*4];
		px.get(r);
		return r;
	}

	/**
	 * Pixel x,y starts at float (y*w+x)*4, with row 0 being the texture's first row. The tolerance
	 * of 1.5/255 allows one step of 8-bit rounding.
	 */
	static void assertPixel(float[] px, int w, int x, int y, float... rgba) {
		for (int i = 0; i < 4; i++)
			assertEquals(rgba[i], px[(y*w+x)*4+i], 1.5/255, "pixel " + x + "," + y + " component " + i);
	}

	/**
	 * Four floats a texel, converted on upload into RGBA8.
	 */
	static Tex tex(TexTarget target, TexSize size, float... rgba) {
		Tex t = new Tex(gl, target, SizedFormat.RGBA8, false, size, TexSampler.NEAREST_CLAMP, TexSwizzle.DEFAULT);
		t.setImage(DataFormat.RGBA, DataType.FLOAT, GLBuffers.newDirectFloatBuffer(rgba));
		return t;
	}

	@Test
	void drawsWithUniformsSamplersAndConstantAttributes() throws IOException {
		// The vertex shader passes normalMatrix[0][0] out as alpha, and the fragment shader
		// multiplies by halve()*2.0, which is 1 only when HALF is 0.5.
		write("t.vert", "in vec2 vertexPosition; in vec4 vertexColor; in vec2 vertexTexCoord0;\n"
				+ "uniform mat4 projection, modelview; uniform mat3 normalMatrix; out vec4 c; out vec2 uv;\n"
				+ "void main() { c = vec4(vertexColor.rgb, normalMatrix[0][0]); uv = vertexTexCoord0; gl_Position = projection*modelview*vec4(vertexPosition, 0, 1); }",
			"h.frag", "float halve() { return HALF; }",
			"t.frag", "float halve(); in vec4 c; in vec2 uv; uniform vec4 emission; uniform sampler2D colorTex; out vec4 o;\n"
				+ "void main() { o = c*texture(colorTex, uv)*halve()*2.0 + emission; }");
		ShaderFile vert = new ShaderFile(dir, "t.vert", ShaderType.VERTEX), frag = new ShaderFile(dir, "t.frag", ShaderType.FRAGMENT);
		// The header goes in after #version; without it the helper does not compile.
		ShaderFile header = new ShaderFile(dir, "h.frag", ShaderType.FRAGMENT, "#define HALF 0.5");
		// Without the header HALF is undefined, so h.frag fails to compile and linking throws.
		assertThrows(GLException.class, () -> new ShaderProgram(gl, vert, new ShaderFile(dir, "h.frag", ShaderType.FRAGMENT), frag));
		// ShaderFiles are reusable: a second program from the same ones.
		new ShaderProgram(gl, vert, header, frag).dispose();
		ShaderProgram q = new ShaderProgram(gl, vert, header, frag);
		// Absent names answer -1 for uniforms, attributes and uniform blocks alike.
		assertEquals(-1, q.getUniformLocation("absent"));
		assertEquals(-1, q.getAttribLocation("absent"));
		assertEquals(-1, q.getUniformBlockIndex("absent"));
		// Attribute locations match VertexAttribute ordinals, so constant attributes can be set by
		// enum.
		assertEquals(VertexAttribute.COLOR.ordinal(), q.getAttribLocation("vertexColor"));

		// The rectangle spans clip space from -1 to 1 on both axes.
		VertexArrayObject quad = Rectangles.build(gl, BufferUsage.STATIC_DRAW, new Rectangle(-1, -1, 2, 2), 0, 0, 1, 1, 0, 0, 1, 1);
		Tex texture = tex(TexTarget.TEXTURE_2D, new TexSize(1, 1), .5f, 1, 1, 1);
		Transform3D projection = new Transform3D(ShaderUniform.PROJECTION);
		projection.ortho(-1, 1, -1, 1, -1, 1);
		Transform3DStack modelview = new Transform3DStack(ShaderUniform.MODELVIEW, 2);
		Orientation3D normalMatrix = new Orientation3D(ShaderUniform.NORMAL_MATRIX);
		float[] px = render(4, 2, () -> {
			modelview.push();
			// The quad covers the right half.
			modelview.translate(.5, 0, 0);
			modelview.scale(.5, 1, 1);
			// The normal matrix is taken from the scaled modelview; its [0][0] reaches the output
			// as alpha.
			normalMatrix.set(modelview);
			quad.render(q, projection, modelview, normalMatrix, ShaderUniform.EMISSION.float4(0, 0, .25f, 0),
				ShaderSampler.COLOR.binding(texture), VertexAttribute.COLOR.float4(1, .5f, 0, 1));
			modelview.pop();
		});
		// The pop restored the stack's identity top.
		assertEquals(1, modelview.m[0]);
		// Pixel 0,0 lies in the left half, outside the quad.
		assertPixel(px, 4, 0, 0, 0, 0, 0, 0);
		// Colour (1, .5, 0) with alpha .5, times the texel (.5, 1, 1, 1), times 1, plus emission
		// (0, 0, .25, 0), gives (.5, .5, .25, .5).
		assertPixel(px, 4, 3, 1, .5f, .5f, .25f, .5f);
		q.dispose();
		quad.dispose();
		texture.dispose();
	}

	@Test
	void readsBackSubImagesAtOffsets() {
		for (TexTarget target : new TexTarget[] {TexTarget.TEXTURE_2D, TexTarget.TEXTURE_2D_ARRAY, TexTarget.TEXTURE_3D}) {
			// 2D targets get a single layer; the array and 3D targets get two.
			int depth = target == TexTarget.TEXTURE_2D ? 1 : 2;
			Tex t = new Tex(gl, target, SizedFormat.R8, false, new TexSize(4, 2, depth), TexSampler.NEAREST_CLAMP, TexSwizzle.DEFAULT);
			// allocateDirect zero-fills, so every texel starts at 0 before the sub-image goes in.
			t.setImage(DataFormat.RED, DataType.UNSIGNED_BYTE, ByteBuffer.allocateDirect(8*depth));
			// A 2x1 sub-image at the last row of the last layer, one texel in from the left.
			t.setImage(0, new TexOffset(1, 1, depth-1), new TexSize(2, 1), DataFormat.RED, DataType.UNSIGNED_BYTE, ByteBuffer.allocateDirect(2).put(0, (byte)7).put(1, (byte)9), false);
			ByteBuffer back = ByteBuffer.allocateDirect(8*depth);
			t.getImage(back);
			// Rows are 4 bytes and layers 8, so the last row starts at 8*depth-4; with two layers
			// that is 12, and 7 and 9 land at 13 and 14.
			int last = 8*depth-4;
			for (int i = 0; i < 8*depth; i++)
				assertEquals(i == last+1 ? 7 : i == last+2 ? 9 : 0, back.get(i), target + " texel " + i);
			t.dispose();
		}
	}

	@Test
	void drawsBMFontText() throws IOException {
		// A font with a 4x2 page: 'A' is the left 2x2 cell, 'B' the right one.
		BMFontData font = new BMFontData();
		font.info = new BMFontData.Info();
		// The name bytes end in a zero byte, as BMFont's binary strings do.
		font.info.fontName = new byte[] {'t', 0};
		font.common = new BMFontData.Common();
		font.common.lineHeight = 2;
		font.common.scaleW = 4;
		font.common.scaleH = 2;
		font.common.pages = 1;
		font.pages = new String[] {"t.png"};
		font.chars = new BMFontData.Char[2];
		for (int i = 0; i < 2; i++) {
			BMFontData.Char c = font.chars[i] = new BMFontData.Char();
			c.id = 'A'+i;
			c.x = (short)(2*i);
			c.width = c.height = c.xadvance = 2;
		}
		// Serializes the font to its binary form and parses it again, so the builder works from
		// read data.
		byte[] bytes = new byte[BMFontData.sizeOf(font)];
		BMFontData.write(bytes, font);
		TextImpl text = new TextImpl(gl, 1, BufferUsage.DYNAMIC_DRAW);
		BMFontBuilder builder = new BMFontBuilder(BMFontData.read(bytes));
		builder.build(text, "AB", -1, -1, 0, 0);
		// One draw for each glyph.
		assertEquals(2, text.getDrawCount());
		// A wrap width narrower than a glyph still puts one glyph on each line.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			// Each 2-high glyph sits on its own line, making two lines of height 2.
			assertEquals(4, builder.getHeight("AB", -1, 1));
			assertEquals(4, new SpriteFontBuilder(2, 2).getHeight("AB", -1, 1));
		});

		ShaderProgram p = program("text.vert:text.frag",
			"text.vert", "in vec2 vertexPosition; in vec3 vertexTexCoord0; uniform mat4 projection; out vec3 uv;\n"
				+ "void main() { uv = vertexTexCoord0; gl_Position = projection*vec4(vertexPosition, 0, 1); }",
			"text.frag", "in vec3 uv; uniform sampler2DArray colorTex; out vec4 o; void main() { o = texture(colorTex, uv); }");
		// Each row of the page is red, red, green, green, so 'A' samples red and 'B' green.
		Tex page = tex(TexTarget.TEXTURE_2D_ARRAY, new TexSize(4, 2, 1), 1,0,0,1, 1,0,0,1, 0,1,0,1, 0,1,0,1, 1,0,0,1, 1,0,0,1, 0,1,0,1, 0,1,0,1);
		Transform3D projection = new Transform3D(ShaderUniform.PROJECTION);
		// Maps one unit to one pixel of the 4x2 target.
		projection.ortho(0, 4, 0, 2, -1, 1);
		float[] px = render(4, 2, () -> text.render(p, projection, ShaderSampler.COLOR.binding(page)));
		assertPixel(px, 4, 0, 0, 1, 0, 0, 1);
		assertPixel(px, 4, 3, 1, 0, 1, 0, 1);
		// Only the first glyph is drawn now, so B's cell stays cleared.
		text.setDrawCount(1);
		px = render(4, 2, () -> text.render(p, projection, ShaderSampler.COLOR.binding(page)));
		assertPixel(px, 4, 3, 1, 0, 0, 0, 0);
		p.dispose();
		text.dispose();
		page.dispose();
	}

	@Test
	void drawsOvoMeshAndShapes() throws IOException {
		File ovo = new File(dir, "quad.ovo");
		// Four vertices of position, normal and texture coordinate, facing +z, joined by two
		// triangles into a quad over clip space.
		Files.writeString(ovo.toPath(), "METADATA 1\novo_version: 1\nVERTICES [v:3 n:3 t:2] 4\n"
			+ "-1 -1 0  0 0 1  0 0\n1 -1 0  0 0 1  1 0\n1 1 0  0 0 1  1 1\n-1 1 0  0 0 1  0 1\n"
			+ "PRIMITIVE_LISTS 1\nTRIANGLES 6\n0 1 2\n0 2 3\n");
		RenderableMesh mesh = new RenderableMesh(gl, OvoLoader.load(ovo, "quad"));
		ShaderProgram p = program("s.vert:s.frag",
			"s.vert", "in vec4 vertexPosition; in vec3 vertexNormal; uniform mat4 modelview; out vec3 n;\n"
				+ "void main() { n = vertexNormal; gl_Position = modelview*vertexPosition; }",
			"s.frag", "in vec3 n; out vec4 o; void main() { o = vec4(abs(n), 1); }");
		Transform3D modelview = new Transform3D(ShaderUniform.MODELVIEW);
		// With an identity modelview the quad fills the target, and abs of the normal (0,0,1)
		// colours it blue.
		float[] px = render(4, 4, () -> mesh.render(p, modelview));
		assertPixel(px, 4, 0, 0, 0, 0, 1, 1);
		assertPixel(px, 4, 3, 3, 0, 0, 1, 1);

		// Scaled to 0.9, the flat shapes cover every pixel centre of 8x8, the sphere misses the corners.
		modelview.scale(.9);
		VertexArrayObject[] shapes = {new PlaneBuilder().build(gl), new CubeBuilder().build(gl),
			Rectangles.build(gl, BufferUsage.STATIC_DRAW, new Rectangle(-1, -1, 2, 2), 0, 0, 1, 1, 0, 0, 1, 1), new UVSphereBuilder().build(gl)};
		for (int i = 0; i < shapes.length; i++) {
			VertexArrayObject shape = shapes[i];
			// A constant normal stands in for shapes without one; only the alpha of covered pixels
			// is checked.
			px = render(8, 8, () -> shape.render(p, modelview, VertexAttribute.NORMAL.float3(0, 0, 1)));
			// The float at (4*8+4)*4+3 is the alpha of pixel 4,4, and px[3] is the alpha of pixel
			// 0,0.
			assertEquals(1, px[(4*8+4)*4+3], "centre of shape " + i);
			assertEquals(i == 3 ? 0 : 1, px[3], "corner of shape " + i);
			shape.dispose();
		}
		p.dispose();
		mesh.dispose();
	}

	@Test
	void drawsLayersFromUniformBlockAndReadsThroughPixelBuffer() throws IOException {
		// The geometry shader emits each triangle twice, to layers 0 and 1, and passes the layer
		// on as a flat integer.
		ShaderProgram p = program("l.vert:l.geom:l.frag",
			"l.vert", "in vec4 vertexPosition; void main() { gl_Position = vertexPosition; }",
			"l.geom", "layout(triangles) in; layout(triangle_strip, max_vertices = 6) out; flat out int layer;\n"
				+ "void main() { for (int l = 0; l < 2; l++) { for (int i = 0; i < 3; i++) {\n"
				+ "gl_Layer = l; layer = l; gl_Position = gl_in[i].gl_Position; EmitVertex(); } EndPrimitive(); } }",
			"l.frag", "layout(std140) uniform Colors { vec4 colors[2]; }; flat in int layer; out vec4 o; void main() { o = colors[layer]; }");
		// 32 bytes hold two std140 vec4s: red for layer 0, blue for layer 1.
		UniformBufferObject ubo = new UniformBufferObject(gl, 32, GLBuffers.newDirectFloatBuffer(new float[] {1,0,0,1, 0,0,1,1}), BufferUsage.STATIC_DRAW);
		Tex layers = new Tex(gl, TexTarget.TEXTURE_2D_ARRAY, SizedFormat.RGBA8, false, new TexSize(2, 2, 2), TexSampler.NEAREST_CLAMP, TexSwizzle.DEFAULT);
		// All layers are attached, so gl_Layer picks the one each copy lands on.
		FramebufferObject fbo = new FramebufferObject(gl, new LayeredAttachment(AttachmentPoint.COLOR0, layers));
		VertexArrayObject quad = new PlaneBuilder().build(gl);
		fbo.bind(FramebufferUsage.DRAW_READ);
		gl.glViewport(0, 0, 2, 2);
		quad.render(p, new UniformBufferBinding("Colors", ubo));
		fbo.unbind(FramebufferUsage.DRAW_READ);

		// 32 bytes hold 2x2 texels in 2 layers at 4 bytes each.
		PixelBufferObject pbo = new PixelBufferObject(gl, PBOType.DOWNLOAD, 32, null, BufferUsage.STREAM_READ);
		pbo.bind();
		gl.glBindTexture(layers.target, layers.texture);
		// With a pack buffer bound, the last argument is a byte offset into it rather than a
		// client pointer.
		gl.glGetTexImage(layers.target, 0, GL3.GL_RGBA, GL3.GL_UNSIGNED_BYTE, 0);
		pbo.unbind();
		ByteBuffer back = pbo.mapBuffer();
		for (int i = 0; i < 32; i++)
			assertEquals(i % 4 == 3 || i % 4 == (i < 16 ? 0 : 2) ? -1 : 0, back.get(i), "byte " + i);
		pbo.dispose();
		for (owg.util.observables.Disposable d : new owg.util.observables.Disposable[] {p, ubo, layers, fbo, quad})
			d.dispose();
	}
}
