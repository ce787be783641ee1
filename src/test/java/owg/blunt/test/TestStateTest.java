package owg.blunt.test;

import static java.awt.event.KeyEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import com.jogamp.newt.opengl.GLWindow;

/** The engine's test program in a window (run under Xvfb): the square moves with Right, F4 and Alt+Enter toggle fullscreen, Alt+F4 quits. */
public class TestStateTest {
	static Robot robot;

	static void await(BooleanSupplier condition) throws InterruptedException {
		for(int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(25);
		assertTrue(condition.getAsBoolean());
	}

	/** The x of the first green pixel on the window's middle row, or -1, as the screen shows it. */
	static int squareX(GLWindow window) {
		BufferedImage row = robot.createScreenCapture(new Rectangle(window.getX(), window.getY() + 240, 640, 1));
		for(int x = 0; x < 640; x++)
			if(row.getRGB(x, 0) == 0xff00ff00) return x;
		return -1;
	}

	/** Presses and releases keys on the real keyboard path, modifier first. */
	static void keys(int... keys) {
		for(int k : keys) robot.keyPress(k);
		for(int i = keys.length - 1; i >= 0; i--) robot.keyRelease(keys[i]);
	}

	@Test
	public void squareMovesAndTheHotkeysWork() throws Exception {
		robot = new Robot();
		TestState.main(new String[0]);
		TestEngine engine = TestEngine.TT;
		await(() -> TestState.TS != null && engine.getWindow().getTitle().equals("Test") && squareX(engine.getWindow()) == 320 - 32);

		GLWindow window = engine.getWindow();
		window.requestFocus(true);
		robot.keyPress(VK_RIGHT);
		// 8 pixels a step at 30 steps a second.
		await(() -> squareX(window) >= 320 - 32 + 64);
		robot.keyRelease(VK_RIGHT);
		Thread.sleep(100);
		int x = squareX(window);
		Thread.sleep(200);
		assertEquals(x, squareX(window));

		keys(VK_F4);
		await(() -> window.isFullscreen());
		keys(VK_ALT, VK_ENTER);
		await(() -> !window.isFullscreen());

		// Leaving fullscreen without a window manager drops the keyboard focus.
		window.requestFocus(true);
		keys(VK_ALT, VK_F4);
		await(() -> engine.isDisposed() && !window.isNativeValid());
		assertNull(TestState.TS);
	}
}
