package owg.gl.shader;

/**
 * Reads program specs: shader file names relative to a shader directory, separated by colons,
 * such as "a.vert:b.geom:c.frag". A file's stage follows from its extension: vert or vs, geom or
 * gs, frag or fs.
 */
public class ShaderManager {

    /**
     * @return the number of files in the spec, which is one more than the number of colons
     */
    public static int count(String spec) {
        int n = 1;
        for (int i = 0; i < spec.length(); i++) {
            if (spec.charAt(i) == ':') {
                n++;
            }
        }
        return n;
    }

    /**
     * @param end the index just past the file name: that of a colon or the spec's length
     * @return the stage of the file whose name ends at end, or null if its extension is unknown
     */
    public static ShaderType typeBefore(String spec, int end) {
        final int start = spec.lastIndexOf(':', end - 1) + 1;
        final String name = spec.substring(start, end);
        final int dot = name.lastIndexOf('.');
        switch (dot < 0 ? "" : name.substring(dot + 1)) {
            case "vert":
            case "vs":
                return ShaderType.VERTEX;
            case "geom":
            case "gs":
                return ShaderType.GEOMETRY;
            case "frag":
            case "fs":
                return ShaderType.FRAGMENT;
            default:
                return null;
        }
    }
}
