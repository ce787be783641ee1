/*
 * Tests the engine's file loaders and 2D batches on an offscreen GL 3 context opened once for the
 * class. The first test writes a small data folder into a JUnit temporary directory: a tagged
 * image sheet, a binary BMFont, an .ovo mesh with its .mtl library, and a BVH armature. It then
 * loads each with its loader, uploads the sheet both as an array texture and as an atlas, and
 * builds a material mesh. The second test renders pooled line and triangle batches into a
 * framebuffer texture through a letterboxed viewport. texel reads textures back from the GPU so
 * both tests can check pixels.
 */
package owg.blunt;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLAutoDrawable;

import owg.blunt.batch.LineBuffer2D;
import owg.blunt.batch.TriangleBuffer2D;
import owg.blunt.font.BMFontLoader;
import owg.blunt.image.ImageLoader;
import owg.blunt.image.TaggedImage;
import owg.blunt.model.ArmatureLoader;
import owg.blunt.model.MeshLoader;
import owg.blunt.model.MtlData;
import owg.blunt.model.MtlDataFactoryImpl;
import owg.blunt.model.MtlMesh;
import owg.blunt.mtl.Mtl;
import owg.blunt.mtl.MtllibLoader;
import owg.blunt.tex.ArrayTex;
import owg.blunt.tex.ArrayTexLoader;
import owg.blunt.tex.AtlasLoader;
import owg.blunt.tex.AtlasSprite;
import owg.blunt.tex.AtlasSubimage;
import owg.blunt.util.Letterbox;
import owg.gl.OffscreenGL;
import owg.gl.fbo.AttachmentPoint;
import owg.gl.fbo.FramebufferObject;
import owg.gl.fbo.FramebufferUsage;
import owg.gl.mesh.RenderableMesh;
import owg.gl.shader.ShaderFile;
import owg.gl.shader.ShaderProgram;
import owg.gl.shader.ShaderType;
import owg.gl.shader.ShaderUniform;
import owg.gl.shaderparam.Transform3D;
import owg.gl.text.BMFontData;
import owg.gl.texture.SizedFormat;
import owg.gl.texture.Tex;
import owg.gl.texture.TexSampler;
import owg.gl.texture.TexSize;
import owg.gl.texture.TexSwizzle;
import owg.gl.texture.TexTarget;

/** The engine's loaders and 2D batches on an offscreen GL 3 core context (run under Xvfb). */
public class BluntGLTest {
	static GLAutoDrawable drawable;
	static GL3 gl;
	/**
	 * Static, so both tests share one directory, which JUnit deletes after the class.
	 */
	@TempDir
	static File dir;

	@BeforeAll
	static void context() {
		drawable = OffscreenGL.open();
		gl = drawable.getGL().getGL3();
	}

	@AfterAll
	static void release() {
		OffscreenGL.close(drawable);
	}

	static File write(String path, String text) throws IOException {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
		return f;
	}

	/** RGBA bytes of texel x,y of layer z of a texture. */
	static int texel(Tex t, int x, int y, int z) {
		// A depth below 1 still reserves one layer, so 2D textures read back too.
		ByteBuffer back = ByteBuffer.allocateDirect(t.width * t.height * Math.max(1, t.depth) * 4);
		t.getImage(back);
		// Layer, then row, then column, 4 bytes each; getInt is big-endian, so the int is
		// 0xRRGGBBAA. For example, texel(array, 1, 1, 1) on the 2x2x2 sheet reads at ((1*2 + 1)*2
		// + 1)*4 = 28.
		return back.getInt(((z * t.height + y) * t.width + x) * 4);
	}

	@Test
	public void loadersReadADataFolder() throws IOException {
		// A 4x2 sheet cut into two 2x2 cells: red, then green.
		BufferedImage sheet = new BufferedImage(4, 2, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = sheet.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 2, 2);
		g.setColor(Color.GREEN);
		g.fillRect(2, 0, 2, 2);
		g.dispose();
		new File(dir, "data/tex").mkdirs();
		// The name carries the tags "2x1" (two cells across, one down) and "Mag"; the loader keys
		// the image as "sheet" and stores the tag in lower case.
		ImageIO.write(sheet, "png", new File(dir, "data/tex/sheet.2x1.Mag.png"));

		BMFontData font = new BMFontData();
		font.info = new BMFontData.Info();
		// The font name is stored as zero-terminated bytes.
		font.info.fontName = new byte[] {'f', 0};
		font.common = new BMFontData.Common();
		font.common.pages = 1;
		font.pages = new String[] {"f.png"};
		font.chars = new BMFontData.Char[] {new BMFontData.Char()};
		// sizeOf gives the exact length that write fills.
		byte[] fnt = new byte[BMFontData.sizeOf(font)];
		BMFontData.write(fnt, font);
		new File(dir, "data/fonts/sub").mkdirs();
		Files.write(new File(dir, "data/fonts/sub/small.fnt").toPath(), fnt);

		// Three 3-component vertices and two groups, "Painted" and "Unnamed", each holding one
		// triangle over those vertices.
		write("data/models/box.ovo", "METADATA 1\nmtllib: box.mtl\nVERTICES [v:3] 3\n0 0 0\n1 0 0\n0 1 0\n"
			+ "PRIMITIVE_GROUPS 2\nPainted\nUnnamed\nPRIMITIVE_LISTS 2\nTRIANGLES [0] 3\n0 1 2\nTRIANGLES [1] 3\n0 1 2\n");
		// Only "Painted" is defined here, so "Unnamed" falls back to the default material; its
		// map_Kd names sheet.png, which findTex resolves to the "sheet" array.
		write("data/models/box.mtl", "# a material\nnewmtl Painted\nKd 1 0 0\nmap_Kd sheet.png -bm 2\n");
		// A root joint with one end site, read as a single bone.
		write("data/models/arm.bvh", "HIERARCHY\nROOT hip\n{\nOFFSET 0 0 0\nCHANNELS 3 Xposition Yposition Zposition\n"
			+ "End Site\n{\nOFFSET 0 1 0\n}\n}\nMOTION\nFrames: 1\nFrame Time: 0.1\n0 0 0\n");

		File data = new File(dir, "data");
		Map<String, TaggedImage> images = new ImageLoader().read(new File(data, "tex"));
		// The map holds only "sheet": the tags and the extension are removed from the key.
		assertEquals(Map.of("sheet", images.get("sheet")), images);
		assertTrue(images.get("sheet").tags.contains("mag"));

		ArrayTex array = new ArrayTexLoader().createTextures(drawable, images).get("sheet");
		assertEquals(2, array.depth);
		// Layer 1 is the second cell, green, in the same 0xRRGGBBAA form.
		assertEquals(0x00ff00ff, texel(array, 1, 1, 1));
		AtlasSprite sprite = new AtlasLoader().createTextures(drawable, images).get("sheet");
		AtlasSubimage green = sprite.subimages[1];
		// Subimage 1 sits at (x, y) inside the shared atlas texture, so the offset is added before
		// reading.
		assertEquals(0x00ff00ff, texel(green.texture, green.x + 1, green.y + 1, 0));

		// The font under fonts/sub is keyed by its base name alone, while meshes keep their folder
		// ("models/box").
		assertEquals(1, new BMFontLoader().read(new File(data, "fonts")).get("small").chars.length);
		assertEquals(1, new ArmatureLoader().read(new File(data, "models")).get("arm").getBoneCount());

		// The mesh finds its mtllib beside it; a group with no such material gets the default one.
		Mtl defaultMtl = new Mtl(null, "default");
		Map<String, ?> meshes = new MeshLoader().read(data);
		RenderableMesh mesh = new RenderableMesh(gl, (owg.gl.mesh.MeshData) meshes.get("models/box"));
		// The default material gets no texture; any other one looks up its diffuse texture
		// relative to its mtllib, in the map holding only "sheet".
		MtlDataFactoryImpl<TexMtl> factory = new MtlDataFactoryImpl<TexMtl>(Map.of("sheet", array), null) {
			@Override
			public TexMtl createMtlData(MtlMesh<TexMtl> m, Mtl mtl) {
				return new TexMtl(mtl, mtl == defaultMtl ? null : findTex(mtl.mtllib, mtl.diffuseTex));
			}
		};
		// Libraries are keyed by path relative to data with the extension kept, as
		// "models/glass.mtl" below shows.
		MtlMesh<TexMtl> mtlMesh = new MtlMesh<>(mesh, null, null, defaultMtl, new MtllibLoader(defaultMtl).read(data), factory);
		assertEquals("Painted", mtlMesh.mtls.get(0).mtl.name);
		assertArrayEquals(new float[] {1, 0, 0}, mtlMesh.mtls.get(0).mtl.diffuse);
		assertSame(array, mtlMesh.mtls.get(0).tex);
		assertSame(defaultMtl, mtlMesh.mtls.get(1).mtl);
		// Indented properties are read; Tr is the transparency, one minus the opacity.
		write("data/models/glass.mtl", "newmtl Glass\n\tKd 0 0 1\n  Tr 0.25\n");
		Mtl glass = new MtllibLoader(defaultMtl).read(data).get("models/glass.mtl").mtls.get("Glass");
		assertArrayEquals(new float[] {0, 0, 1}, glass.diffuse);
		// Tr 0.25 gives alpha 1 - 0.25 = 0.75.
		assertEquals(0.75f, glass.alpha);

		// A 3-component vertex given only two numbers must fail with a message naming the file.
		write("broken/models/bad.ovo", "VERTICES [v:3] 2\n0 0\n");
		ResourceException e = assertThrows(ResourceException.class, () -> new MeshLoader().read(new File(dir, "broken")));
		assertTrue(e.getMessage().contains("bad.ovo"), e.getMessage());
		mesh.dispose();
	}

	/**
	 * Keeps the material and the found texture so the test can inspect them; render draws nothing.
	 */
	static class TexMtl implements MtlData {
		final Mtl mtl;
		final Tex tex;
		TexMtl(Mtl mtl, Tex tex) {
			this.mtl = mtl;
			this.tex = tex;
		}
		@Override
		public void render(MtlMesh<?> mesh, owg.gl.VertexArrayObject vao, owg.gl.shaderparam.ShaderParameter... interfaces) {
		}
	}

	@Test
	public void batchesDrawIntoALetterbox() throws IOException {
		// Passes the vertex colour through and places each 2D vertex by the projection matrix.
		write("b.vert", "#version 330 core\nin vec2 vertexPosition; in vec4 vertexColor; uniform mat4 projection; out vec4 c;\n"
			+ "void main() { c = vertexColor; gl_Position = projection*vec4(vertexPosition, 0, 1); }");
		write("b.frag", "#version 330 core\nin vec4 c; out vec4 o; void main() { o = c; }");
		ShaderProgram shader = new ShaderProgram(gl, new ShaderFile(dir, "b.vert", ShaderType.VERTEX), new ShaderFile(dir, "b.frag", ShaderType.FRAGMENT));
		Transform3D projection = new Transform3D(ShaderUniform.PROJECTION);
		// Both axes run 0..4, so the drawn image is 4x4 units.
		projection.ortho(0, 4, 0, 4, -1, 1);

		LineBuffer2D lines = new LineBuffer2D(gl);
		// A green line across the whole width, just above the bottom edge.
		lines.putVertex(0, 0.2, 0xff00ff00);
		lines.putVertex(4, 0.2, 0xff00ff00);
		TriangleBuffer2D triangles = new TriangleBuffer2D(gl);
		// 100 quads over the top half fill two of the pooled buffers.
		for(int i = 0; i < 100; i++) quad(triangles, 0xffff0000);
		// 100 quads of 6 vertices each.
		assertEquals(600, triangles.size());

		// A 4x4 image in a 20x10 window: 10x10 in the middle, bars left and right.
		int[] viewport = new int[4];
		// 4x4 scaled by min(20/4, 10/4) = 2.5 gives 10x10, centred at x = (20 - 10)/2 = 5, y = 0.
		Letterbox.getFullSizeViewport(viewport, 0, 20, 10, 4, 4);
		assertArrayEquals(new int[] {5, 0, 10, 10}, viewport);
		Tex target = new Tex(gl, TexTarget.TEXTURE_2D, SizedFormat.RGBA8, false, new TexSize(20, 10), TexSampler.NEAREST_CLAMP, TexSwizzle.DEFAULT);
		FramebufferObject fbo = new FramebufferObject(gl, AttachmentPoint.COLOR0.attachment(target));
		fbo.bind(FramebufferUsage.DRAW_READ);
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL3.GL_COLOR_BUFFER_BIT);
		gl.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
		triangles.render(shader, projection);
		lines.render(shader, projection);
		fbo.unbind(FramebufferUsage.DRAW_READ);
		int black = 0x000000ff, red = 0xff0000ff, green = 0x00ff00ff, blue = 0x0000ffff;
		// Texture row 0 is the bottom row. (2, 8) and (17, 8) lie in the side bars; (10, 8) is in
		// the red top half, rows 5..9; (10, 3) is in the empty lower half; (10, 0) covers image y
		// 0..0.4, where the line at 0.2 draws green.
		assertEquals(black, texel(target, 2, 8, 0));
		assertEquals(red, texel(target, 10, 8, 0));
		assertEquals(black, texel(target, 10, 3, 0));
		assertEquals(green, texel(target, 10, 0, 0));
		assertEquals(black, texel(target, 17, 8, 0));

		// Cleared, the batch reuses its buffers for new geometry only.
		triangles.clear();
		quad(triangles, 0xff0000ff);
		fbo.bind(FramebufferUsage.DRAW_READ);
		gl.glClear(GL3.GL_COLOR_BUFFER_BIT);
		triangles.render(shader, projection);
		fbo.unbind(FramebufferUsage.DRAW_READ);
		// Blue here shows that only the geometry added after clear is drawn.
		assertEquals(blue, texel(target, 10, 8, 0));
		for(owg.util.observables.Disposable d : new owg.util.observables.Disposable[] {shader, lines, triangles, fbo, target})
			d.dispose();
	}

	/** The top half of the 4x4 image as two triangles. */
	static void quad(TriangleBuffer2D t, int color) {
		// Two triangles sharing the diagonal from (0, 2) to (4, 4) cover the band y 2..4.
		t.putVertex(0, 2, color, 0, 0, 0);
		t.putVertex(4, 2, color, 0, 0, 0);
		t.putVertex(4, 4, color, 0, 0, 0);
		t.putVertex(0, 2, color, 0, 0, 0);
		t.putVertex(4, 4, color, 0, 0, 0);
		t.putVertex(0, 4, color, 0, 0, 0);
	}
}
