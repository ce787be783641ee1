package owg.blunt.util;

import com.jogamp.opengl.GL2ES3;
import com.jogamp.opengl.GLAutoDrawable;

public class SwapBuffers {
  /** Swaps buffers on the drawable and unbinds the pixel pack buffer.
    * A runtime exception during the swap is retried up to two times. */
  public static void swapBuffers(GLAutoDrawable drawable) {
    int attempt = 1;
    // There are three attempts in all; only the last failure propagates. When it does, the buffer
    // unbind below is skipped.
    for(int i = 2; i >= 0; i--) {
      try {
        drawable.swapBuffers();
        break;
      }
      catch(RuntimeException e) {
        if(i == 0)
          throw e;
        System.err.println("Warning: Caught "+e+" during swapBuffers() on attempt "+attempt);
        attempt++;
      }
    }
    drawable.getGL().glBindBuffer(GL2ES3.GL_PIXEL_PACK_BUFFER, 0);
  }
}
