/*
 * Keeps a per-cycle snapshot of keyboard and mouse state behind stateLock, so any thread can query
 * it while a subclass refreshes it in run(). Each key or button slot is one byte of flag bits:
 * down, pressing, releasing and repeating. The key queries accept codes 0..255 and the button
 * queries accept 1..32, which map to slots 0..31. Any code outside those ranges reads false.
 * Pointer lock, hotkeys and the refresh itself are left to subclasses.
 */
package owg.blunt.input;

import owg.blunt.obj.PipelineStage;

/**
 * Caches input so that it may be accessed from any thread.
 */
public abstract class Input implements PipelineStage {
	public static final int KEY_LIMIT = 256;
	/**
	 * Each flag is a distinct bit (1, 2, 4, 8), so all four can coexist in one slot byte.
	 */
	protected static final byte
		MASK_DOWN = 1<<0,
		MASK_PRESSING = 1<<1,
		MASK_RELEASING = 1<<2,
		MASK_REPEATING = 1<<3;

	/**
	 * Guards keyState and mouseState. The flag queries below hold it for each read.
	 */
	protected final Object stateLock = new Object();

	protected final byte[] keyState = new byte[KEY_LIMIT];

	/**
	 * Button n is stored at index n-1.
	 */
	protected final byte[] mouseState = new byte[32];
	protected int mouseX = 0, mouseY = 0;
	protected float relativeMouseX = 0, relativeMouseY = 0;
	/**
	 * Index 0 is horizontal, 1 is vertical and 2 is the third axis, as read by the three rotation
	 * getters.
	 */
	protected float[] mouseRotation = new float[3];
	protected boolean mouseInWindow = false;

	protected Input() {
		// Only supposed to accessed by subclasses.
	}

	public boolean keyDown(int keyCode) {
		if(keyCode < 0 || keyCode >= KEY_LIMIT) return false;
		synchronized(stateLock) {
			return (keyState[keyCode] & MASK_DOWN) != 0;
		}
	}

	public boolean keyPressing(int keyCode) {
		if(keyCode < 0 || keyCode >= KEY_LIMIT) return false;
		synchronized(stateLock) {
			return (keyState[keyCode] & MASK_PRESSING) != 0;
		}
	}

	public boolean keyRepeating(int keyCode) {
		if(keyCode < 0 || keyCode >= KEY_LIMIT) return false;
		synchronized(stateLock) {
			return (keyState[keyCode] & MASK_REPEATING) != 0;
		}
	}

	public boolean keyReleasing(int keyCode) {
		if(keyCode < 0 || keyCode >= KEY_LIMIT) return false;
		synchronized(stateLock) {
			return (keyState[keyCode] & MASK_RELEASING) != 0;
		}
	}

	public boolean keyPressed(int keyCode) {
		if(keyCode < 0 || keyCode >= KEY_LIMIT) return false;
		synchronized(stateLock) {
			// True if either bit is set. A press and release landing in the same snapshot leave
			// pressing|releasing with down cleared, and that still reads true here, while keyDown
			// reads false.
			return (keyState[keyCode] & (MASK_PRESSING | MASK_DOWN)) != 0;
		}
	}

	public boolean keyPressingOrRepeating(int keyCode) {
		if(keyCode < 0 || keyCode >= KEY_LIMIT) return false;
		synchronized(stateLock) {
			return (keyState[keyCode] & (MASK_PRESSING | MASK_REPEATING)) != 0;
		}
	}

	public boolean mouseDown(int button) {
		if(button <= 0 || button > 32) return false;
		synchronized(stateLock) {
			// The bounds check above admits only 1..32, so button - 1 stays within 0..31.
			return (mouseState[button - 1] & MASK_DOWN) != 0;
		}
	}

	public boolean mousePressing(int button) {
		if(button <= 0 || button > 32) return false;
		synchronized(stateLock) {
			return (mouseState[button - 1] & MASK_PRESSING) != 0;
		}
	}

	public boolean mouseReleasing(int button) {
		if(button <= 0 || button > 32) return false;
		synchronized(stateLock) {
			return (mouseState[button - 1] & MASK_RELEASING) != 0;
		}
	}

	public boolean mousePressed(int button) {
		if(button <= 0 || button > 32) return false;
		synchronized(stateLock) {
			return (mouseState[button - 1] & (MASK_PRESSING | MASK_DOWN)) != 0;
		}
	}

	public int mouseX() {
		return mouseX;
	}

	public int mouseY() {
		return mouseY;
	}

	public float relativeMouseX() {
		return relativeMouseX;
	}

	public float relativeMouseY() {
		return relativeMouseY;
	}

	public boolean mouseInWindow() {
		return mouseInWindow;
	}

	public float mouseRotationH() {
		return mouseRotation[0];
	}

	public float mouseRotationV() {
		return mouseRotation[1];
	}

	public float mouseRotationZ() {
		return mouseRotation[2];
	}

	public abstract void setPointerLock(boolean pointerLock);

	public abstract boolean getPointerLock();

	public abstract void run();

	public abstract Runnable setHotkey(Keystroke keystroke, Runnable action);

	public abstract Runnable removeHotkey(Keystroke keystroke);

	@Override
	public String toString() {
		return "input";
	}
}
