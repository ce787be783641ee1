/*
 * Describes where the Competent Audio native libraries are found for each operating system and
 * processor architecture, and performs the one-time load. A static block fills the shared supports
 * table, which every CALoader passes to NativeLibraryLoader. initialize then extracts and loads
 * the matching libraries, initializes the CompetentAudio singleton and registers a shutdown hook,
 * all while holding CompetentAudio.initLock.
 */
package owg.competent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import owg.util.nativelibraryloader.NativeLibraryLoader;

/**
 * Loads the native libraries for Windows, Linux and macOS
 * on the x86, amd64, arm and aarch64 architectures.
 */
public class CALoader extends NativeLibraryLoader {
	/** Supported platforms and their native libraries */
  protected static final PlatformSupport[] supports;
	static {
    // Maps each architecture label used in folder names to the set of os.arch strings it accepts;
    // a HashMap gives no fixed order, so supports only guarantees the linux, win, macos order
    // within each architecture.
    HashMap<String, HashSet<String>> archs= new HashMap<>();
    archs.put("x86", X86);
    archs.put("amd64", AMD64);
    archs.put("arm", ARM);
    archs.put("aarch64", AARCH64);
    // Suffix appended to every folder name, e.g. linux_amd64_4.
    String version= "_4";

    // Three entries per architecture, one per OS: with four architectures the table holds 12
    // entries, which the assert after the loop checks.
    supports= new PlatformSupport[3*archs.size()];
    int i= 0;
    for (Map.Entry<String, HashSet<String>> e : archs.entrySet()) {
      final String archName= e.getKey();
      final HashSet<String> supportArch= e.getValue();
      supports[i++]= new PlatformSupport(new PlatformMatcher() {
        public boolean match(String osName, String osArch) {
          // Matches only when the OS is Linux and the reported os.arch is in this architecture's
          // set; the Windows and macOS matchers below follow the same pattern.
          if (isLinux(osName) && supportArch.contains(osArch)) {
            return true;
          } else {
            return false;
          }
        }
      }, "linux_"+archName+version,
        "libsoundio-ca.so.2",
        "libcompetent_audio.so",
        "libjcompetent_audio.so");
      supports[i++]= new PlatformSupport(new PlatformMatcher() {
        public boolean match(String osName, String osArch) {
          if (isWindows(osName) && supportArch.contains(osArch)) {
            return true;
          } else {
            return false;
          }
        }
      }, "win_"+archName+version,
        "libsoundio-ca.dll",
        "competent_audio.dll",
        "jcompetent_audio.dll");
      supports[i++]= new PlatformSupport(new PlatformMatcher() {
        public boolean match(String osName, String osArch) {
          if (isMacOs(osName) && supportArch.contains(osArch)) {
            return true;
          } else {
            return false;
          }
        }
      }, "macos_"+archName+version,
        "libsoundio-ca.dylib",
        "libcompetent_audio.dylib",
        "libjcompetent_audio.dylib");
    }
    assert i == supports.length;
	}

	/**
	 * Create a NativeLibraryLoader for Competent Audio.
	 * @param libraryDir The directory to which to extract the native library
	 */
	public CALoader(File libraryDir) {
		super(CALoader.class, libraryDir, true, supports);
	}
  
	/**
	 * Holds both the class monitor and initLock, so it cannot interleave with
	 * CompetentAudio.initialize, uninitialize or the setters that reject changes once initialized.
	 */
	public static synchronized void initialize() throws CAException {
    synchronized (CompetentAudio.initLock) {
      // Repeat calls return here without extracting again or adding a second shutdown hook.
      if (CompetentAudio.initialized) return;
      
      try {
        // Libraries are extracted into a jcompetent_audio subfolder of the JVM temporary
        // directory.
        String tmpDir= System.getProperty("java.io.tmpdir");
        if (tmpDir == null) throw new IOException("Could not locate temporary directory: java.io.tmpdir is null");
        File dir= new File(tmpDir, "jcompetent_audio");
        CALoader loader= new CALoader(dir);
        loader.extract();
        loader.load();
      } catch (IOException err) {
        // An I/O failure while extracting or loading is reported as a missing shared object, and a
        // link failure as missing symbols; in both cases CA stays uninitialized.
        throw new CAException(CAErrorCode.ERROR_MISSING_SHARED_OBJECT, null, err);
      } catch (UnsatisfiedLinkError err) {
        throw new CAException(CAErrorCode.ERROR_MISSING_SYMBOLS, null, err);
      }
  
      // Runs only after the libraries have loaded, since it calls into native code; if it throws,
      // no shutdown hook is registered.
      CompetentAudio.CA.initialize();
      
      // Uninitializes CA at JVM exit, which also notifies the uninitialize listeners.
      Runtime.getRuntime().addShutdownHook(new Thread() {
        @Override
        public void run() {
          CompetentAudio.CA.uninitialize();
        }
      });
    }
	}
}
