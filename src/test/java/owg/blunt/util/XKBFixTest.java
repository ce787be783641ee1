/*
 * Opens a visible 64x64 GL3 NEWT window and applies XKBFix to its display while standard output
 * and error are captured. The captured text must start with the applying message and must not
 * contain "Failed". The test then calls XkbSetDetectableAutoRepeat itself on the display handle,
 * on the window's event thread, and expects true. On architectures other than x86 or amd64 the
 * test is skipped.
 */
package owg.blunt.util;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import com.jogamp.newt.Display;
import com.jogamp.newt.opengl.GLWindow;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLProfile;

import owg.util.nativelibraryloader.NativeLibraryLoader;
import owg.util.xkb.XkbDetectableAutoRepeat;

/** XKBFix on an X11 NEWT window (run under Xvfb). */
public class XKBFixTest {
	@Test
	public void appliesDetectableAutoRepeat() {
		// XKBFix has its library for x86 and amd64 Linux only.
		assumeTrue(NativeLibraryLoader.X86.contains(NativeLibraryLoader.OS_ARCH) || NativeLibraryLoader.AMD64.contains(NativeLibraryLoader.OS_ARCH));
		GLWindow window = GLWindow.create(new GLCapabilities(GLProfile.get(GLProfile.GL3)));
		window.setSize(64, 64);
		window.setVisible(true);
		Display display = window.getScreen().getDisplay();
		// The previous streams are kept so the finally block can restore them even if apply
		// throws; otherwise later output would go into the buffer.
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		try {
			// Autoflushing streams make every printed line reach the buffer before it is read
			// below.
			System.setOut(new PrintStream(log, true));
			System.setErr(new PrintStream(log, true));
			XKBFix.apply(display, window);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		assertTrue(log.toString().startsWith("Applying xkb detectable autorepeat"), log.toString());
		assertFalse(log.toString().contains("Failed"), log.toString());
		// The library is loaded now; the server reports that it supports the setting.
		boolean[] supported = new boolean[1];
		// The one-element array carries the result out of the lambda, and passing true makes
		// runOnEDTIfAvail wait until it has run.
		window.runOnEDTIfAvail(true, () -> supported[0] = XkbDetectableAutoRepeat.XkbSetDetectableAutoRepeat(display.getHandle(), true));
		assertTrue(supported[0]);
		window.destroy();
	}
}
