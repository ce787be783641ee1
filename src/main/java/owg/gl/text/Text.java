package owg.gl.text;

import owg.gl.shader.ShaderProgram;
import owg.gl.shaderparam.ShaderParameter;

/**
 * A drawable run of characters, filled by a {@link FontBuilder}: {@link #prepare(int)}, then one
 * {@link #putChar} per character, then {@link #finish()}.
 */
public interface Text {

    /**
     * Makes room for length characters and starts a new fill.
     */
    void prepare(int length);

    /**
     * Adds the quad of the character at index of text: corners (x0, y0) and (x1, y1), texture
     * coordinates (tx0, ty0) and (tx1, ty1), on texture layer tz.
     */
    void putChar(CharSequence text, int index, float tz, float x0, float y0, float tx0, float ty0, float x1, float y1, float tx1, float ty1);

    /**
     * Ends the fill and uploads what was put.
     */
    void finish();

    void render(ShaderProgram shader, ShaderParameter... parameters);

    /**
     * Limits drawing to the first count characters.
     */
    void setDrawCount(int count);

    int getDrawCount();
}
