package owg.gl.shader;

import com.jogamp.opengl.GL2GL3;
import com.jogamp.opengl.GLException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Utility functions for compiling and linking shaders.
 */
public class Shaders {

    /**
     * Create a shader object of the specified type from the source code in the
     * specified file.
     *
     * @param gl your GL context
     * @param type the type of the shader to be created
     *
     * @param file the file from which to read the source code
     *
     * @return a new shader object
     *
     * @throws GLException if an error occurred while compiling the shader
     *
     * @see #compile(GL2GL3, int, java.io.Reader, java.lang.String)
     * @see #link(GL2GL3, int...)
     */
    public static int compile(GL2GL3 gl, int type,
            File file) throws GLException {
        // A null header leaves the source unchanged apart from line endings, which are rejoined
        // with '\n'.
        return compile(gl, type, file, null);
    }

    /**
     * Create a shader object of the specified type from the source code in the
     * specified file.
     *
     * <p>
     * The header (if specified) is inserted into the source immediately
     * after the '#version' directive (if this exists), otherwise it is inserted
     * before the first line of the source.
     *
     * @param gl your GL context
     * @param type the type of the shader to be created
     *
     * @param file the file from which to read the source code
     * @param header source code in the header
     *
     * @return a new shader object
     *
     * @throws GLException if an error occurred while compiling the shader
     *
     * @see #compile(GL2GL3, int, java.io.Reader, java.lang.String)
     * @see #link(GL2GL3, int...)
     */
    public static int compile(GL2GL3 gl, int type,
            File file, String header) throws GLException {
        // The reader is closed even when compiling throws. Only I/O failures are wrapped here,
        // with the file name added; a GLException from compiling passes through as it is.
        try (FileReader fr = new FileReader(file)) {
            return compile(gl, type, fr, header);
        } catch (IOException err) {
            throw new GLException("Failed to compile shader: " + file, err);
        }
    }

    /**
     * Create a shader object of the specified type from the source code read
     * from the specified Reader.
     *
     * @param gl your GL context
     * @param type the type of the shader to be created
     *
     * @param input the reader from which to read the source code
     *
     * @return a new shader object
     *
     * @throws GLException if an error occurred while compiling the shader
     * @throws IOException if an I/O error occurred
     *
     * @see #compile(GL2GL3, int, java.io.Reader, java.lang.String)
     * @see #link(GL2GL3, int...)
     */
    public static int compile(GL2GL3 gl, int type,
            Reader input) throws IOException, GLException {
        return compile(gl, type, input, null);
    }

    /**
     * Create a shader object of the specified type from the source code read
     * from the specified Reader.
     *
     * <p>
     * The header (if specified) is inserted into the source immediately
     * after the '#version' directive (if this exists), otherwise it is inserted
     * before the first line of the source.
     *
     * @param gl your GL context
     * @param type the type of the shader to be created:
     * <ul>
     * <li>{@link GL2GL3#GL_VERTEX_SHADER}</li>
     * <li>{@link GL2GL3#GL_TESS_CONTROL_SHADER}</li>
     * <li>{@link GL2GL3#GL_TESS_EVALUATION_SHADER}</li>
     * <li>{@link GL2GL3#GL_GEOMETRY_SHADER}</li>
     * <li>{@link GL2GL3#GL_FRAGMENT_SHADER}</li>
     * </ul>
     *
     * @param input the reader from which to read the source code
     *
     * @param header source code in the header
     *
     * @return a new shader object
     *
     * @throws GLException if an error occurred while compiling the shader
     * @throws IOException if an I/O error occurred
     *
     * @see #compile(GL2GL3, int, java.io.Reader)
     * @see #link(GL2GL3, int...)
     */
    public static int compile(GL2GL3 gl, int type,
            Reader input, String header) throws IOException, GLException {

        // readLine strips "\n" and "\r\n", and lines are rejoined with a single '\n'. The result
        // never ends with a newline, even when the input does.
        StringBuilder sb = new StringBuilder();

        BufferedReader br = new BufferedReader(input);

        // Puts a separator before every line except the first, so an empty input gives an empty
        // source.
        boolean first = true;
        String line;

        while ((line = br.readLine()) != null) {

            if (first) {
                first = false;
            } else {
                sb.append('\n');
            }

            if (header != null) {

                String trim = line.trim();

                // Blank lines before the header is placed are dropped
                if (!trim.isEmpty()) {
                    // Only the first non-blank line is tested. A '#version' directive after a
                    // comment or other text gets the header placed above that text instead.
                    final boolean version = trim.startsWith("#version");
                    if (version) {
                        // The header gets no trailing '\n' of its own; the separator appended
                        // before the next line ends it. Example: "\n#version 330\nvoid main(){}"
                        // with header "#define X" becomes "\n#version 330\n#define X\nvoid
                        // main(){}". The blank line's text is dropped, but its separator stays.
                        sb.append(line).append('\n').append(header);
                    } else {
                        sb.append(header).append('\n').append(line);
                    }
                    // Clearing the parameter makes the header go in exactly once. If every line is
                    // blank, the header is never added.
                    header = null;
                }
            } else {
                sb.append(line);
            }
        }

        return compile(gl, type, sb);
    }

    /**
     * Compile the specified source code into an shader object of the specified
     * type.
     *
     * @param gl your GL context
     * @param type the type of the shader to be created
     *
     * @param source the GLSL source code of the shader
     *
     * @return a new shader object
     *
     * @throws GLException if an error occurred while compiling the shader
     *
     * @see #link(GL2GL3, int...)
     */
    public static int compile(GL2GL3 gl, int type, CharSequence... source) throws GLException {

        int shader = gl.glCreateShader(type);

        // Each sequence is passed as its own string with an explicit length, so GL relies on no
        // terminator.
        String[] src = new String[source.length];
        int[] srcLen = new int[source.length];
        for (int i = 0; i < source.length; i++) {
            src[i] = source[i].toString();
            srcLen[i] = source[i].length();
        }

        gl.glShaderSource(shader, source.length, src, srcLen, 0);
        gl.glCompileShader(shader);

        // This one slot is reused for the compile status, the log length and then the number of
        // bytes written.
        int[] result = new int[1];

        gl.glGetShaderiv(shader, GL2GL3.GL_COMPILE_STATUS, result, 0);
        if (result[0] == GL2GL3.GL_FALSE) {

            gl.glGetShaderiv(shader, GL2GL3.GL_INFO_LOG_LENGTH, result, 0);

            // The reported log length counts the terminating null. The written length in result[0]
            // does not, so the message stops before that null.
            byte[] infoLog = new byte[result[0]];

            gl.glGetShaderInfoLog(shader, infoLog.length, result, 0, infoLog, 0);
            gl.glDeleteShader(shader);

            // The message carries the full source as compiled, including any inserted header, so
            // reported line numbers can be matched against it.
            throw new GLException(new String(infoLog, 0, result[0])
                    + "\nFor shader source code:\n" + String.join("\n", source));

        }

        return shader;
    }

    /**
     * @see #link(GL2GL3, int, int...)
     */
    public static int link(GL2GL3 gl, int... shaders) throws GLException {
        // Creates a new program each call. The caller owns it and must delete it.
        int program = gl.glCreateProgram();
        try {
            link(gl, program, shaders);
        } catch (GLException err) {
            gl.glDeleteProgram(program);
            throw err;
        }
        return program;
    }

    /**
     * Link a set of shaders into a program.
     *
     * <p>
     * None of the specified shaders must be attached to the program prior to
     * invoking this method.
     *
     * @param gl your GL contex
     * @param program the program object to which to link the shaders
     *
     * <ul>
     * <li>{@link VertexAttribute#POSITION} is assigned location 0</li>
     * <li>{@link VertexAttribute#NORMAL} is assigned location 1</li>
     * <li>{@link VertexAttribute#TANGENT} is assigned location 2</li>
     * <li>{@link VertexAttribute#BITANGENT} is assigned location 3</li>
     * <li>{@link VertexAttribute#TANGENT_SPACE} is assigned location 4</li>
     * <li>{@link VertexAttribute#COLOR} is assigned location 5</li>
     * <li>{@link VertexAttribute#TEXTURE_COORDINATE_0} is assigned location
     * 6</li>
     * <li>{@link VertexAttribute#TEXTURE_COORDINATE_1} is assigned location
     * 7</li>
     * <li>{@link VertexAttribute#TEXTURE_COORDINATE_2} is assigned location
     * 8</li>
     * <li>{@link VertexAttribute#TEXTURE_COORDINATE_3} is assigned location
     * 9</li>
     * <li>{@link VertexAttribute#BONE_INDICES} is assigned location 10</li>
     * <li>{@link VertexAttribute#BONE_WEIGHTS} is assigned location 11</li>
     * <li>{@link VertexAttribute#AUX0} is assigned location 12</li>
     * <li>{@link VertexAttribute#AUX1} is assigned location 13</li>
     * <li>{@link VertexAttribute#AUX2} is assigned location 14</li>
     * <li>{@link VertexAttribute#AUX3} is assigned location 15</li>
     * </ul>
     *
     * @param shaders the set of shaders (each of which having been compiled)
     *
     * @throws GLException if an error occurred while linking the shaders
     *
     * @see #compile(GL2GL3, int, java.io.File)
     */
    public static void link(GL2GL3 gl, int program,
            int... shaders) throws GLException {

        // Each shader must not already be attached to this program.
        for (int shader : shaders) {
            gl.glAttachShader(program, shader);
        }

        // Assign fixed attribute locations
        for (VertexAttribute attribute : VertexAttribute.values()) {
            gl.glBindAttribLocation(program, attribute.ordinal(), attribute.attributeName);
        }

        gl.glLinkProgram(program);

        // Detaching after the link leaves the linked executable intact and lets the caller delete
        // the shaders independently. This runs whether or not linking succeeded.
        for (int i = shaders.length - 1; i >= 0; i--) {
            gl.glDetachShader(program, shaders[i]);
        }

        int[] result = new int[1];

        gl.glGetProgramiv(program, GL2GL3.GL_LINK_STATUS, result, 0);
        if (result[0] == GL2GL3.GL_FALSE) {

            gl.glGetProgramiv(program, GL2GL3.GL_INFO_LOG_LENGTH, result, 0);

            byte[] infoLog = new byte[result[0]];

            gl.glGetProgramInfoLog(program, infoLog.length, result, 0, infoLog, 0);

            throw new GLException(new String(infoLog, 0, result[0]));
        }
    }

}
