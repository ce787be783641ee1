package owg.util.move;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A move operation for files.
 */
public class FileMove {
	
	/**
	 * Move the given file to the given destination.
	 * @param src The file to move.
	 * @param dst The destination file.
	 * @throws NullPointerException If either input file was {@code null}.
	 * @throws FileAlreadyExistsException If the destination file already exists.
	 * @throws FileDeleteFailedException
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void move(File src, File dst) throws FileAlreadyExistsException, FileDeleteFailedException, FileNotFoundException, IOException {
		// Checked before both the rename and the copy, so the copy fallback never writes over an
		// existing file.
		if(dst.exists()) throw new FileAlreadyExistsException(dst);
		
		// Rename can fail, for example across file systems; the bytes are then copied and the
		// source removed afterwards.
		if(!src.renameTo(dst)) {
			try(FileOutputStream fos = new FileOutputStream(dst); FileInputStream fis = new FileInputStream(src)) {
				byte[] buff = new byte[1024];
				for(int r; (r = fis.read(buff)) != -1; fos.write(buff, 0, r));
			}
			// The result of delete is ignored; the existence test below decides whether the move
			// failed.
			src.delete();
			if(src.exists()) throw new FileDeleteFailedException(src);
		}
	}
	
}
