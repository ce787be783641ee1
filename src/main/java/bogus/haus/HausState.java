/*
 * Holds the game's world and drives each tick and frame. main() starts the engine with this class,
 * which builds the renderer, the fog and every entity. Each simulation tick runs the step stage.
 * Each frame renders the 3D scene through the renderer, whose pass callback runs the matching
 * stage, and then draws the overlay on top. The static HS points at the live state from
 * construction until dispose(). placeFree and touch answer box-overlap queries against the
 * catalog.
 */
package bogus.haus;

import com.jogamp.nativewindow.util.Dimension;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.util.GLBuffers;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.function.Predicate;

import owg.baugr.Baugr;
import owg.baugr.RenderPass;
import owg.blunt.BluntStateImpl;
import owg.blunt.audio.Sampler3D;
import owg.blunt.obj.EntityPipelineStage;
import owg.blunt.util.Letterbox;
import owg.gl.DataType;
import owg.gl.texture.DataFormat;
import owg.gl.texture.SizedFormat;
import owg.gl.texture.Tex;
import owg.gl.texture.TexSampler;
import owg.gl.texture.TexSize;
import owg.gl.texture.TexSwizzle;
import owg.gl.texture.TexTarget;
import owg.util.catalog.DisposableCatalog;
import owg.util.math.Matrix4x4F;

public class HausState extends BluntStateImpl<HausEngine> {
	
	public static void main(String[] args) {
		new HausEngine(
			HausState.class,
			new Dimension(640, 480), "HAUS",
			60,
			args)
			.setWindowIcons(null, "misc/HAUS.png")
			.start();
	}
	
	public static HausState HS;
	
	public final EntityPipelineStage step = new EntityPipelineStage("step");
	public final EntityPipelineStage opaque = new EntityPipelineStage("opaque");
	public final EntityPipelineStage effects = new EntityPipelineStage("effects");
	public final EntityPipelineStage transparent = new EntityPipelineStage("transparent");
	
	public final Baugr renderer;
	
	public boolean drawHouse = true;
	public boolean talkedToGuy1 = false;
	public boolean talkedToGuy2 = false;
	public boolean talkedToGuy3 = false;
	public boolean houseBlock;
	public Haus haus1, haus2, haus3;
	public Player player;
	public HausSun sun;
	public HausOverlay overlay;
	
	public DisposableCatalog cat;
	
	public HausState(HausEngine engine) {
		super(engine);
		
		// Set before any entity is built, so anything built afterwards that reads HS sees this
		// state.
		HS = this;
		
		cat = new DisposableCatalog();
		bindDisposal(cat);
		
		Sampler3D wh = engine.sampler("snd_whitenoise");
		wh.setLooping(true);
		wh.play();
		
		renderer = new Baugr(engine.gl, engine.conf) {

			@Override
			public void renderObjects() {
				// The opaque stage serves both the material pass and the shadow-map pass. Passes
				// other than these four run no stage.
				if (this.currentPass == RenderPass.MATERIAL  || currentPass == RenderPass.SHADOW_MAP) {
					opaque.run();
				} else if (this.currentPass == RenderPass.TRANSPARENT) {
					transparent.run();
				} else if (this.currentPass == RenderPass.EFFECTS) {
					effects.run();
				}
			}
			
		};
		renderer.setAmbience(0x808080);
		renderer.setEnvi(0xffffff, engine.world, 0xffffff, engine.world, 0.f);
		renderer.setProjection(45.f, 3.f, 16.f, 2400.f);
		renderer.setSurfaceSize(640, 480);
		renderer.setClearColor(0xcccccc);
		// A 1x1x2 red-only 3D texture. The first texel is set to 255, while the second keeps the
		// direct buffer's initial 0. LINEAR_CLAMP blends between the two along the third axis.
		ByteBuffer fogBuf = GLBuffers.newDirectByteBuffer(2);
		fogBuf.put(0, (byte)-1);
		Tex fog = new Tex(engine.gl, TexTarget.TEXTURE_3D, SizedFormat.R8, false, new TexSize(1, 1, 2), TexSampler.LINEAR_CLAMP, TexSwizzle.DEFAULT);
		fog.setImage(DataFormat.RED, DataType.UNSIGNED_BYTE, fogBuf);
		bindDisposal(fog);
		Matrix4x4F fogBox = new Matrix4x4F(1.f, 0, 0, 0, 0, 1.f, 0, 0, 0, 0, 20.f, 0, 0, 0, 20.f, 1.f);
		renderer.setFogBox(fog, fogBox);
		renderer.setFogColor(0xcccccc);
		// Equal to 1/480.
		renderer.setFogDensity(.00208333333f);
		
		overlay = new HausOverlay(64, 272);
		player = new Player(256, 352);
		sun = new HausSun(288, -1600);
		haus1 = new Haus(0, 0, 1);
		new HausGoto(32, 80, 2) {
			{ width = 64.; }
			@Override public boolean talkedToGuy() { return talkedToGuy1; }
		};
		new HausGoto(80, 96, 2) {
			@Override public boolean talkedToGuy() { return talkedToGuy1; }
		};
		haus2 = new Haus(192, 0, 2);
		new HausGoto(208, 80, 4) {
			{ width = 64.; }
			@Override public boolean talkedToGuy() { return talkedToGuy2; }
		};
		new HausGoto(272, 96, 4) {
			@Override public boolean talkedToGuy() { return talkedToGuy2; }
		};
		new HausSolid(224, 112, null) {
			{ width = 32.; }
			@Override public void step() {
				if (talkedToGuy1)
					dispose();
			}
		};
		haus3 = new Haus(384, 0, 3);
		new HausGoto(400, 80, 5) {
			{ width = 64.; }
			@Override public boolean talkedToGuy() { return talkedToGuy3; }
		};
		new HausGoto(464, 96, 5) {
			@Override public boolean talkedToGuy() { return talkedToGuy3; }
		};
		new HausSolid(416, 112, null) {
			{ width = 32.; }
			@Override public void step() {
				if (talkedToGuy2)
					dispose();
			}
		};
		new HausBlock(240, -64);
		new HausTree(496, 288);
		new HausTree(592, 416);
		new HausTree(80, 400);
		new HausTree(304, 448);
		new HausSign(96, 144, 1, "MATHIAS'\nHOUSE", "M THI  S'\nHO SE");
		new HausSign(288, 144, 2, "MATT'S\nHOUSE", "woof");
		new HausSign(480, 144, 3, "MANNY'S\nHOUSE", "fart");
		new HausDeadGuy1(64, 64);
	}

	@Override public double getTargetSPS() {
		return 30.;
	}

	@Override protected void runSimulationStages() {
		step.run();
	}
	
	final int[] viewport = new int[4];

	@Override protected void runFrameStages() {
		renderer.renderOpaque();
		renderer.renderShading();
		// The default framebuffer is cleared black before the letterboxed viewport is computed, so
		// any window area outside that viewport stays black.
		engine.gl.glClearColor(0.f, 0.f, 0.f, 1.f);
		engine.gl.glClear(GL.GL_COLOR_BUFFER_BIT);
		Dimension size = engine.surfaceSize.get();
		// The 640x480 renderer surface is fitted into the current window size, and the result is
		// written into the viewport array as x, y, width and height.
		Letterbox.getFullSizeViewport(viewport, 0, size.getWidth(), size.getHeight(), renderer.getSurfaceWidth(), renderer.getSurfaceHeight());
		renderer.renderWindow(viewport[0], viewport[1], viewport[2], viewport[3]);
		// Drawn last, so it covers the scene.
		overlay.render();
	}
	
	@Override public void dispose() {
		super.dispose();
		HS = null;
	}
	
	protected static final Predicate<Solid> solidPredicate = s -> s.isSolid();
	
	public boolean placeFree(double x0, double y0, double x1, double y1) {
		Solid solid = touch(x0, y0, x1, y1, Solid.class, solidPredicate);
		return solid == null;
	}
	
	/**
	 * Returns the first catalog instance of target that passes condition and overlaps the query
	 * box, or null if none does. The low edges count as touching but the high edges do not: a
	 * query from 16 to 32 misses a solid spanning 0 to 16, while one from 32 to 48 touches a solid
	 * spanning 48 to 64.
	 */
	public <T extends BBox> T touch(double x0, double y0, double x1, double y1, Class<T> target, Predicate<T> condition) {
		Iterator<T> iterator = cat.<T>getInstances(target).iterator();
		while (iterator.hasNext()) {
			T s = iterator.next();
			if (condition.test(s)) {
				if (x1 >= s.getX0() && y1 >= s.getY0() && x0 < s.getX1() && y0 < s.getY1()) {
					return s;
				}
			}
		}
		return null;
	}

}
