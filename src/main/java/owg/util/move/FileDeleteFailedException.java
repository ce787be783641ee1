package owg.util.move;

import java.io.File;
import java.io.IOException;

/**
 * An {@link IOException} thrown when a file was not able to be deleted after some attempts to delete it.
 * @see FileMove#move(File, File)
 */
public class FileDeleteFailedException extends IOException {
	
	/** Creates a new exception. */
	public FileDeleteFailedException(File file) {
		// The message names the file that still exists after the delete attempt.
		super("Failed to delete the file: " + file);
	}

}
