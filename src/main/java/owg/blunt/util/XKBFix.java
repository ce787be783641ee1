package owg.blunt.util;

import com.jogamp.common.util.locks.RecursiveLock;
import com.jogamp.newt.Display;
import com.jogamp.newt.opengl.GLWindow;

import java.io.File;
import java.nio.file.Files;

import jogamp.newt.driver.x11.DisplayDriver;
import jogamp.newt.driver.x11.WindowDriver;

import owg.util.nativelibraryloader.NativeLibraryLoader;
import owg.util.xkb.XkbDetectableAutoRepeat;

public class XKBFix {
  /**
   * The library is chosen by OS and architecture: 32-bit x86 Linux here, amd64 Linux below.
   */
  protected static final NativeLibraryLoader.PlatformSupport LINUX = new NativeLibraryLoader.PlatformSupport(
      (osName, osArch) -> NativeLibraryLoader.isLinux(osName) && NativeLibraryLoader.X86.contains(osArch),
      null,
      "libXkbDetectableAutoRepeat-linux.so");
  
  protected static final NativeLibraryLoader.PlatformSupport LINUX64 = new NativeLibraryLoader.PlatformSupport(
      (osName, osArch) -> NativeLibraryLoader.isLinux(osName) && NativeLibraryLoader.AMD64.contains(osArch),
      null,
      "libXkbDetectableAutoRepeat-linux64.so");
  
  /** Enables xkb detectable autorepeat for the given display, so that held keys don't produce
    * release/press pairs in the window. Only applies to X11 windows; failures are reported to stderr. */
  public static void apply(Display display, GLWindow window) {
    // Only NEWT X11 windows qualify. Others return without extracting or loading anything.
    if(!(window.getUpstreamWidget() instanceof WindowDriver))
      return;
    // This waits for the EDT run, so the setting is in place before apply returns.
    window.runOnEDTIfAvail(true, new Runnable() {
      @Override
      public void run() {
        // Extract and load the native library on the EDT
        String tmpDir = System.getProperty("java.io.tmpdir");
        
        // The window's recursive lock is held across extraction, loading and the native call. It
        // is always released in finally, even when loading throws.
        RecursiveLock lock = ((WindowDriver)window.getUpstreamWidget()).getLock();
        lock.lock();
        try {
          // Extraction goes to a newly created, owner-only subdirectory of the system temp
          // directory. An unsupported platform throws here and is reported below.
          File temp = Files.createTempDirectory(new File(tmpDir).toPath(), "XkbDetectableAutoRepeat").toFile();
          NativeLibraryLoader nut = new NativeLibraryLoader(XkbDetectableAutoRepeat.class,
              temp, false, LINUX, LINUX64);
          nut.extract();
          nut.load();
          System.out.println("Applying xkb detectable autorepeat (displayHandle="+
              display.getHandle()+")");
          // The library is loaded for any display, but the native call is made only for an X11
          // DisplayDriver.
          if(display instanceof DisplayDriver)
            XkbDetectableAutoRepeat.XkbSetDetectableAutoRepeat(display.getHandle(), true);
        }
        catch(Exception | LinkageError err) {
          // Exceptions and link errors thrown while extracting or loading are reported here; other
          // Errors propagate out of the EDT task.
          System.err.println("Warning: Failed to apply xkb detectable autorepeat: ");
          err.printStackTrace();
        }
        finally {
          lock.unlock();
        }
      }
    });
  }
}
