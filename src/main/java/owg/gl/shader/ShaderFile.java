package owg.gl.shader;

import com.jogamp.opengl.GL2GL3;
import com.jogamp.opengl.GLException;

import java.io.File;

/**
 * A shader source file below a directory on disk, with its stage and an optional header that is
 * inserted after the '#version' line. It holds no GL object, so several programs may share it.
 */
public class ShaderFile {

    public final File file;
    public final ShaderType type;
    public final String header;

    public ShaderFile(File dir, String relativePath, ShaderType type) {
        this(dir, relativePath, type, null);
    }

    public ShaderFile(File dir, String relativePath, ShaderType type, String header) {
        this.file = new File(dir, relativePath);
        this.type = type;
        this.header = header;
    }

    /**
     * Compiles a new shader object from the file; the caller deletes it.
     */
    public int compile(GL2GL3 gl) throws GLException {
        return Shaders.compile(gl, type.value, file, header);
    }

    @Override
    public String toString() {
        return file.getPath();
    }
}
