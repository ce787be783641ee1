package owg.util.autoname;

import java.util.HashSet;
import java.util.Set;

/**
 * Auto-naming of objects from the place where they were created. Can fail when they are created in a library class that you have to {@link #addLibraryClass(Class) mark as a library class}
 * 
 */
public class AutoName {
	/**
	 * A field which defines whether or not the autoname is enabled. Default is false.
	 */
	public static boolean enabled=false;
	
	/**
	 * The set of all excluded class names for any {@link #create(Class) auto name}
	 */
	protected static HashSet<String> exclude = new HashSet<String>();
	
	/**
	 * Adds a class to the exclude. The name of this class will not be used for a {@link #create(Class) auto name}.<br>
	 * In case objects are created inside a library class (e.g. in constructor, static initializer, instance initializer), this must be called for that class.
	 * @param exclude The {@link Class} which will be excluded from {@link #create(Class) auto name}ing
	 */
	public synchronized static void addLibraryClass(final Class<?> exclude) {
		// Names rather than Class objects are stored. The static synchronized lock is
		// AutoName.class, the same monitor create uses while reading.
		AutoName.exclude.add(exclude.getName());
	}
	
	/**
	 * Creates a name from the current stack trace: the first frame following a frame of the caller class or one of its superclasses,
	 * that does not belong to an excluded class, is used.
	 * @param caller The class from which the auto name is created
	 * @return the {@link StackTraceElement#toString() toString} of the frame at the creation place, null if auto naming fails or is not enabled.
	 */
	public static String create(final Class<?> caller) {
		if(enabled) {
			// Frame 0 is this method itself, which is skipped unless caller is AutoName.
			final StackTraceElement[] trace = new Throwable().getStackTrace();//get trace
			final Set<String> find = new HashSet<String>();
			//list the caller class and its superclasses
			for(Class<?> p=caller;p!=Object.class;p=p.getSuperclass()) {
				find.add(p.getName());
			}
			boolean found = false;
			/* iterate over the trace and return the first frame after the caller's frames whose class is not in the exclude list */
			synchronized(AutoName.class){
				for(int i=0;i<trace.length;i++) {
					// Once set, found stays true. For a trace of create, Foo.<init>, Bar.make,
					// Main.main with caller Foo, the Bar.make frame is returned. If Bar is
					// excluded, Main.main is returned instead.
					if(find.contains(trace[i].getClassName())) found = true;
					else if(found&&!exclude.contains(trace[i].getClassName())) {
						return trace[i].toString();
					}
				}
				// Failure only prints a warning and then falls through to return null. The
				// message reads exclude, so it is built under the same lock.
				new Throwable("Warning: Auto-naming failed (found="+found+", find="+find+", exclude="+exclude+")").printStackTrace();
			}
		}
		return null;
	}
}
