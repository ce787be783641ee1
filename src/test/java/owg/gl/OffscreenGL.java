package owg.gl;

import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLProfile;

/** An offscreen GL 3 core drawable whose context is current on the thread that made it (run under Xvfb). */
public class OffscreenGL {
	public static GLAutoDrawable open() {
		GLProfile profile = GLProfile.get(GLProfile.GL3);
		GLAutoDrawable drawable = GLDrawableFactory.getFactory(profile).createOffscreenAutoDrawable(null, new GLCapabilities(profile), null, 8, 8);
		drawable.display();
		drawable.getContext().makeCurrent();
		return drawable;
	}

	public static void close(GLAutoDrawable drawable) {
		drawable.getContext().release();
		drawable.destroy();
	}
}
