/*
 * Opens a Swing window holding an OpenGL 3 canvas and, once the GL context exists, builds a scene
 * for a Baugr renderer: meshes, material textures, a fog volume, an environment map, about 500
 * random entities and several lights. Every GL resource is passed to bindDisposal, so the single
 * dispose callback releases them together. The animator started in init drives display, which
 * advances the camera and entities, sets the view and runs the opaque, shading and window stages
 * in that order. The renderer's renderObjects override picks what to draw from currentPass.
 */
import com.jogamp.opengl.DebugGL3;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.awt.GLCanvas;
import com.jogamp.opengl.util.GLBuffers;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import owg.baugr.Baugr;
import owg.baugr.BaugrConf;
import owg.baugr.BaugrShaderManager;
import owg.baugr.DirectionalLight;
import owg.baugr.EnvironmentMaps;
import owg.baugr.NormalMaps;
import owg.baugr.OpaqueShader;
import owg.baugr.PointLight;
import owg.baugr.RenderPass;
import owg.baugr.SpotLight;
import owg.gl.BufferUsage;
import owg.gl.DataType;
import owg.gl.VertexArrayObject;
import owg.gl.mesh.MeshData;
import owg.gl.mesh.OvoLoader;
import owg.gl.mesh.RenderableMesh;
import owg.gl.shader.ShaderSampler;
import owg.gl.shader.ShaderUniform;
import owg.gl.shader.VertexAttribute;
import owg.gl.shaderparam.Orientation3D;
import owg.gl.shaderparam.Transform3D;
import owg.gl.shapes.CubeBuilder;
import owg.gl.shapes.Rectangles;
import owg.gl.shapes.UVSphereBuilder;
import owg.gl.texture.DataFormat;
import owg.gl.texture.MagFilter;
import owg.gl.texture.MinFilter;
import owg.gl.texture.SizedFormat;
import owg.gl.texture.Tex;
import owg.gl.texture.TexOffset;
import owg.gl.texture.TexSampler;
import owg.gl.texture.TexSize;
import owg.gl.texture.TexSwizzle;
import owg.gl.texture.TexTarget;
import owg.gl.texture.Wrap;
import owg.gl.util.UltimateAnimator;
import owg.util.math.Matrix4x4F;
import owg.util.math.Vec;
import owg.util.math.Vec3D;
import owg.util.observables.DisposableImpl;
import owg.util.rethrow.Rethrow;

public class Main extends DisposableImpl implements GLEventListener {

	public static void main(String[] args) {
		// The constructor creates and shows Swing components, so it is scheduled on the event
		// dispatch thread rather than run on the main thread.
		SwingUtilities.invokeLater(Main::new);
	}

	JFrame f;
	GLCanvas canvas;
	/**
	 * Assigned only in init, so it is null until the context exists; the load helpers below depend
	 * on it and are called from init.
	 */
	GL3 gl;

	BaugrShaderManager shaders;
	UltimateAnimator anim;
	VertexArrayObject cube;
	VertexArrayObject sphere;
	OpaqueShader cubeShader;
	Tex black, white;
	Tex goldColor, goldNormal, goldRGMA;
	Tex woodColor, woodNormal, woodRGMA;
	Tex blockColor, blockNormal, blockEmission, blockRGMA;
	Tex pavementColor, pavementRGMA, pavementNormal;
	Tex enviTex;
	VertexArrayObject unitPlane;

	RenderableMesh figurine;

	/**
	 * Only builds the window; all GL work waits for the init callback, which the canvas issues
	 * once its context has been created.
	 */
	public Main() {
		f = new JFrame();
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		GLProfile prof = GLProfile.get(GLProfile.GL3);
		GLCapabilities caps = new GLCapabilities(prof);
		caps.setDepthBits(24);
		caps.setStencilBits(8);
		caps.setRedBits(8);
		caps.setGreenBits(8);
		caps.setBlueBits(8);

		canvas = new GLCanvas(caps);
		canvas.setPreferredSize(new Dimension(800, 600));
		canvas.addGLEventListener(this);
		canvas.setFocusable(true);
		f.add(canvas);
		f.pack();
		f.setLocationRelativeTo(null);

		f.setVisible(true);
	}

	/**
	 * Reused every frame by the transparent pass, which fills it from the current modelview.
	 */
	Orientation3D normalMatrix = new Orientation3D(ShaderUniform.NORMAL_MATRIX);
	ArrayList<Entity> objects = new ArrayList<>();
	Camera cam;
	Baugr renderer;

	@Override
	public void init(GLAutoDrawable drawable) {
		// DebugGL3 checks for a GL error after each call and throws, so a bad call fails at the
		// call that caused it.
		gl = new DebugGL3(drawable.getGL().getGL3());
		BaugrConf conf = new BaugrConf(new File("shaders"));
		conf.shadowMapSize = new TexSize(512, 512, 16);
		conf.leftHanded = false;
		conf.fogType = BaugrConf.FogType.INVERSE_PROPORTIONAL;
		// With leftHanded false this is skipped; setting the flag switches the front-face winding
		// to clockwise and is also handed to the Camera.
		if (conf.leftHanded) {
			gl.glFrontFace(GL3.GL_CW);
		}

		shaders = new BaugrShaderManager(gl, conf);
		bindDisposal(shaders);

		anim = new UltimateAnimator(60, true, canvas);
		anim.setUpdateFPSFrames(30, System.out);
		anim.start();

		sphere = new UVSphereBuilder().build(gl);
		bindDisposal(sphere);
		cube = new CubeBuilder().build(gl);
		bindDisposal(cube);
		// The plane spans -1..1 in x and y; the terrain draw scales it by 128, giving a 256 by 256
		// ground.
		unitPlane = Rectangles.build(gl, BufferUsage.STATIC_DRAW, new Rectangle(-1, -1, 2, 2), 0, 0, 1, 1, 0, 0, 1, 1);
		bindDisposal(unitPlane);

		try {
			MeshData yoshiMesh = OvoLoader.load(new File("models/figurine.ovo"), "figurine");
			figurine = new RenderableMesh(gl, yoshiMesh);
			bindDisposal(figurine);
		} catch (IOException err) {
			// init cannot declare IOException, so the failure leaves as an unchecked throw.
			throw Rethrow.rethrow(err);
		}

		cubeShader = shaders.opq("normalTOS.vert:mat/full.frag");

		// One 8-byte buffer feeds three uploads: its first byte is still zero for black, then set
		// to 255 for white, then overwritten by two floats for the fog.
		ByteBuffer buffer = GLBuffers.newDirectByteBuffer(8);
		black = new Tex(gl, TexTarget.TEXTURE_2D_ARRAY, SizedFormat.R8, false, //
				new TexSize(1, 1), TexSampler.NEAREST_REPEAT, TexSwizzle.LUMINANCE);
		black.setImage(DataFormat.RED, DataType.UNSIGNED_BYTE, buffer);
		bindDisposal(black);
		// An absolute put leaves the position at 0, so the next upload reads from the start again.
		buffer.put(0, (byte) 255);
		white = new Tex(gl, TexTarget.TEXTURE_2D_ARRAY, SizedFormat.R8, false, //
				new TexSize(1, 1), TexSampler.NEAREST_REPEAT, TexSwizzle.LUMINANCE);
		white.setImage(DataFormat.RED, DataType.UNSIGNED_BYTE, buffer);
		bindDisposal(white);

		// Blend between 1 on the ground and 0 in the sky
		buffer.putFloat(0, 1);
		buffer.putFloat(4, 0);
		// Depth 2 matches the two floats just written, and LINEAR_CLAMP interpolates between them
		// along z.
		Tex fog = new Tex(gl, TexTarget.TEXTURE_3D, SizedFormat.R16F, false, new TexSize(1, 1, 2), TexSampler.LINEAR_CLAMP,
				TexSwizzle.DEFAULT);
		fog.setImage(DataFormat.RED, DataType.FLOAT, buffer);
		bindDisposal(fog);

		Matrix4x4F fogBox = new Matrix4x4F();
		fogBox.translate(0, 0, 1);
		fogBox.scale(2);

		// Textures
		boolean mip = true;
		// An 8 by 14 grid gives 8*14 = 112 layers per block texture.
		blockColor = load("tex/blockColor.png", 8, 14, mip);
		blockEmission = load("tex/blockEmission.png", 8, 14, mip);
		blockRGMA = load("tex/blockRGMA.png", 8, 14, mip);
		// The height multiplier is inverted by loadNormal, so 5 becomes 0.2 in the call to
		// fromBumpMap.
		blockNormal = loadNormal("tex/blockBump.png", 8, 14, mip, Wrap.REPEAT, Wrap.REPEAT, 5f);

		goldColor = load("tex/goldColor.png", 1, 1, mip);
		goldRGMA = load("tex/goldRGMA.png", 1, 1, mip);
		goldNormal = loadNormal("tex/goldBump.png", 1, 1, mip, Wrap.REPEAT, Wrap.REPEAT, 1f);

		woodColor = load("tex/woodColor.png", 1, 1, mip);
		woodRGMA = load("tex/woodRGMA.png", 1, 1, mip);
		woodNormal = loadNormal("tex/woodBump.png", 1, 1, mip, Wrap.REPEAT, Wrap.REPEAT, 1f);

		pavementColor = load("tex/pavementColor.png", 1, 1, mip);
		pavementRGMA = load("tex/pavementRGMA.png", 1, 1, mip);
		pavementNormal = loadNormal("tex/pavementBump.png", 1, 1, mip, Wrap.REPEAT, Wrap.REPEAT, 1f);

		enviTex = loadEnvi("tex/envi.png");

		cam = new Camera(canvas, conf.leftHanded, new Vec3D(-4, 0, 1));

		objects.add(new Entity(cube, cubeShader, blockColor, blockEmission, blockRGMA, blockNormal, 68, 2, new Vec3D(0, 6, 1), 1f));
		objects
				.add(new Entity(sphere, cubeShader, blockColor, blockEmission, blockRGMA, blockNormal, 61, 4, new Vec3D(4, -3, 1), 1f));

		objects.add(new Entity(sphere, cubeShader, goldColor, black, goldRGMA, goldNormal, 0, 1, new Vec3D(-4, -3, 1), 1f));

		// Each x and y is -128 + 256*random, so in [-128, 128), the same extent as the scaled
		// terrain; z and size are both 1. The third numeric argument, 32*3.5*random, lies in [0,
		// 112), matching the 112 block layers.
		for (int i = 0; i < 500; i++) {
			float sz = 1;
			objects.add(new Entity(Math.random() < .5 ? cube : sphere, cubeShader, blockColor, blockEmission, blockRGMA, blockNormal, //
					(float) (32 * 3.5 * Math.random()), 4, //
					new Vec3D(-64 * 2 + 4 * 2 * 32 * Math.random(), -64 * 2 + 4 * 2 * 32 * Math.random(), sz), sz));
		}

		renderer = new Baugr(gl, conf) {

			@Override
			public void renderObjects() {
				// The material and shadow-map passes draw the same geometry, so everything visible
				// also casts shadows; the early return ends the call for these passes.
				if (currentPass == RenderPass.MATERIAL || currentPass == RenderPass.SHADOW_MAP) {
					// Draw the terrain
					modelview.push();
					modelview.scale(128);
					// Scaling texture coordinates by 128 in u and v, together with the REPEAT wrap
					// of these textures, tiles the pavement across the plane.
					Transform3D tm = new Transform3D(ShaderUniform.TEXTURE_MATRIX0);
					tm.scale(128, 128, 1);
					unitPlane.render(shaders.opq("normalTM.vert:mat/full.frag").get(this), this, tm, //
							ShaderSampler.COLOR.binding(pavementColor), //
							ShaderSampler.EMISSION.binding(white), //
							ShaderSampler.RGMA.binding(pavementRGMA), //
							ShaderSampler.NORMAL.binding(pavementNormal), //
							ShaderUniform.EMISSION.float4(0, 0, 0, 0), //
							ShaderUniform.RGMA.float4(1, 1, 1, 1), //
							VertexAttribute.COLOR.float4(1, 1, 1, 1), //
							VertexAttribute.TANGENT.float3(1, 0, 0), // Static tangent
							VertexAttribute.NORMAL.float3(0, 0, 1)); // Static normal
					modelview.pop();

					// The figurine gets its own push/pop so its scale of 6 does not leak into the
					// entities drawn after it.
					modelview.push();
					modelview.scale(6);
					figurine.render(shaders.opq("normal.vert:mat/full.frag").get(this), this, //
							ShaderSampler.COLOR.binding(woodColor), //
							ShaderSampler.EMISSION.binding(white), //
							ShaderSampler.RGMA.binding(woodRGMA), //
							ShaderSampler.NORMAL.binding(woodNormal), //
							ShaderUniform.EMISSION.float4(0, 0, 0, 0), //
							ShaderUniform.RGMA.float4(1 / 2f, 1, 0, 1), //
							VertexAttribute.COLOR.argb(0xFFC0C0C0));
					modelview.pop();

					for (Entity e : objects) {
						e.render(this);
					}

					return;
				}

				if (currentPass == RenderPass.TRANSPARENT) {
					modelview.push();
					modelview.translate(0, 0, 1.5);
					modelview.scale(1.6);

					// Captured before the negative scale, so the mirrored sphere is lit with the
					// unmirrored normal transform passed explicitly to the nonUniform shader.
					normalMatrix.set(modelview);

					// scale(-1) mirrors through the centre and reverses triangle winding, so this
					// first draw presents the far side of the sphere, with alpha 0x66.
					modelview.scale(-1);
					sphere.render(shaders.trans("nonUniformTOS.vert:trans/full.frag"), this, normalMatrix, //
							ShaderUniform.TEXTURE_OFFSET0.float4(0, 0, 64, 0), //
							ShaderUniform.TEXTURE_SCALE0.float4(8, 8, 1, 1), //
							ShaderSampler.COLOR.binding(blockColor), //
							ShaderSampler.EMISSION.binding(blockEmission), //
							ShaderSampler.RGMA.binding(blockRGMA), //
							ShaderSampler.NORMAL.binding(blockNormal), //
							ShaderUniform.EMISSION.float4(1, 1, 1, 1), //
							ShaderUniform.RGMA.float4(1, 4, 1, 1), //
							VertexAttribute.COLOR.argb(0x66666666));

					// A second scale(-1) cancels the first, restoring the plain 1.6 scale for the
					// front surface, drawn with alpha 0x33.
					modelview.scale(-1);
					sphere.render(shaders.trans("normalTOS.vert:trans/full.frag"), this, //
							ShaderUniform.TEXTURE_OFFSET0.float4(0, 0, 64, 0), //
							ShaderUniform.TEXTURE_SCALE0.float4(8, 8, 1, 1), //
							ShaderSampler.COLOR.binding(blockColor), //
							ShaderSampler.EMISSION.binding(blockEmission), //
							ShaderSampler.RGMA.binding(blockRGMA), //
							ShaderSampler.NORMAL.binding(blockNormal), //
							ShaderUniform.EMISSION.float4(1, 1, 1, 1), //
							ShaderUniform.RGMA.float4(1, 4, 1, 1), //
							VertexAttribute.COLOR.argb(0x33333333));

					modelview.pop();
				}
			}
		};
		bindDisposal(renderer);
		renderer.setEnvi(0xFFFFFF, enviTex, -1, enviTex, 0);
		// 0xFF404040 is opaque dark grey in ARGB.
		renderer.setFogColor(0xFF404040);
		renderer.setFogDensity(1 / 8f);
		renderer.setFogBox(fog, fogBox);

		DirectionalLight sun = new DirectionalLight(true);
		sun.color = 0xFFFFFFFF;
		Vec.set(sun.lightDirection, 0, 1, .5, -1);
		renderer.directionalLights.add(sun);

		PointLight lamp = new PointLight(true);
		Vec.set(lamp.lightPosition, 0, 2, -5, 2.1);
		lamp.zFar = 32;
		lamp.attenuationFactor = .33f;
		renderer.pointLights.add(lamp);

		SpotLight spot = new SpotLight(true);
		Vec.set(spot.lightPosition, 0, 4, 3.5, 4f);
		Vec.set(spot.lightDirection, 0, 2, 1, -2);
		spot.color = 0xFFFFFF;
		spot.zFar = 32;
		// Only this spot light sets cosAngle; the other two keep whatever SpotLight starts with.
		spot.cosAngle = .5f;
		spot.attenuationFactor = .33f;
		renderer.spotLights.add(spot);

		SpotLight spot1 = new SpotLight(true);
		Vec.set(spot1.lightPosition, 0, -4, 3.5, 4f);
		Vec.set(spot1.lightDirection, 0, -2, 1, -2);
		spot1.color = 0x00FF00;
		spot1.zFar = 32;
		spot1.attenuationFactor = .33f;
		renderer.spotLights.add(spot1);

		SpotLight spot2 = new SpotLight(true);
		Vec.set(spot2.lightPosition, 0, 0, 7, 7);
		Vec.set(spot2.lightDirection, 0, 0, 2, -2);
		spot2.color = 0x4040FF;
		spot2.zFar = 16;
		spot2.intensity = 2;
		spot2.attenuationFactor = .33f;
		renderer.spotLights.add(spot2);

		renderer.setProjection(45, .2f, 16, 64 * 6);
	}

	public Tex loadEnvi(String fname) {
		try {
			BufferedImage enviImg = ImageIO.read(new File(fname));
			// The panorama is converted into an environment texture and bound for disposal like
			// the other textures.
			Tex result = EnvironmentMaps.fromPanorama(gl, enviImg, 4, fname);
			bindDisposal(result);
			return result;
		} catch (IOException err) {
			throw new RuntimeException("Failed to read " + fname, err);
		}
	}

	/**
	 * Cuts the image into xCells by yCells equal cells and uploads each as one layer of a 2D array
	 * texture. Integer division drops leftover pixels: a 1030 by 1792 image with an 8 by 14 grid
	 * gives 128 by 128 cells, losing 6 columns. Read failures become RuntimeException naming the
	 * path.
	 */
	public Tex load(String path, int xCells, int yCells, boolean mipmaps) {
		try {
			BufferedImage image = ImageIO.read(new File(path));
			int width = image.getWidth() / xCells;
			int height = image.getHeight() / yCells;

			Tex result = new Tex(gl, TexTarget.TEXTURE_2D_ARRAY, SizedFormat.RGB8, mipmaps, //
					new TexSize(width, height, xCells * yCells), //
					new TexSampler( //
							mipmaps ? MinFilter.LINEAR_MIPMAP_LINEAR : MinFilter.LINEAR, //
							MagFilter.NEAREST, //
							Wrap.REPEAT, Wrap.REPEAT, Wrap.CLAMP_TO_EDGE), //
					TexSwizzle.DEFAULT);

			// Layers are filled row by row, so cell (x, y) goes to layer y*xCells + x; with 8
			// columns, cell (3, 2) is layer 19.
			int i = 0;
			for (int y = 0; y < yCells; y++) {
				for (int x = 0; x < xCells; x++) {
					result.setImage(0, new TexOffset(0, 0, i), image, //
							x * width, y * height, width, height, // 
							mipmaps && i == result.depth - 1);
					i++;
				}
			}

			bindDisposal(result);
			return result;
		} catch (IOException err) {
			throw new RuntimeException("Failed to read " + path, err);
		}
	}

	/**
	 * Delegates to NormalMaps.fromBumpMap, passing the reciprocal of heightMultiplier, so 1 stays
	 * 1 and 5 becomes 0.2.
	 */
	public Tex loadNormal(String path, int xCells, int yCells, boolean mipmap, //
			Wrap hWrap, Wrap vWrap, float heightMultiplier) {
		try {
			BufferedImage bumpImg = ImageIO.read(new File(path));
			Tex result = NormalMaps.fromBumpMap(gl, bumpImg, xCells, yCells, //
					mipmap, true, false, //
					hWrap, vWrap, //
					0, 1, 1, (1 / heightMultiplier), //
					path);
			bindDisposal(result);
			return result;
		} catch (IOException err) {
			throw new RuntimeException("Failed to read " + path, err);
		}
	}

	@Override
	public void dispose(GLAutoDrawable drawable) {
		// Releases every resource registered through bindDisposal while the context is still
		// available.
		dispose();
	}

	@Override
	public void display(GLAutoDrawable drawable) {
		// The camera steps before setView so the view uses this frame's position. The target is
		// one unit along the look direction, and adding 90 to the vertical angle gives the up
		// vector, perpendicular to it.
		cam.step();
		renderer.setView(cam.pos, //
				cam.pos.add(Vec3D.fromUnitSpherical(cam.hAngle, cam.vAngle)), //
				Vec3D.fromUnitSpherical(cam.hAngle, cam.vAngle + 90));

		for (Entity e : objects) {
			e.step();
		}

		// reshape does nothing, so size changes are picked up here each frame from the canvas's
		// current surface size.
		renderer.setSurfaceSize(canvas.getSurfaceWidth(), canvas.getSurfaceHeight());
		// The three stages run in this order every frame; renderObjects is reached from within
		// them.
		renderer.renderOpaque();
		renderer.renderShading();
		renderer.renderWindow(0, 0, canvas.getSurfaceWidth(), canvas.getSurfaceHeight());
	}

	@Override
	public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
		// No op
	}

}
