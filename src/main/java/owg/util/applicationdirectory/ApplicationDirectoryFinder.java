package owg.util.applicationdirectory;

import java.io.File;

/**
 * Finds the directory that holds an application's data folders.
 */
public class ApplicationDirectoryFinder {
	/**
	 * Programs are started from their data folder, so this is the working directory, as an
	 * absolute path. The class does not change the answer.
	 */
	public static File findApplicationDirectory(Class<?> c) {
		return new File(System.getProperty("user.dir"));
	}
}
