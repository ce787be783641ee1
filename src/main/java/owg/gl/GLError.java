/*
 * Reads one error flag from the GL context current on this thread and throws GLException with its
 * decimal and hex code if set.
 */
package owg.gl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.GLException;

public class GLError {

	public static void check() {
		final GL gl = GLContext.getCurrentGL();
		final int err = gl.glGetError();
		if(err != GL.GL_NO_ERROR) {
			throw new GLException("Unchecked error "+err+" 0x"+Integer.toHexString(err)+" in GL: "+gl+" ("+gl.getClass()+")");
		}
	}
	
}
