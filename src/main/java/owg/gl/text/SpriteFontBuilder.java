/*
 * Lays out fixed-cell text: every character, including whitespace, takes charWidth by charHeight,
 * so a line's width is its character count times charWidth. findLineEnd and findLineStart break
 * lines as BMFontBuilder does, but with a constant advance, and getWidth, getHeight and build all
 * walk lines through them. For each character, the Indexer writes a layer and texture rectangle
 * into one shared TexCoords, which build passes to Text.putChar.
 */
package owg.gl.text;

public class SpriteFontBuilder implements FontBuilder {
    /**
     * Sets only z, to the character code minus 32, so space is layer 0 and 'A' (65) is layer 33;
     * x0..y1 keep the full 0 to 1 rectangle.
     */
    public static final Indexer defaultIndexer = (c, o) -> o.z = c - 32;

    public final int charWidth, charHeight;
    public final Indexer indexer;

    /**
     * One TexCoords is reused for every character, so an Indexer must set each field it depends on
     * at every call; all build calls on this instance share it.
     */
    protected final TexCoords texCoords;

    public SpriteFontBuilder(int width, int height) {
        this(width, height, defaultIndexer);
    }

    public SpriteFontBuilder(int width, int height, Indexer indexer) {
        charWidth = width;
        charHeight = height;
        this.indexer = indexer;
        texCoords = new TexCoords();
    }

    protected int findLineEnd(CharSequence str, int lineStart, int maxWidth) {
        int cx = 0;
        int chkI = 0;
        for (int i = lineStart; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch == '\n')
                return i;
            // The i > lineStart guard keeps at least one character per line even when charWidth
            // exceeds maxWidth. Example: charWidth 8, maxWidth 20 and "a bcd": the space at 1 sets
            // chkI, then b at pen 16 would end at 24, so the line ends at 1 and the next one
            // starts at 2.
            if ((cx + charWidth) > maxWidth && i > lineStart) {
                if (chkI > 0)
                    return chkI;
                return i;
            }
            if (Character.isWhitespace(ch))
                chkI = i;
            cx += charWidth;
        }
        return str.length();
    }

    protected int findLineStart(CharSequence str, int i) {
        if (i == str.length()) //Last line
            return i;
        if (Character.isWhitespace(str.charAt(i)))
            return i + 1;
        else
            return i;
    }

    @Override
    public int getWidth(CharSequence str, int maxWidth) {
        if (maxWidth <= 0)
            maxWidth = Integer.MAX_VALUE;
        int width = 0;
        int lineStart = 0;
        int lineEnd;
        while (lineStart < str.length()) {
            lineEnd = findLineEnd(str, lineStart, maxWidth);
            // Whitespace inside the line counts toward its width; the break character itself lies
            // outside [lineStart, lineEnd).
            int lineWidth = (lineEnd - lineStart) * charWidth;
            if (lineWidth > width)
                width = lineWidth;
            lineStart = findLineStart(str, lineEnd);
        }
        return width;
    }

    @Override
    public int getDefaultLineHeight() {
        return charHeight;
    }

    @Override
    public int getHeight(CharSequence str, int lineHeight, int maxWidth) {
        if (lineHeight < 0)
            lineHeight = charHeight;
        if (maxWidth <= 0)
            maxWidth = Integer.MAX_VALUE;
        return getHeightImpl(str, lineHeight, maxWidth);
    }

    protected int getHeightImpl(CharSequence str, int lineHeight, int maxWidth) {
        int height = 0;
        int lineEnd, lineStart = 0;
        while (lineStart < str.length()) {
            lineEnd = findLineEnd(str, lineStart, maxWidth);
            height += lineHeight;
            lineStart = findLineStart(str, lineEnd);
        }
        return height;
    }

    @Override
    public void build(Text output, CharSequence str, int lineHeight, int maxWidth, float halign, float valign) {
        if (maxWidth <= 0)
            maxWidth = Integer.MAX_VALUE;
        if (lineHeight < 0)
            lineHeight = charHeight;
        output.prepare(str.length());

        int lineEnd = findLineEnd(str, 0, maxWidth);
        // The first line starts at 0, so lineEnd alone is its character count.
        int lineWidth = lineEnd * charWidth;
        int stringHeight = getHeightImpl(str, lineHeight, maxWidth);
        int cx = -(int) (lineWidth * halign);
        int cy = -(int) (stringHeight * valign);
        outer:
        for (int i = 0; i < str.length(); i++) {
            // Loops so that back-to-back '\n' characters each add a line step.
            while (i == lineEnd) {
                i = findLineStart(str, i);
                if (i >= str.length())
                    break outer;
                lineEnd = findLineEnd(str, i, maxWidth);
                lineWidth = (lineEnd - i) * charWidth;
                cx = -(int) (lineWidth * halign);
                cy += lineHeight;
            }
            char ch = str.charAt(i);

            int x0 = cx;
            int y0 = cy;
            int x1 = x0 + charWidth;
            int y1 = y0 + charHeight;

            // The indexer overwrites the shared texCoords right before each putChar, and z is
            // passed as the page argument.
            indexer.getTexCoords(ch, texCoords);
            output.putChar(str, i, texCoords.z, x0, y0, texCoords.x0, texCoords.y0, x1, y1, texCoords.x1, texCoords.y1);

            cx += charWidth;
        }
        output.finish();
    }

    @Override
    public int getBaseline() {
        // Reports the cell's bottom edge as the baseline.
        return charHeight;
    }

    /**
     * The instance initializer defaults to layer 0 and the whole 0 to 1 texture square, which the
     * default indexer relies on because it sets only z.
     */
    public class TexCoords {
        public float z, x0, y0, x1, y1;

        {
            z = 0;
            x0 = 0;
            y0 = 0;
            x1 = 1;
            y1 = 1;
        }
    }

    public interface Indexer {
        void getTexCoords(char ch, TexCoords into);
    }
}
