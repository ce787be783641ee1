package owg.blunt.test;

import static java.awt.event.KeyEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

/**
 * The engine's test program run from data/ as the README's command does (under Xvfb), driven
 * through the X server: Right moves the square, F4 and Alt+Enter toggle fullscreen, Alt+F4 quits.
 */
public class TestStateTest {
	static Robot robot;

	static void await(BooleanSupplier condition) throws InterruptedException {
		for(int i = 0; i < 400 && !condition.getAsBoolean(); i++) Thread.sleep(25);
		assertTrue(condition.getAsBoolean());
	}

	/** The top left green pixel on the screen, or null. */
	static Point square() {
		BufferedImage screen = robot.createScreenCapture(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()));
		for(int y = 0; y < screen.getHeight(); y++)
			for(int x = 0; x < screen.getWidth(); x++)
				if(screen.getRGB(x, y) == 0xff00ff00) return new Point(x, y);
		return null;
	}

	/** Whether the test's grey fills the screen's corner. */
	static boolean fullscreen() {
		return robot.getPixelColor(0, 0).getRGB() == 0xffbfbfbf;
	}

	/** Presses and releases keys, modifier first. */
	static void keys(int... keys) {
		for(int k : keys) robot.keyPress(k);
		for(int i = keys.length - 1; i >= 0; i--) robot.keyRelease(keys[i]);
	}

	@Test
	public void squareMovesAndTheHotkeysWork() throws Exception {
		robot = new Robot();
		List<String> command = List.of(System.getProperty("java.home") + "/bin/java",
			"--add-exports", "java.desktop/sun.awt=ALL-UNNAMED", "--add-exports", "java.desktop/sun.java2d=ALL-UNNAMED",
			"-Djava.library.path=" + new File("target/natives").getAbsolutePath(), "-Djogamp.gluegen.UseTempJarCache=false",
			"-cp", System.getProperty("java.class.path"), TestState.class.getName());
		Process p = new ProcessBuilder(command).directory(new File("data")).redirectErrorStream(true).start();
		try {
			await(() -> square() != null);
			Thread.sleep(300);
			Point start = square();
			// Without a window manager the keyboard goes to the window under the pointer.
			robot.mouseMove(start.x, start.y);
			robot.keyPress(VK_RIGHT);
			// 8 pixels a step at 30 steps a second.
			await(() -> square().x >= start.x + 64);
			robot.keyRelease(VK_RIGHT);
			Thread.sleep(200);
			Point stop = square();
			Thread.sleep(200);
			assertEquals(stop, square());
			assertEquals(start.y, stop.y);

			assertFalse(fullscreen());
			keys(VK_F4);
			await(() -> fullscreen());
			keys(VK_ALT, VK_ENTER);
			await(() -> !fullscreen() && square() != null);
			robot.mouseMove(square().x, square().y);

			keys(VK_ALT, VK_F4);
			assertTrue(p.waitFor(10, TimeUnit.SECONDS));
			assertTrue(new String(p.getInputStream().readAllBytes()).contains("Game closing"));
		} finally {
			p.destroy();
		}
	}
}
