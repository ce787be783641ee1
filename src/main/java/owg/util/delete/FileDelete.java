/*
 * Deletes files and directory trees depth-first, children before their directory, since a
 * non-empty directory cannot be removed. delete hands each failure to a DeleteFailureHandler,
 * which may throw to abort or return to carry on; casualDelete stops at the first failure, and
 * voraciousDelete ignores failures and reports only whether the root is gone.
 */
package owg.util.delete;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public class FileDelete {
    public static interface DeleteFailureHandler {
        public void deleteFailed(File file, DeleteFailureCause cause, IOException err) throws IOException;
    }
    
    public static enum DeleteFailureCause {
        DELETE,
        LIST_FILES;
    }
    
    public static void delete(File file, DeleteFailureHandler failureHandler) throws IOException {
        if (file.isDirectory()) {
            final List<File> files = new ArrayList<File>();
            // Children are collected before recursing so the directory stream is closed first; its
            // iterator reports errors as UncheckedIOException, unwrapped here so the handler
            // receives an IOException.
            try (final Stream<Path> p = Files.list(file.toPath())) {
                final Iterator<Path> it = p.iterator();
                while (it.hasNext()) {
                    files.add(it.next().toFile());
                }
            } catch (UncheckedIOException err) {
                failureHandler.deleteFailed(file, DeleteFailureCause.LIST_FILES, err.getCause());
            } catch (IOException err) {
                failureHandler.deleteFailed(file, DeleteFailureCause.LIST_FILES, err);
            }
            // If the handler returned after a listing failure, children already collected are
            // still deleted and the directory itself is attempted.
            for (final File f : files) {
                delete(f, failureHandler);
            }
        }
        try {
            Files.delete(file.toPath());
        } catch (final IOException err) {
            failureHandler.deleteFailed(file, DeleteFailureCause.DELETE, err);
        }
    }
    public static void delete(File file) throws IOException {
        // Rethrows every failure, so the first one aborts the walk.
        delete(file, (f,c,err) -> {throw err;});
    }

    public static boolean casualDelete(File file) {
        if (file.isDirectory()) {
            final File[] files = file.listFiles();
            // A null listing means the directory could not be read.
            if (files == null) return false;
            for (final File f : files) {
                if (!casualDelete(f)) {
                    return false;
                }
            }
        }
        return file.delete();
    }
    
    public static boolean voraciousDelete(File file) {
        if (file.isDirectory()) {
            final File[] files = file.listFiles();
            if (files != null) {
                for (final File f : files) {
                    voraciousDelete(f);
                }
            }
        }
        file.delete();
        return !file.exists();
    }

    protected FileDelete() {
    }

}
