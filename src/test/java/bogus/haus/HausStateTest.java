package bogus.haus;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.jogamp.nativewindow.util.Dimension;
import com.jogamp.newt.event.KeyEvent;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GLContext;

import owg.blunt.CloseException;
import owg.blunt.input.NewtInput;

/**
 * The game from data/, in a window (under Xvfb). Each test plays a fresh HausState, stepped by hand
 * with synthetic key presses in one task on the animator's thread, between two of its frames.
 */
class HausStateTest {
	static final int W = 87, SPACE = 32;
	static HausEngine engine;

	@BeforeAll static void start() throws Exception {
		// The engine takes the working directory as its data folder.
		String cwd = System.getProperty("user.dir");
		System.setProperty("user.dir", new File(cwd, "data").getAbsolutePath());
		try {
			engine = new HausEngine(HausState.class, new Dimension(640, 480), "HAUS", 60, new String[0]);
		} finally {
			System.setProperty("user.dir", cwd);
		}
		engine.start();
		for (int i = 0; HausState.HS == null; i++) {
			assertTrue(i < 600, "the game did not start");
			Thread.sleep(50);
		}
	}

	@AfterAll static void stop() {
		engine.getWindow().destroy();
	}

	/** Runs the task on the animator's thread, after a frame, with the window's GL context current. */
	static <T> T onGL(Callable<T> task) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		engine.animator.invokeOnAnimator(() -> {
			GLContext context = engine.getWindow().getContext();
			context.makeCurrent();
			try {
				result.complete(task.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			} finally {
				context.release();
			}
		});
		return result.get(120, TimeUnit.SECONDS);
	}

	interface Play {
		void run(HausState s) throws Exception;
	}

	/** Plays the test on a new game whose intro has ended (the player has landed and has control). */
	static void play(Play test) throws Exception {
		onGL(() -> {
			HausState s = new HausState(engine);
			try {
				steps(s, 40);
				test.run(s);
			} finally {
				s.dispose();
			}
			return null;
		});
	}

	static void steps(HausState s, int n) {
		for (int i = 0; i < n; i++)
			s.simulate();
	}

	/** Holds the key down for n steps. */
	static void hold(HausState s, int code, int n) {
		key(code, true);
		steps(s, n);
		key(code, false);
	}

	static void key(int code, boolean down) {
		KeyEvent e = KeyEvent.create(down ? KeyEvent.EVENT_KEY_PRESSED : KeyEvent.EVENT_KEY_RELEASED, engine.getWindow(), System.currentTimeMillis(), 0, (short) code, (short) code, '\0');
		if (down)
			((NewtInput) engine.in).keyPressed(e);
		else
			((NewtInput) engine.in).keyReleased(e);
	}

	@Test void introLandsThePlayerAndDrawsTheVillage() throws Exception {
		onGL(() -> {
			HausState s = new HausState(engine);
			assertFalse(s.player.canmove);
			steps(s, 40);
			assertTrue(s.player.canmove);
			assertEquals(32, s.player.z);
			assertEquals(0, s.overlay.fade);
			s.frame();
			ByteBuffer pixel = ByteBuffer.allocateDirect(4);
			engine.gl.glReadPixels(320, 40, 1, 1, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, pixel);
			assertNotEquals(0, pixel.get(0) | pixel.get(1) | pixel.get(2), "the scene is not drawn into the window");
			s.dispose();
			return null;
		});
	}

	@Test void playerWalksJumpsAndStopsAtASign() throws Exception {
		play(s -> {
			// South of sign 2, whose box spans y 142..162, facing it.
			s.player.x = 296;
			s.player.y = 200;
			hold(s, W, 20);
			assertEquals(168, s.player.y, 1e-9);
			hold(s, SPACE, 2);
			assertTrue(s.player.z > 32);
		});
	}

	@Test void touchingTheObjectCollectsIt() throws Exception {
		play(s -> {
			s.player.x = 240;
			s.player.y = -40;
			hold(s, W, 10);
			assertTrue(s.houseBlock);
			assertNull(s.cat.first(HausBlock.class));
			assertEquals("MYSTERIOUS OBJECT\nCOLLECTED", s.overlay.text);
			s.frame();
		});
	}

	@Test void enteringHouse1PlaysItsSceneAndChangesTheWorld() throws Exception {
		play(s -> {
			s.player.x = 48;
			s.player.y = 88;
			steps(s, 1);
			assertFalse(s.player.canmove);
			steps(s, 200);
			assertEquals(1, s.player.SCENE);
			assertFalse(s.drawHouse);
			assertNotNull(s.cat.first(HausGuy1.class));
			steps(s, 180);
			assertEquals("YOU!", s.overlay.text);
			s.frame();
			// The guy's end, the tie taken, the fade and the landing.
			steps(s, 1950);
			assertTrue(s.talkedToGuy1);
			assertEquals(0, s.player.SCENE);
			assertTrue(s.drawHouse);
			assertNull(s.cat.first(HausGuy1.class));
			assertTrue(s.haus1.broke);
			assertEquals(600, s.sun.z);
			// House 2's door barrier is gone.
			assertTrue(s.placeFree(228, 112, 252, 120));
			s.frame();
		});
	}

	@Test void theEndingAfterGuy3Closes() throws Exception {
		play(s -> {
			s.talkedToGuy1 = s.talkedToGuy2 = s.talkedToGuy3 = true;
			s.player.fadetype = 1;
			steps(s, 1);
			assertEquals(4, s.player.SCENE);
			steps(s, 1500);
			assertEquals("BOGUS!", s.overlay.text);
			s.frame();
			assertThrows(CloseException.class, () -> steps(s, 200));
		});
	}

	@Test void solidsBlockBoxesThatReachTheirLowEdgeOnly() throws Exception {
		play(s -> {
			new HausSolid(1000, 1000, null);
			assertFalse(s.placeFree(984, 984, 1000, 1000));
			assertTrue(s.placeFree(1016, 1016, 1032, 1032));
			HausSolid off = new HausSolid(2000, 2000, null);
			off.solid = false;
			assertTrue(s.placeFree(1990, 1990, 2010, 2010));
		});
	}
}
