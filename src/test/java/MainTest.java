import static org.junit.jupiter.api.Assertions.*;

import java.awt.Canvas;
import java.io.File;
import java.awt.event.KeyEvent;
import java.nio.FloatBuffer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.util.GLBuffers;

import owg.util.math.Vec3D;

/** The demo window under Xvfb, run from data/ as the README's command does, and its camera keys. */
class MainTest {

	/** Runs Main in a JVM started in data/, as the README's command does, through {@link Probe}. */
	@Test
	void rendersLitGroundInFrontOfTheCamera() throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"--add-exports", "java.desktop/sun.awt=ALL-UNNAMED", "--add-exports", "java.desktop/sun.java2d=ALL-UNNAMED",
				"-Djava.library.path=" + System.getProperty("java.library.path"), "-Djogamp.gluegen.UseTempJarCache=false",
				"-cp", System.getProperty("java.class.path"), Probe.class.getName())
			.directory(new File("data")).redirectErrorStream(true).start();
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		String out = new String(p.getInputStream().readAllBytes());
		String[] last = out.lines().filter(l -> l.startsWith("probe ")).findFirst().orElseThrow(() -> new AssertionError(out)).split(" ");
		float ground = Float.parseFloat(last[1]), sky = Float.parseFloat(last[2]);
		assertEquals(GL3.GL_NO_ERROR, Integer.parseInt(last[3]));
		assertTrue(ground > sky + .1f, "ground " + ground + " sky " + sky);
	}

	/** Opens Main and prints "probe", the red of the ground and the sky and the GL error of its
	 * second frame, read by a listener that runs after Main's display. */
	static class Probe {
		public static void main(String[] args) throws Exception {
			CompletableFuture<String> frame = new CompletableFuture<>();
			SwingUtilities.invokeAndWait(() -> new Main().canvas.addGLEventListener(new GLEventListener() {
				int frames;
				public void init(GLAutoDrawable d) {}
				public void dispose(GLAutoDrawable d) {}
				public void reshape(GLAutoDrawable d, int x, int y, int w, int h) {}
				public void display(GLAutoDrawable d) {
					if (++frames < 2)
						return;
					GL3 gl = d.getGL().getGL3();
					int w = d.getSurfaceWidth();
					FloatBuffer px = GLBuffers.newDirectFloatBuffer(4 * w);
					gl.glReadBuffer(GL3.GL_BACK);
					// The brightest red of a row a quarter of the way up (ground, where the random
					// objects cover few pixels) and the darkest of a row near the top (sky).
					gl.glReadPixels(0, d.getSurfaceHeight()/4, w, 1, GL3.GL_RGBA, GL3.GL_FLOAT, px);
					float ground = 0, sky = 1;
					for (int i = 0; i < w; i++)
						ground = Math.max(ground, px.get(4 * i));
					gl.glReadPixels(0, d.getSurfaceHeight()*9/10, w, 1, GL3.GL_RGBA, GL3.GL_FLOAT, px);
					for (int i = 0; i < w; i++)
						sky = Math.min(sky, px.get(4 * i));
					frame.complete("probe " + ground + " " + sky + " " + gl.glGetError());
				}
			}));
			System.out.println(frame.get(100, TimeUnit.SECONDS));
			System.exit(0);
		}
	}

	@Test
	void keysTurnAndMoveTheCamera() {
		Canvas c = new Canvas();
		Camera cam = new Camera(c, false, new Vec3D(-4, 0, 1));
		cam.keyPressed(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_W, 'w'));
		cam.step();
		assertEquals(-3.85, cam.pos.x, 1e-9);
		cam.keyReleased(new KeyEvent(c, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_W, 'w'));
		cam.keyPressed(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED));
		cam.step();
		assertEquals(-3.85, cam.pos.x, 1e-9);
		assertEquals(357, cam.hAngle, 1e-9);
	}
}
