package owg.util.nativelibraryloader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/** An {@link NativeLibraryLoader} is responsible for loading native libraries (.dlls, .sos, etc) in proper systems. */
public class NativeLibraryLoader {
	
	/** Describes what {@code os.name} values match a system. */
	public static interface PlatformMatcher {
		/**
		 * Compares the test values of {@code os.name} and {@code os.arch} to the values known by this system, returning whether this system
		 * matches the values.
		 * @param osName The {@code os.name} System property.
		 * @param osArch The {@code os.arch} System property.
		 * @return Whether the system matches the given system properties.
		 */
		public abstract boolean match(String osName, String osArch);
	}
	
	/** A description of a supported platform that this {@link NativeLibraryLoader} can handle. */
	public static class PlatformSupport {
		/** Describes how the values of {@code os.name} and {@code os.arch} match a system. */
		protected final PlatformMatcher system;
		/**
		 * The sub directory in which to place this platform's native libraries.
		 * The sub directory itself is nested inside the main native library directory
		 * (see {@link NativeLibraryLoader#libraryDir}). To place libraries directly in the
		 * main directory, use {@code null} to disable a sub directory.
		 */
		protected final String subDir;
		/** The file names of sub libraries to load. Order matters. */
		protected final String[] libraryFiles;
		
		/**
		 * Creates a new description for a supported platform.
		 * @param system See {@link #system}.
		 * @param subDir See {@link #subDir}.
		 * @param libraryFiles See {@link #libraryFiles}.
		 */
		public PlatformSupport(PlatformMatcher system, String subDir, String... libraryFiles) {
			// The array is stored without copying, and its order is the order used by extract and
			// load.
			this.system = system;
			this.subDir = subDir;
			this.libraryFiles = libraryFiles;
		}
	}
	
	/** An exception thrown when the OS in which the user tries to run a program is not supported. */
	public static class PlatformUnsupportedException extends RuntimeException {
		/** Creates a new exception with values from the {@code os.name} and {@code os.arch} system properties. */
		public PlatformUnsupportedException(String osName, String osArch) {
			// For example "System not supported: linux -amd64".
			super("System not supported: " + osName + " -" + osArch);
		}
	}
	
	/** The current value of the {@code os.name} System property. */
	public static final String OS_NAME;
	/** The current value of the {@code os.arch} System property. */
	public static final String OS_ARCH;
	
	/** All of the OS Arch values known by this class that apply to 32-bit x86 Intel systems. */
	public static final HashSet<String> X86;
	/** All of the OS Arch values known by this class that apply to 64-bit x86 Intel systems. */
	public static final HashSet<String> AMD64;
	/** All of the OS Arch values known by this class that apply to 32-bit ARM systems. */
	public static final HashSet<String> ARM;
	/** All of the OS Arch values known by this class that apply to 64-bit ARM systems. */
	public static final HashSet<String> AARCH64;
	
	static {
		// A fixed locale keeps lower-casing independent of the default locale, so the prefix tests
		// and arch sets still match under a Turkish locale.
		OS_NAME = System.getProperty("os.name").toLowerCase(Locale.ENGLISH);
		OS_ARCH = System.getProperty("os.arch").toLowerCase(Locale.ENGLISH);
		
		//@formatter:off
		X86     = new HashSet<>(Arrays.asList("x86",    "i386", "i486", "i586", "i686"));
		// Entries must be lower case, because they are compared against the lower-cased OS_ARCH.
		AMD64   = new HashSet<>(Arrays.asList("amd64",  "x86_64"));
		ARM     = new HashSet<>(Arrays.asList("arm",    "armeabi-v7a", "armeabi"));
		AARCH64 = new HashSet<>(Arrays.asList("aarch64","arm64-v8a"));
		//@formatter:on
	}
	
	/**
	 * Tests if the given {@code os.name} test value is Linux.
	 * @param osName The test value for {@code os.name}.
	 * @return Whether this is {@code linux*} like.
	 */
	public static boolean isLinux(String osName) {
		// Expects a lower-cased name such as OS_NAME; "Linux" with a capital letter does not
		// match.
		return osName.startsWith("linux");
	}
	
	/**
	 * Tests if the given {@code os.name} test value is Windows.
	 * @param osName The test value for {@code os.name}.
	 * @return Whether this is {@code win*} like.
	 */
	public static boolean isWindows(String osName) {
		// Prefix test: "windows 10" and "windows server 2019" both match.
		return osName.startsWith("win");
	}
	
	/**
	 * Tests if the given {@code os.name} test value is Mac/Apple.
	 * @param osName The test value for {@code os.name}.
	 * @return Whether this is {@code mac os*} like.
	 */
	public static boolean isMacOs(String osName) {
		// The space matters: "mac os x" matches, but "macos" does not.
		return osName.startsWith("mac os");
	}
	
	/** The class to use by this object to get access to the associated native library resources. */
	protected final Class<?> localClass;
	/** The directory in which to place the native libraries (should be given (relative path) for portable programs). */
	protected final File libraryDir;
	/** Whether to place native libraries for each system in their own sub directory of {@link #libraryDir}. */
	protected final boolean useSubDir;
	
	/** The platform for this {@link NativeLibraryLoader} that detected this system. */
	protected final PlatformSupport system;
	
	/**
	 * Creates a new native library loader with the given {@code localClass} (aka the source that should be used to acquire native library resources)
	 * and the given library directory.
	 * 
	 * <p>
	 * Each platform that this {@link NativeLibraryLoader} will use must be informed through the given instances of {@link PlatformSupport}.
	 * <p>
	 * If the new object is created on a system for which the {@link PlatformSupport}s did not indicate support &#151; either through the
	 * {@link PlatformMatcher}s or through a simple lack of a {@link PlatformSupport} object &#151;, a
	 * {@link PlatformUnsupportedException} will be thrown in the caller's thread.<br>
	 * The {@link #extract()} and {@link #load()} methods should only be ran if this constructor does not throw any exceptions.
	 * 
	 * <p>
	 * Note: This constructor assumes that data is organized in the resource folder in a sub directory that matches the platform's
	 * {@link PlatformSupport#subDir} (see {@link Class#getResource(String)}).
	 * <p>
	 * {@code localClass} may be {@code null}, but then {@link #extract()} cannot be used, and thus content for a call to {@link #load()} must
	 * already exist. Such a call will fail if the file does not exist (previous libraries to be loaded, however, will not be un-loaded).
	 * 
	 * @param localClass The class whose {@link Class#getResource(String)} method is used to get file resources.
	 * @param libraryDir The directory in which to place the libraries. This is useful for some libraries on Windows that are loaded from inside
	 * 	other libraries (otherwise, the child library would fail to load with a {@link UnsatisfiedLinkError}).
	 * @param useSubDir Whether to add a sub-directory for each platform.
	 * @param systems The (required) platforms this {@link NativeLibraryLoader} should check.
	 * @throws IllegalArgumentException
	 * @throws PlatformUnsupportedException If the detected system does not have a corresponding {@link PlatformSupport} in {@code systems}.
	 */
	public NativeLibraryLoader(Class<?> localClass, File libraryDir, boolean useSubDir, PlatformSupport... systems) throws IllegalArgumentException, PlatformUnsupportedException {
		this.localClass = localClass;
		this.useSubDir = useSubDir;
		
		// The first matching platform wins, so more specific matchers must come before general
		// ones. With no systems, the loop is skipped and the exception below is thrown.
		for(PlatformSupport system : systems) {
			// The matcher always receives the lower-cased property values.
			if(system.system.match(OS_NAME, OS_ARCH)) {
				this.system = system;
				
				// If useSubDir is false or subDir is null, the libraries go directly in
				// libraryDir. Otherwise "natives" with subDir "win64" gives "natives/win64".
				if(!useSubDir || system.subDir == null) this.libraryDir = libraryDir;
				else this.libraryDir = new File(libraryDir, system.subDir);
				
				// Returning here is the only path that assigns both final fields; falling out of
				// the loop throws.
				return;
			}
		}
		
		throw new PlatformUnsupportedException(OS_NAME, OS_ARCH);
	}
	
	/**
	 * Using this object's system resource context, writes proper resource into the filesystem.
	 * <p>
	 * Note: This will usually overwrite existing files.
	 * 
	 * @throws IOException If the library directory could not be created, or a resource was missing, empty or could not be written.
	 * @throws IllegalArgumentException If no local class has been given to be able to find the native library resources.
	 */
	public void extract() throws IOException, IllegalStateException {
		// Without a class there is nothing to read resources from. Files must then already be in
		// libraryDir for load.
		if(this.localClass == null) throw new IllegalArgumentException("Cannot extract when localClass is null.");
		
		// mkdirs returns false when the directory already exists, so success is decided by the
		// isDirectory test below.
		this.libraryDir.mkdirs();
		if(!this.libraryDir.isDirectory()) throw new IOException("The directory does not exist, and cannot be created: " + this.libraryDir);
		
		for(String fname : this.system.libraryFiles) {
			// This loop runs once per file name; every path through it ends in a break or a throw.
			while(true) {
				// Resource names always use '/'. For example, "linux64" and "libfoo.so" give
				// "linux64/libfoo.so", resolved against localClass's package.
				String resourceName = this.system.subDir != null ? (this.system.subDir + '/' + fname) : fname;
				URL resource = localClass.getResource(resourceName);
				if(resource == null) throw new IOException("Resource not found: localClass=" + localClass.getName() + ", resourceName=" + resourceName);
				
				// Only the plain file name is used here, because libraryDir already includes the
				// platform sub directory when one is used.
				File f = new File(this.libraryDir, fname);
				
				//Delete the old file.
				f.delete();
				
				// If the old file could not be deleted, it is kept as it is and nothing is written
				// for this name.
				if(f.isFile()) break; //Don't bother writing.
				
				// Counts the bytes copied, so an empty resource can be reported after both streams
				// are closed.
				int totalRead=0;
				InputStream in = null;
				FileOutputStream out = null;
				try {
					in = resource.openStream();
					out = new FileOutputStream(f);
					byte[] buf = new byte[8192];
					for(int read; (read = in.read(buf)) >= 0; totalRead += read) out.write(buf, 0, read);
				} finally {
					// Close errors are swallowed so the second stream is still closed and an
					// exception from the copy loop propagates unchanged.
					try { if(in != null) in.close(); } catch(IOException e) {}
					try { if(out != null) out.close(); } catch(IOException e) {}
				}
				// The zero-length file created above stays on disk when this throws.
				if(totalRead == 0) throw new IOException("Resource was empty: localClass=" + localClass.getName() + ", resourceName=" + resourceName);
				
				break;
			}
		}
	}
	
	/**
	 * Attempts to load the native library files from the library directory into the JVM (so they can be used by the user).
	 * @throws FileNotFoundException If a file supposed to be loaded does not exist.
	 * @throws UnsatisfiedLinkError Thrown by {@link System#load(String)} if a sub dependency for the library could not be found.
	 */
	public void load() throws FileNotFoundException, UnsatisfiedLinkError {
		// Loads in libraryFiles order; a library must come after the libraries it depends on.
		for(String fname : this.system.libraryFiles) {
			File f = new File(this.libraryDir, fname);
			// A missing file gives a FileNotFoundException with the path instead of an
			// UnsatisfiedLinkError. Libraries loaded earlier in this loop stay loaded.
			if(!f.exists()) throw new FileNotFoundException("Library file does not exist: " + f);
			// System.load requires an absolute path name.
			System.load(f.getAbsolutePath());
		}
	}
}
