package owg.util.move;

import java.io.File;
import java.io.IOException;

/**
 * An {@link IOException} to throw when a file is found at a destination when the user of the method expected
 * there to be no file found.
 * @see FileMove#move(File, File)
 */
public class FileAlreadyExistsException extends IOException {

	/**
	 * Creates a new exception with a message stating that the destination file already exists.
	 * @param existing The destination file.
	 */
	public FileAlreadyExistsException(File existing) {
		// The file's toString value, its path as given, is added so the message names the
		// destination that was found.
		super("The destination file already exists: " + existing);
	}

}
