/*
 * Collects NEWT key, mouse and window events into the next* buffers under nextStateLock. run()
 * holds stateLock and then nextStateLock, copies those buffers into the published Input fields,
 * and clears every flag except down. As a result, pressing, releasing and repeating each appear in
 * exactly one snapshot. setWindow must be called before events arrive, because the handlers read
 * window. While pointer lock is on, run reports the offset from the surface centre as relative
 * motion and warps the pointer back to the centre.
 */
package owg.blunt.input;

import com.jogamp.newt.event.KeyEvent;
import com.jogamp.newt.event.KeyListener;
import com.jogamp.newt.event.MouseEvent;
import com.jogamp.newt.event.MouseListener;
import com.jogamp.newt.event.WindowEvent;
import com.jogamp.newt.event.WindowListener;
import com.jogamp.newt.event.WindowUpdateEvent;
import com.jogamp.newt.opengl.GLWindow;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * Provides keyboard and mouse event data from a NEWT window.
 */
public class NewtInput extends Input implements KeyListener, MouseListener, WindowListener {
	// Pairs of (modifier mask, key code of the corresponding modifier key)
	protected final int[] mod2key = {2, 17, 1, 15, 4, 155, 8, 18};
	protected GLWindow window;
	/**
	 * Guards every next* field and pointerLock. run always takes stateLock before this lock.
	 */
	protected final Object nextStateLock = new Object();
	protected final byte[] nextKeyState = new byte[KEY_LIMIT];
	protected final byte[] nextMouseState = new byte[32];
	protected int nextMouseX = 0, nextMouseY = 0;
	protected final float[] nextMouseRotation = new float[3];
	protected boolean nextMouseInWindow = false;
	protected boolean pointerLock = false;
	/**
	 * Looked up outside nextStateLock, from the key callback.
	 */
	protected Hashtable<Keystroke, Runnable> hotkeys = new Hashtable<>();


	public void setWindow(GLWindow window) {
		// Only one window may be attached.
		assert this.window == null;
		this.window = window;
		window.addKeyListener(this);
		window.addMouseListener(this);
		window.addWindowListener(this);
	}

	@Override
	public void keyPressed(KeyEvent e) {
		short key = e.getKeyCode();
		// The hotkey is matched on the event's full modifier mask before the range check, so codes
		// outside 0..255 can still fire hotkeys.
		Runnable action = hotkeys.get(new Keystroke(e.getModifiers(), key));
		if(action != null) action.run();
		if(key < 0 || key >= KEY_LIMIT) return;
		synchronized(nextStateLock) {
			updateModifiers(e.getModifiers());
			press(key);
		}
	}

	/**
	 * The first press sets down|pressing, turning 0 into 3. Further presses while the key is down
	 * only add repeating, turning 3 into 11.
	 */
	protected void press(int key) {
		if((nextKeyState[key] & MASK_DOWN) == 0)
			nextKeyState[key] |= MASK_DOWN | MASK_PRESSING;
		else
			nextKeyState[key] |= MASK_REPEATING;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// Auto-repeat releases are ignored so a held key stays down. The repeated press events
		// then mark it repeating.
		if(e.isAutoRepeat()) return;
		short key = e.getKeyCode();
		if(key < 0 || key >= KEY_LIMIT) return;
		synchronized(nextStateLock) {
			updateModifiers(e.getModifiers());
			release(key);
		}
	}

	/**
	 * Only a key that is down is changed: 3 becomes 6 (pressing|releasing). A second release of a
	 * key that is already up does nothing.
	 */
	protected void release(int key) {
		if((nextKeyState[key] & MASK_DOWN) != 0) {
			nextKeyState[key] &= ~MASK_DOWN;
			nextKeyState[key] |= MASK_RELEASING;
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		short btn = e.getButton();
		synchronized(nextStateLock) {
			updateModifiers(e.getModifiers());
			// A press on a button that is already down is ignored, so mouse slots never gain the
			// repeating flag.
			if((nextMouseState[btn-1] & MASK_DOWN) == 0) nextMouseState[btn-1] |= MASK_DOWN | MASK_PRESSING;
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		short btn = e.getButton();
		synchronized(nextStateLock) {
			if((nextMouseState[btn-1] & MASK_DOWN) != 0) {
				updateModifiers(e.getModifiers());
				nextMouseState[btn-1] &= ~MASK_DOWN;
				nextMouseState[btn-1] |= MASK_RELEASING;
			}
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		mouseMoved(e);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		synchronized(nextStateLock) {
			nextMouseX = e.getX();
			// Flips Y so that 0 is the bottom row. With a height of 600, an event y of 0 becomes
			// 599.
			nextMouseY = window.getHeight()-1-e.getY();
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		synchronized(nextStateLock) {
			nextMouseInWindow = true;
			// While locked, entering or leaving the window re-evaluates confinement instead of
			// recording the position.
			if(pointerLock)
				applyPointerLock();
			else
				mouseMoved(e);
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		synchronized(nextStateLock) {
			nextMouseInWindow = false;
			if(pointerLock)
				applyPointerLock();
			else
				mouseMoved(e);
		}
	}

	@Override
	public void mouseWheelMoved(MouseEvent e) {
		synchronized(nextStateLock) {
			updateModifiers(e.getModifiers());
			float[] rotation = e.getRotation();
			// Wheel rotation accumulates over events until run moves it out and zeroes it.
			for(int i = 0; i < 3; i++) nextMouseRotation[i] += rotation[i];
		}
	}

	/**
	 * Walks mod2key in pairs. The key slot of each modifier is pressed when its bit is set in the
	 * event and released when it is clear, so modifier keys follow the event flags even if their
	 * own key events are missed.
	 */
	protected void updateModifiers(int modifiers) {
		for(int m = 0; m < mod2key.length; m += 2) {
			int k = mod2key[m+1];
			if((modifiers&mod2key[m]) != 0)
				press(k);
			else
				release(k);
		}
	}

	public void run() {
		boolean warp = false;
		int warpX = 0, warpY = 0;
		synchronized(stateLock) {
			synchronized(nextStateLock) {
				// After the copy the buffer is zeroed, so each snapshot holds only the rotation
				// since the previous run.
				System.arraycopy(nextMouseRotation, 0, mouseRotation, 0, 3);
				Arrays.fill(nextMouseRotation, 0f);
				mouseInWindow = nextMouseInWindow;
				mouseX = nextMouseX;
				mouseY = nextMouseY;
				for(int i = 0; i < KEY_LIMIT; i++) {
					keyState[i] = nextKeyState[i];
					// Keeping only the down bit means a held key stays down in the next snapshot
					// while its one-shot flags are dropped.
					nextKeyState[i] &= MASK_DOWN;
				}
				for(int i = 0; i < 32; i++) {
					mouseState[i] = nextMouseState[i];
					nextMouseState[i] &= MASK_DOWN;
				}
				// Example on an 800x600 surface with the mouse at (410,290): relative motion is
				// (10,-10) and the next position is reset to (400,300). The warp target is y =
				// 600-1-300 = 299, which undoes the flip done in mouseMoved.
				if(pointerLock && window.hasFocus() && mouseInWindow) {
					int ww = window.getSurfaceWidth(), wh = window.getSurfaceHeight();
					relativeMouseX = mouseX-ww/2;
					relativeMouseY = mouseY-wh/2;
					nextMouseX = ww/2;
					nextMouseY = wh/2;
					warpX = nextMouseX;
					warpY = wh-1-nextMouseY;
					warp = mouseInWindow && window.hasFocus();
				}
				else {
					relativeMouseX = 0;
					relativeMouseY = 0;
				}
			}
		}
		// The warp is issued after both locks have been released.
		if(warp) window.warpPointer(warpX, warpY);
	}

	@Override
	public Runnable setHotkey(Keystroke keystroke, Runnable action) {
		// Returns the action previously bound to this keystroke, or null.
		return hotkeys.put(keystroke, action);
	}

	@Override
	public Runnable removeHotkey(Keystroke keystroke) {
		return hotkeys.remove(keystroke);
	}

	@Override
	public void setPointerLock(boolean pointerLock) {
		synchronized(nextStateLock) {
			// Only an actual change re-applies confinement.
			if(pointerLock != this.pointerLock) {
				this.pointerLock = pointerLock;
				applyPointerLock();
			}
		}
	}

	@Override
	public boolean getPointerLock() {
		synchronized(nextStateLock) {
			return pointerLock;
		}
	}

	protected void applyPointerLock() {
		synchronized(nextStateLock) {
			// The pointer is confined only when lock is requested, the window has focus and the
			// pointer is inside the window.
			window.confinePointer(pointerLock && window.hasFocus() && nextMouseInWindow);
		}
	}

	@Override
	public void windowLostFocus(WindowEvent e) {
		synchronized(nextStateLock) {
			// Releases every key on focus loss, so keys held at that moment read releasing in the
			// next snapshot instead of staying down.
			for(int i = 0; i < KEY_LIMIT; i++) release(i);
			applyPointerLock();
		}
	}

	@Override
	public void windowResized(WindowEvent e) {
		applyPointerLock();
	}

	@Override
	public void windowGainedFocus(WindowEvent e) {
		applyPointerLock();
	}

	@Override
	public void windowMoved(WindowEvent e) {
	}

	@Override
	public void windowDestroyNotify(WindowEvent e) {
	}

	@Override
	public void windowDestroyed(WindowEvent e) {
	}

	@Override
	public void windowRepaint(WindowUpdateEvent e) {
	}

}
