package owg.util.fileextensions;

import java.util.Locale;

/** Functions to help with file extensions */
public class FileExtensions {
	protected FileExtensions() {}
	
	/** Given a filename or file-path, returns the file extension in lowercase */
	public static String getFileExtension(String fileName) {
		// A dot in a directory part also counts: "a.b/c" yields "b/c" here.
		final int sep = fileName.lastIndexOf('.');
		if(sep == -1)
			return null;
		// A trailing dot gives an empty string, not null. Locale.ENGLISH keeps lowercasing
		// independent of the default locale.
		return fileName.substring(sep+1).toLowerCase(Locale.ENGLISH);
	}
	
	/** Strips the extension off of a filename or file-path */
	public static String stripFileExtension(String fileName) {
		final int sep = fileName.lastIndexOf('.');
		if(sep == -1)
			return fileName;
		return fileName.substring(0, sep);
	}
	
	/** Given a filename or file-path, returns if its file extension is the given ext */
	public static boolean hasFileExtension(String fileName, String ext) {
		// Checked only with assertions enabled; an empty ext then throws
		// StringIndexOutOfBoundsException.
		assert ext.charAt(0) != '.' : "ext must not include the dot: " + ext;
		final int sep = fileName.lastIndexOf('.');
		if(sep == -1)
			return false;
		return ext.equalsIgnoreCase(fileName.substring(sep+1));
	}
}
