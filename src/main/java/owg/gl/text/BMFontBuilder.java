/*
 * Lays out and measures text with a BMFont glyph set from a BMFontData. The constructor indexes
 * glyphs by id and kerning amounts by first id, then second id. Every method walks the string with
 * the same pen logic: add kerning from the previous character, place the glyph, then advance by
 * xadvance. Lines come from findLineEnd, which stops at '\n', at the last whitespace before a
 * glyph would pass maxWidth, or hard at the overflowing glyph. findLineStart then skips the one
 * whitespace character the break landed on. getWidth and getHeight measure with that logic, and
 * build emits one quad per known glyph into a Text between prepare and finish.
 */
package owg.gl.text;

import com.jogamp.common.util.IntIntHashMap;
import com.jogamp.common.util.IntObjectHashMap;

public class BMFontBuilder implements FontBuilder {
    public final BMFontData data;
    /**
     * chars maps a glyph id to its Char; kern maps a first id to an IntIntHashMap from second id
     * to amount. kern is never null, so lookups only need to null-check the inner map.
     */
    public final IntObjectHashMap chars, kern;

    public BMFontBuilder(BMFontData data) {
        this.data = data;
        // Generate char map
        chars = new IntObjectHashMap(1 + data.chars.length);
        for (int i = 0; i < data.chars.length; i++) {
            BMFontData.Char c = data.chars[i];
            chars.put(c.id, c);
        }
        // Generate kerning map
        if (data.kerningPairs != null) {
            kern = new IntObjectHashMap(1 + data.kerningPairs.length);
            for (int i = 0; i < data.kerningPairs.length; i++) {
                BMFontData.KerningPair k = data.kerningPairs[i];
                IntIntHashMap k2 = (IntIntHashMap) kern.get(k.first);
                if (k2 == null) {
                    k2 = new IntIntHashMap(32);
                    // Second ids with no pair read as 0, so once the first id has an entry its
                    // amount can be added unconditionally.
                    k2.setKeyNotFoundValue(0);
                    kern.put(k.first, k2);
                }
                k2.put(k.second, k.amount);
            }
        } else {
            // An empty map when the font has no kerning block keeps every kern.get(last) valid; it
            // simply returns null.
            kern = new IntObjectHashMap(1);
        }
    }

    @Override
    public int getWidth(CharSequence str, int maxWidth) {
        // A maxWidth of 0 or less means no wrapping at all.
        if (maxWidth <= 0)
            maxWidth = Integer.MAX_VALUE;
        int width = 0;
        int lineEnd = findLineEnd(str, 0, maxWidth);
        int cx = 0;
        // rw is the right edge of the last placed glyph (pen plus glyph width), not the pen
        // itself, so the final glyph's xadvance spacing does not widen the result.
        int rw = 0;
        char last = '\0';
        for (int i = 0; i < str.length(); i++) {
            // At a break, findLineStart skips the whitespace the break fell on; the pen and
            // kerning history reset because kerning never crosses lines.
            if (i == lineEnd) {
                i = findLineStart(str, i);
                if (i >= str.length())
                    break;
                lineEnd = findLineEnd(str, i, maxWidth);
                width = Math.max(rw, width);
                cx = 0;
                rw = 0;
                last = '\0';
            }

            char ch = str.charAt(i);
            // The char is widened to an int key; characters with no glyph add no width but still
            // become the previous character for kerning.
            BMFontData.Char c = (BMFontData.Char) chars.get(ch);
            if (c != null) {
                IntIntHashMap k1 = (IntIntHashMap) kern.get(last);
                if (k1 != null)
                    cx += k1.get(ch);
                rw = cx + c.width;
                cx += c.xadvance;
            }

            last = ch;
        }
        // The last line is folded in only here, because inside the loop a line's width is taken
        // only when the next line starts.
        return Math.max(rw, width);
    }

    /**
     * Same pen walk as getWidth over [lineStart, lineEnd), without wrapping; build uses it to
     * align each line separately.
     */
    protected int lineWidthImpl(CharSequence str, int lineStart, int lineEnd) {
        int cx = 0;
        int rw = 0;
        char last = '\0';
        for (int i = lineStart; i < lineEnd; i++) {
            char ch = str.charAt(i);
            BMFontData.Char c = (BMFontData.Char) chars.get(ch);
            if (c != null) {
                IntIntHashMap k1 = (IntIntHashMap) kern.get(last);
                if (k1 != null)
                    cx += k1.get(ch);
                rw = cx + c.width;
                cx += c.xadvance;
            }
            last = ch;
        }
        return rw;
    }


    //lineStart is inclusive, lineEnd is exclusive
    protected int findLineEnd(CharSequence str, int lineStart, int maxWidth) {
        int cx = 0;
        char last = '\0';
        int chkI = 0;
        for (int i = lineStart; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch == '\n')
                return i;
            BMFontData.Char c = (BMFontData.Char) chars.get(ch);
            if (c != null) {
                IntIntHashMap k1 = (IntIntHashMap) kern.get(last);
                if (k1 != null)
                    cx += k1.get(ch);
                if (cx + c.width > maxWidth) { //If we don't have any whitespace chars on the line, we'll just hard wrap.
                    // chkI stays 0 when no whitespace was seen, which also means whitespace at
                    // index 0 is never used as a break point.
                    if (chkI > 0)
                        return chkI;
                    // When even the line's first glyph is too wide, i + 1 keeps that glyph on the
                    // line so callers always move forward.
                    return i > lineStart ? i : i + 1;
                }
                if (Character.isWhitespace(ch))
                    chkI = i;
                cx += c.xadvance;
            }
            last = ch;
        }
        return str.length();
    }

    //lineEnd is exclusive, lineStart is inclusive
    protected int findLineStart(CharSequence str, int previousLineEnd) {
        // Skips exactly one whitespace character, the space or '\n' the break landed on; a second
        // one in a row becomes the first character of the next line.
        if (previousLineEnd == str.length()) //Last line
            return previousLineEnd;
        if (Character.isWhitespace(str.charAt(previousLineEnd)))
            return previousLineEnd + 1;
        else
            return previousLineEnd;
    }

    @Override
    public int getDefaultLineHeight() {
        return data.common.lineHeight;
    }

    @Override
    public int getHeight(CharSequence str, int lineHeight, int maxWidth) {
        // Only a negative lineHeight picks the font's own; 0 is kept and makes every height 0.
        if (lineHeight < 0)
            lineHeight = data.common.lineHeight;
        if (maxWidth <= 0)
            maxWidth = Integer.MAX_VALUE;
        return getHeightImpl(str, lineHeight, maxWidth);
    }

    protected int getHeightImpl(CharSequence str, int lineHeight, int maxWidth) {
        int height = 0;
        int lineEnd, lineStart = 0;
        // Adds one lineHeight per findLineEnd call. An empty string gives 0, and a trailing '\n'
        // adds no extra line because findLineStart then reaches the end.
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
            lineHeight = data.common.lineHeight;
        // prepare gets the full string length, though missing glyphs and skipped break characters
        // emit nothing.
        output.prepare(str.length());

        int lineEnd = findLineEnd(str, 0, maxWidth);
        int lineWidth = lineWidthImpl(str, 0, lineEnd);
        int stringHeight = getHeightImpl(str, lineHeight, maxWidth);
        // Example: halign 0.5 with a 100-wide first line starts the pen at -50, centring the line
        // on x = 0. valign works the same way against the total height, and later lines step
        // downward by lineHeight.
        int cx = -(int) (lineWidth * halign);
        int cy = -(int) (stringHeight * valign);
        char last = '\0';
        outer:
        for (int i = 0; i < str.length(); i++) {
            // A while rather than an if, so a line that ends at once (two '\n' in a row) still
            // adds its lineHeight before drawing resumes.
            while (i == lineEnd) {
                i = findLineStart(str, i);
                if (i >= str.length())
                    break outer;
                lineEnd = findLineEnd(str, i, maxWidth);
                lineWidth = lineWidthImpl(str, i, lineEnd);
                cx = -(int) (lineWidth * halign);
                cy += lineHeight;
                last = '\0';
            }

            char ch = str.charAt(i);
            BMFontData.Char c = (BMFontData.Char) chars.get(ch);
            if (c != null) {
                IntIntHashMap k1 = (IntIntHashMap) kern.get(last);
                if (k1 != null)
                    cx += k1.get(ch);

                int x0 = cx + c.xoffset;
                int y0 = cy + c.yoffset;
                int x1 = x0 + c.width;
                int y1 = y0 + c.height;

                int cx1 = c.x + c.width;
                int cy1 = c.y + c.height;
                // Texture coordinates are pixel positions divided by the page size, e.g. c.x 64 on
                // a 256-wide page gives 0.25. The quad is shifted from the pen by xoffset and
                // yoffset, but the pen moves by xadvance.
                output.putChar(str, i, c.page, x0, y0, (float) c.x / data.common.scaleW, (float) c.y / data.common.scaleH, x1, y1, (float) cx1 / data.common.scaleW, (float) cy1 / data.common.scaleH);

                cx += c.xadvance;
                // Unlike getWidth, last changes only for glyphs the font has, so here kerning
                // pairs bridge over missing characters.
                last = ch;
            }
        }
        output.finish();
    }

    @Override
    public int getBaseline() {
        return data.common.base;
    }
}
