/*
 * Collects fully qualified class names and the relative paths of other files from source folders
 * and extra class path entries, then loads those names through a class loader to find subclasses
 * of a given type. The constructor runs the whole scan, so the name array is filled before
 * getSubclasses can be called. For each source folder, if the caller's .java file (or, with no
 * caller, the folder itself) exists, the folder is walked and the result is written to the class
 * list file; otherwise the list is read back from that file. Directories and .jar files in the mod
 * class path are scanned after that.
 */
package owg.util.classpathscanner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import owg.util.iorderset.IOrderHashSet;

public class ClasspathScanner {
	
	//Some utility methods/statics:
	
	public static final Predicate<Class<?>> NOT_ABSTRACT = (c) -> !Modifier.isAbstract(c.getModifiers());
	
	/**
	 * A trailing dot is added so that "a.b" matches "a.b.X" but not "a.bc.X"; a name equal to the
	 * package itself never matches.
	 */
	public static final Predicate<Class<?>> inPackage(String pack) {
		final String pp = pack.endsWith(".")?pack:pack+'.';
		return (c) -> c.getName().startsWith(pp);
	}
	
	//Variables
	
	public final ClassLoader classLoader;
	/**
	 * The caller's source path relative to a source folder, for example com.x.Main becomes
	 * "com/x/Main.java"; null when no caller is given.
	 */
	public final String callerPath;
	public final File[] sourceFolders;
	public final File[] modClassPath;
	public final File classListFile;
	private ClassNameEntry[] classNames;
	
	/**
	 * resources holds paths of non-class files relative to file, filled by the directory or jar
	 * search or read back from the class list file.
	 */
	public abstract static class Location {
		public final ArrayList<String> resources = new ArrayList<>();
		public final File file;
		public Location(File file) {
			this.file = file;
		}
		public abstract List<URI> getResources();
	}
	
	public static class FileLocation extends Location {
		public FileLocation(File root) {
			super(root);
		}

		@Override
		public List<URI> getResources() {
			URI[] urls = new URI[resources.size()];
			for(int i = 0; i < urls.length; i ++) {
				urls[i] = new File(file, resources.get(i)).toURI();
			}
			return Arrays.asList(urls);
		}
		
		@Override
		public String toString() {
			return file.toString();
		}
	}
	
	public static class JarLocation extends Location {
		public JarLocation(File jar) {
			super(jar);
		}
		
		@Override
		public List<URI> getResources(){
			URI[] urls = new URI[resources.size()];
			for(int i = 0; i < urls.length; i ++) {
				try {
					// Builds a jar URL such as "jar:file:/libs/m.jar!/dir/a%20b.txt"; the
					// multi-argument URI constructor percent-encodes the entry path, so characters
					// like spaces stay legal.
					urls[i] = URI.create("jar:"+file.toURI().toString()+"!"+new URI(null, null, "/"+resources.get(i), null).getRawPath());
				} catch (URISyntaxException e) {
					throw new IllegalArgumentException(e);
				}
			}
			return Arrays.asList(urls);
		}
		
		@Override
		public String toString() {
			return file.toString();
		}
	}
	
	public static class ClassNameEntry {
		public final ClasspathScanner.Location location;
		public final String className;

		public ClassNameEntry(ClasspathScanner.Location location, String className) {
			this.location = location;
			this.className = className;
		}
		
		@Override
		public String toString() {
			return className+"@"+location;
		}
	}
	
	public static class ClassEntry<T>{
		public final ClasspathScanner.Location location;
		public final Class<T> type;
		public ClassEntry(ClasspathScanner.Location location, Class<T> theClass) {
			this.location = location;
			this.type = theClass;
		}
		@Override
		public String toString() {
			return type.toString()+"@"+location;
		}
	}
	
	public ClasspathScanner(ClassLoader classLoader, Class<?> caller, Collection<File> sourceFolders, File classListFile, Collection<File> modClassPath) throws UncheckedIOException {
		this.classLoader = classLoader;
		this.callerPath = (caller==null?null:caller.getName().replace(".", "/")+".java");
		this.sourceFolders = sourceFolders==null?new File[0]:sourceFolders.toArray(new File[sourceFolders.size()]);
		this.classListFile = classListFile;
		// Source folders and a class list file must be given together or both left out, because a
		// folder that cannot be found falls back to reading the list file.
		if((this.sourceFolders.length == 0) != (classListFile == null)) {
			throw new IllegalArgumentException("Either sourceFolder and classList must both be null, or neither be null");
		}
		this.modClassPath = modClassPath==null?new File[0]:modClassPath.toArray(new File[modClassPath.size()]);
		try {
			findAllClasses();
		} catch (IOException err) {
			throw new UncheckedIOException(err);
		}
	}
	
	protected void findAllClasses() throws IOException {
		IOrderHashSet<ClassNameEntry> classList = new IOrderHashSet<>();
		for(File sourceFolder: sourceFolders) {
			ClasspathScanner.FileLocation src = new ClasspathScanner.FileLocation(sourceFolder);
			// When the caller's source file exists, the code is running from sources and the
			// folder is rescanned; otherwise only the stored list is available.
			File sourceFile = callerPath == null?sourceFolder:new File(sourceFolder, callerPath);
			if(sourceFile.exists()) {
				// Writes a header line, the class count, one class name per line, the resource
				// count, then one resource path per line; the reader below expects exactly this
				// layout.
				try(PrintWriter pw = new PrintWriter(classListFile)){
					pw.println("Classpath directory listing. Do not touch.");
					searchDir(src, sourceFolder, classList, "", "", ".java");
					pw.println(classList.size());
					for(ClassNameEntry f: classList) {
						pw.println(f.className);
					}
					pw.println(src.resources.size());
					for(String f: src.resources) {
						pw.println(f);
					}
				}
			} else if(classListFile.exists()) {
				// lineno tracks the line being parsed so that a bad count can be reported with its
				// position.
				int lineno = 1;
				try(BufferedReader br = new BufferedReader(new FileReader(classListFile))){
					// Skips the header line.
					br.readLine();
					lineno++;
					int count = Integer.parseInt(br.readLine());
					lineno++;
					String l;
					for(int i = 0; i < count; i ++) {
						l = br.readLine();
						lineno++;
						// A missing or blank line means the file holds fewer entries than its
						// count says, so the list is treated as truncated.
						if(l == null || l.isEmpty()) {
							throw new IOException("Unexpected end of file: Expected "+count+" class names, got "+i);
						}
						classList.add(new ClassNameEntry(src, l));
					}
					count = Integer.parseInt(br.readLine());
					lineno++;
					for(int i = 0; i < count; i ++) {
						l = br.readLine();
						lineno++;
						if(l == null || l.isEmpty()) {
							throw new IOException("Unexpected end of file: Expected "+count+" resources, got "+i);
						}
						src.resources.add(l);
					}
				} catch(NumberFormatException e) {
					throw new IOException("Expected integer at line no "+lineno+" of "+classListFile+"!", e);
				}
			} else {
				throw new FileNotFoundException("Cannot find "+sourceFile+" or "+classListFile+"!");
			}
		}
		// Entries that are neither directories nor names ending in ".jar" are ignored.
		for(File f: modClassPath) {
			if(f.isDirectory()) {
				searchDir(new FileLocation(f), f, classList, "", "", ".class");
			} else if(f.getName().endsWith(".jar")) {
				searchJarFile(new JarLocation(f), classList);
			}
		}
		classNames = classList.toArray(new ClassNameEntry[classList.size()]);
	}
	
	public static void searchJarFile(JarLocation jar, IOrderHashSet<ClassNameEntry> classNameList) throws IOException {
		try(ZipInputStream zin = new ZipInputStream(new FileInputStream(jar.file))){
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				if(entry.isDirectory()) {
					//Directory entries are skipped
				} else if (entry.getName().endsWith(".class")) {
					String className = entry.getName().replace('/', '.');
					// An entry "a/b/C.class" becomes "a.b.C" after the slashes are replaced and
					// the six characters of ".class" are removed.
					classNameList.add(new ClassNameEntry(jar, className.substring(0 , className.length() - 6)));
				} else {
					jar.resources.add(entry.getName());
				}
			}
		}
	}
	
	/**
	 * prefix builds the dotted package and pathPrefix the slash path while recursing; with ext
	 * ".java", folder/a/b/C.java adds class "a.b.C" and folder/a/b/notes.txt adds resource
	 * "a/b/notes.txt".
	 */
	public static void searchDir(ClasspathScanner.FileLocation loc, File folder, IOrderHashSet<ClassNameEntry> classNameList, String prefix, String pathPrefix, String ext) throws IOException {
		File[] files = folder.listFiles();
		// listFiles returns null when the folder is not a directory or cannot be read.
		if(files == null) throw new IOException("Failed to list files in: "+folder);
		for(File f: files) {
			if(f.isDirectory()) {
				searchDir(loc, f, classNameList, prefix+f.getName()+".", pathPrefix+f.getName()+"/", ext);
			} else {
				String s = f.getName();
				if(s.endsWith(ext)) {
					classNameList.add(new ClassNameEntry(loc, prefix+s.substring(0, s.length()-ext.length())));
				} else {
					loc.resources.add(pathPrefix+s);
				}
			}
		}
	}
	
	@SafeVarargs
	public final <T> ArrayList<ClassEntry<? extends T>> getSubclasses(Class<T> parentClass, Predicate<? super Class<? extends T>>... classPredicates) {
		ArrayList<ClassEntry<? extends T>> list = new ArrayList<>();
		nextClass: for(int i = 0; i < classNames.length; i ++) {
			ClassNameEntry e = classNames[i];
			try {
				// Passing false for initialize loads the class without running its static
				// initializers, so filtering does not trigger side effects.
				Class<?> c = Class.forName(e.className, false, classLoader);
				if(parentClass.isAssignableFrom(c)) {
					Class<? extends T> c2 = c.asSubclass(parentClass);
					for(Predicate<? super Class<? extends T>> pred: classPredicates) {
						if(!pred.test(c2)) {
							// Every predicate must pass; the labelled continue moves on to the
							// next name as soon as one fails.
							continue nextClass;
						}
					}
					list.add(new ClassEntry<>(e.location, c.asSubclass(parentClass)));
				}
			} catch (ClassNotFoundException | NoClassDefFoundError | UnsupportedClassVersionError err) {
				// A single class that cannot be loaded aborts the whole search instead of being
				// skipped.
				throw new RuntimeException("Failed to load class: "+e.className);
			}
		}
		return list;
	}
	
	/**
	 * Linear scan over every character; returns 0 for an empty string.
	 */
	public static int countOccurrences(String haystack, char needle)
	{
	    int count = 0;
	    for (int i=0; i < haystack.length(); i++)
	    {
	        if (haystack.charAt(i) == needle)
	        {
	             count++;
	        }
	    }
	    return count;
	}
}
