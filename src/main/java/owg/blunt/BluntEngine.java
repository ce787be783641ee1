/*
 * Runs a windowed OpenGL application around one current BluntState. The constructor only builds
 * the observable properties, the animator and the hotkeys, and start() must then be called to
 * create the NEWT display, screen and GL window and show it. Once the GL context exists, init()
 * builds the initial state, installs it through the state property and starts the animator, after
 * which display() runs the state and swaps buffers by hand each frame. Property changes and window
 * events reach the window or the properties through animator.invokeOnAnimator. close() signals a
 * permitted close by throwing CloseException, which ErrorHandler answers by destroying the window.
 */
package owg.blunt;

import com.jogamp.common.util.IOUtil;
import com.jogamp.nativewindow.WindowClosingProtocol;
import com.jogamp.nativewindow.util.Dimension;
import com.jogamp.nativewindow.util.RectangleImmutable;
import com.jogamp.newt.Display;
import com.jogamp.newt.NewtFactory;
import com.jogamp.newt.Screen;
import com.jogamp.newt.event.InputEvent;
import com.jogamp.newt.event.KeyEvent;
import com.jogamp.newt.event.WindowAdapter;
import com.jogamp.newt.event.WindowEvent;
import com.jogamp.newt.opengl.GLWindow;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLProfile;

import java.io.File;
import java.lang.reflect.Constructor;

import jogamp.newt.WindowImpl;

import owg.blunt.input.Input;
import owg.blunt.input.Keystroke;
import owg.blunt.input.NewtInput;
import owg.blunt.util.SwapBuffers;
import owg.gl.util.UltimateAnimator;
import owg.gl.GLError;
import owg.gl.ResourceImpl;
import owg.util.applicationdirectory.ApplicationDirectoryFinder;
import owg.util.observables.DisposableImpl;
import owg.util.observables.NotificationListenerList;
import owg.util.observables.Property;
import owg.util.observables.PropertyListener;
import owg.util.observables.ReadOnlyProperty;

public class BluntEngine extends DisposableImpl
		implements PropertyListener<BluntState>, GLEventListener {
	public final Property<Dimension> surfaceSize;
	public final ReadOnlyProperty<Boolean> focused;
	public final Property<String> title;
	public final Property<Integer> fps;
	public final Property<BluntState> state;
	public final NotificationListenerList fullscreenListeners;

	public final File dir;
	public final String[] args;
	protected Display display;
	protected Screen screen;
	protected GLCapabilities caps;
	protected GLWindow window;
	public final UltimateAnimator animator;
	/**
	 * Holds the requested mode, written at once by setFullscreen; the window only catches up later
	 * on the animator, so isFullscreen reports the request rather than the window.
	 */
	protected boolean fullscreen;
	public final Input in;
	protected final Class<? extends BluntState> initialStateClass;

	protected boolean focus;

	public BluntEngine(Class<? extends BluntState> stateClass, Dimension size,
			String initialTitle, int targetFPS, String... args) {
		this.fullscreen = false;
		this.focus = false;
		this.args = args;
		// Runs before the error handler and every property exist, so an override that reads those
		// fields sees null.
		preInit();

		ErrorHandler err = createErrorHandler();
		// Installed as the JVM-wide default, so uncaught exceptions on any thread are printed by
		// it, not only those on the animator.
		Thread.setDefaultUncaughtExceptionHandler(err);

		this.initialStateClass = stateClass;
		dir = ApplicationDirectoryFinder.findApplicationDirectory(stateClass);
		surfaceSize = new Property<>(this, size);
		focused = new Property<>(this, false);
		title = new Property<>(this, initialTitle);
		fps = new Property<>(this, targetFPS);
		// The engine is itself this property's listener, so every set() goes through valueChanged,
		// which uninstalls the old state and installs the new one.
		state = new Property<BluntState>(this, null, this);
		fullscreenListeners = new NotificationListenerList(this);
		animator = new UltimateAnimator(fps.get(), false);
		animator.setUncaughtExceptionHandler(err);
		// A later fps change retargets the animator and sizes its measurement window to the new
		// value n.
		fps.listeners().add(this, (p, o, n) -> {
			animator.setTargetFPS(n);
			animator.setUpdateFPSFrames(n, null);
		});
		in = new NewtInput();
		in.setHotkey(new Keystroke(InputEvent.CTRL_MASK, KeyEvent.VK_ENTER),
				() -> {
					System.out.println("Animator restart");
					animator.start();
				});
		// Alt+Enter and F4 both toggle from the requested flag, so two quick presses cancel out
		// even before the window has changed.
		in.setHotkey(new Keystroke(InputEvent.ALT_MASK, KeyEvent.VK_ENTER),
				() -> this.setFullscreen(!this.isFullscreen()));
		in.setHotkey(new Keystroke(0, KeyEvent.VK_F4),
				() -> this.setFullscreen(!this.isFullscreen()));
		// Feeds a destroy notification to the underlying window on the animator, so the hotkey
		// takes the same path as the window's close button: windowDestroyNotify, then close().
		in.setHotkey(new Keystroke(InputEvent.ALT_MASK, KeyEvent.VK_F4),
				() -> animator.invokeOnAnimator(() -> {
					((WindowImpl) window.getDelegatedWindow())
							.windowDestroyNotify(false);
				}));
	}

	public BluntEngine setWindowIcons(Class<?> relativeTo, String... icons) {
		// display is assigned only in start(), so non-null means the window may already exist;
		// icons must be registered with NewtFactory before it is created.
		if (display != null) {
			throw new IllegalStateException(
					"This method must be called before start()");
		}
		if (icons.length > 0) {
			// Icon names are resolved with the initial state class's class loader, relative to
			// relativeTo; an empty list leaves the factory's icons unchanged.
			NewtFactory.setWindowIcons(new IOUtil.ClassResources(icons,
					initialStateClass.getClassLoader(), relativeTo));
		}
		return this;
	}

	public Display getDisplay() {
		return display;
	}

	public Screen getScreen() {
		return screen;
	}

	public GLCapabilities getCaps() {
		return caps;
	}

	public GLWindow getWindow() {
		return window;
	}

	protected void preInit() {
	}

	protected GLCapabilities createGLCapabilities() {
		// Asks for a GL3 profile with 24-bit depth, 8-bit stencil and 8 bits per colour channel;
		// subclasses override this to request other formats.
		GLProfile profile = GLProfile.get("GL3");
		GLCapabilities caps = new GLCapabilities(profile);
		caps.setDepthBits(24);
		caps.setStencilBits(8);
		caps.setRedBits(8);
		caps.setGreenBits(8);
		caps.setBlueBits(8);
		return caps;
	}

	public void start() {
		// Display, screen 0 and window are created in that order because each is built from the
		// previous one.
		display = NewtFactory.createDisplay(null);
		screen = NewtFactory.createScreen(display, 0);
		caps = createGLCapabilities();
		window = GLWindow.create(screen, caps);
		animator.add(window);

		((NewtInput) this.in).setWindow(window);
		((Property<Boolean>) this.focused).set(window.hasFocus());

		// The initial size is applied directly; later surfaceSize changes are forwarded by the
		// listener below on the animator.
		window.setSurfaceSize(surfaceSize.get().getWidth(),
				surfaceSize.get().getHeight());
		PropertyListener<Dimension> surfaceSizeListener = (property, oldVal,
				size) -> animator.invokeOnAnimator(() -> window
						.setSurfaceSize(size.getWidth(), size.getHeight()));
		surfaceSize.listeners().add(this, surfaceSizeListener);

		window.addWindowListener(new WindowAdapter() {
			@Override
			public void windowDestroyNotify(WindowEvent e) {
				animator.invokeOnAnimator(() -> BluntEngine.this.close());
			}

			@Override
			public void windowResized(WindowEvent e) {
				// A user resize writes the window's real surface size back into surfaceSize, so
				// the property tracks the actual window.
				animator.invokeOnAnimator(
						() -> surfaceSize.set(
								new Dimension(window.getSurfaceWidth(),
										window.getSurfaceHeight()),
								surfaceSizeListener));
			}

			@Override
			public void windowGainedFocus(WindowEvent e) {
				// Both focus events re-read hasFocus instead of assuming the direction of the
				// event.
				animator.invokeOnAnimator(() -> ((Property<Boolean>) focused)
						.set(window.hasFocus()));
			}

			@Override
			public void windowLostFocus(WindowEvent e) {
				animator.invokeOnAnimator(() -> ((Property<Boolean>) focused)
						.set(window.hasFocus()));
			}

		});
		// Closing does not destroy the window; windowDestroyNotify asks close(), and the window is
		// destroyed only when ErrorHandler receives CloseException.
		window.setDefaultCloseOperation(
				WindowClosingProtocol.WindowClosingMode.DO_NOTHING_ON_CLOSE);
		// Buffers are swapped only in display(), after a frame has been drawn, so a skipped frame
		// shows nothing new.
		window.setAutoSwapBufferMode(false);
		window.addGLEventListener(this);

		// Set up auto dispose for GL resources
		ResourceImpl.finalizer = d -> window.invoke(false, (drawable) -> {
			// Runs inside window.invoke so the GL calls happen with the context current; resources
			// already disposed by hand are skipped.
			if (!d.isDisposed()) {
				System.out.println("Auto-dispose: " + d.getClass().getName()
						+ ": " + d.toString());
				d.dispose();
			}
			return true;
		});

		window.setTitle(title.get());
		// Title changes follow the same pattern as size: the window is updated on the animator.
		title.listeners().add(this, (p, o, n) -> animator
				.invokeOnAnimator(() -> window.setTitle(n)));
		window.setVisible(true, true);
	}

	protected ErrorHandler createErrorHandler() {
		return new ErrorHandler(this);
	}

	@Override
	public void valueChanged(ReadOnlyProperty<? extends BluntState> property,
			BluntState oldValue, BluntState newValue) {
		// The old state is uninstalled before the new one is installed, so two states are never
		// installed at once.
		if (oldValue != null) {
			oldValue.uninstall();
		}
		if (newValue != null) {
			newValue.install();
			if (oldValue != null) {
				// Not called for the initial state
				newValue.run();
			}
		}
	}

	/**
	 * Example: two quick toggles from windowed set the flag to true and then false; both queued
	 * tasks then find the window already matching false, so nothing changes and no listener fires.
	 */
	public void setFullscreen(boolean b) {
		this.fullscreen = b;
		this.animator.invokeOnAnimator(() -> {
			if (window.isFullscreen() != fullscreen) {
				this.window.setFullscreen(b);
				// Listeners fire only when the window's mode actually changed.
				this.fullscreenListeners.fireNotifications();
			}
		});
	}

	public boolean isFullscreen() {
		return this.fullscreen;
	}

	/**
	 * getConstructor matches exact parameter types, so only a constructor taking this engine's
	 * runtime class is found; one declared with a superclass type is missed and the no-arg
	 * constructor is tried instead.
	 */
	protected BluntState createInitialState() {
		try {
			try {
				// Try with BluntEngine parent
				Constructor<? extends BluntState> constructor = initialStateClass
						.getConstructor(this.getClass());
				return constructor.newInstance(this);
			} catch (NoSuchMethodException e) {
				// Try empty
				return initialStateClass.newInstance();
			}
		} catch (Exception err) {
			// Any failure, including a missing no-arg constructor or an exception thrown inside
			// either constructor, is wrapped with both signatures named.
			throw new RuntimeException(
					"Failed to invoke constructor "
							+ initialStateClass.getSimpleName() + "("
							+ this.getClass().getSimpleName() + ") or "
							+ initialStateClass.getSimpleName() + "()",
					err);
		}
	}

	public void close() throws CloseException {
		// Throws only while the engine is not disposed and there is either no state or the state
		// agrees; otherwise it returns normally and the window stays open.
		if (!isDisposed() && (this.state.get() == null
				|| this.state.get().canClose())) {
			throw new CloseException();
		}
	}

	@Override
	public void init(GLAutoDrawable drawable) {
		GLError.check();
		// Center the window once the size is reasonably precise
		animator.invokeOnAnimator(() -> {
			RectangleImmutable vp = screen.getMainMonitor(window.getBounds())
					.getViewportInWindowUnits();
			// Example: a viewport at x 0 and 1920 wide with an 800-wide window gives x = 0 + (1920
			// - 800) / 2 = 560; y is centred the same way.
			window.setPosition(vp.getX() + (vp.getWidth() - window.getWidth())
					/ 2,
					vp.getY() + (vp.getHeight() - window.getHeight()) / 2);
		});
		// init is expected once per engine; a state that already exists means the game has
		// started.
		if (this.state.get() != null) {
			throw new RuntimeException("Game is already started");
		}
		BluntState st = createInitialState();
		// Make sure nothing changed during createInitialState()
		if (this.state.get() == null) {
			this.state.set(st);
		}
		// The animator starts only after a state is set, since display() calls state.get().run()
		// without a null check; disposing the engine then stops it.
		animator.start();
		this.addDisposeTask(animator::stop);
		GLError.check();
	}

	@Override
	public void dispose(GLAutoDrawable drawable) {
		GLError.check();
		// Losing the drawable disposes the whole engine, which also disposes states registered
		// through their dispose listeners.
		this.dispose();
		GLError.check();
	}

	@Override
	public void display(GLAutoDrawable drawable) {
		// A zero-width or zero-height surface skips both run and swap, so the simulation pauses
		// too; when drawing resumes, BluntStateImpl catches up at most about five ticks.
		if (surfaceSize.get().getWidth() > 0
				&& surfaceSize.get().getHeight() > 0) {
			GLError.check();
			this.state.get().run();
			SwapBuffers.swapBuffers(drawable);
			GLError.check();
		}
	}

	@Override
	public void reshape(GLAutoDrawable drawable, int x, int y, int width,
			int height) {
	}

}
