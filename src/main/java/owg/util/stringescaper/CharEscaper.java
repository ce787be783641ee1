/*
 * Escapes and unescapes strings with one escape character and a table of pairs: each even index
 * holds the code written after the escape character, and the next index holds the real character
 * that code stands for. escape replaces each real character in the table with the escape character
 * plus its code, and doubles the escape character itself. unescape reverses this. find searches an
 * already escaped string and skips the character after each escape character.
 */
package owg.util.stringescaper;

/**
 * Utility to escape a certain character in a string.
 */
public class CharEscaper {
    public final char escapeChar;
    /**
     * Pairs of (code, real character) at even and odd indices; the array passed in is stored as
     * is, not copied.
     */
    public final char[] map;

    /**
     * @param escapedCharToRealCharMap    Mapping of escaped characters to their real
     *                                    counterparts.
     */
    public CharEscaper(char escapeChar, char...escapedCharToRealCharMap) {
        this.escapeChar = escapeChar;

        // Both lookup loops read map[j-1] or map[j+1] on the assumption of whole pairs, so an odd
        // length would leave a code with no partner.
        if (escapedCharToRealCharMap.length % 2 != 0) {
            throw new IllegalArgumentException(
                "The length of the map array must be a multiple of 2, got: "+
                    escapedCharToRealCharMap.length);
        }

        this.map = escapedCharToRealCharMap;
    }

    public String escape(CharSequence str) {
        StringBuilder out = new StringBuilder();

        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);

            if (ch == escapeChar) {
                // The escape character is escaped with itself.
                out.append(escapeChar);
                out.append(escapeChar);
                continue;
            }

            boolean escaped = false;
            // Walks the real characters at odd indices; with the pair ('n', '\n') a newline
            // becomes the escape character followed by 'n', and the first matching pair wins.
            for (int j = 1; j < map.length; j += 2) {
                if (ch == map[j]) {
                    out.append(escapeChar);
                    out.append(map[j-1]);
                    escaped = true;
                    break;
                }
            }

            if (!escaped) {
                out.append(ch);
            }
        }

        return out.toString();
    }

    /**
     * @throws IllegalArgumentException  If the string wasn't actually escaped.
     */
    public String unescape(CharSequence str) throws IllegalArgumentException {
        boolean expectEscape = false;
        StringBuilder out = new StringBuilder();

        attempt: for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);

            // The previous character opened an escape, so this one must be the escape character
            // again or a code at an even index.
            if (expectEscape) {
                expectEscape = false;

                if (ch == escapeChar) {
                    out.append(escapeChar);
                    continue attempt;
                }

                for (int j = 0; j < map.length; j += 2) {
                    if (ch == map[j]) {
                        out.append(map[j+1]);
                        continue attempt;
                    }
                }

                // i-1 points back at the escape character that opened the bad sequence.
                throw new IllegalArgumentException(
                    "Escape character at index "+(i-1)+" is not part of a valid "+
                        "escape sequence in string: "+str);
            }

            if (ch == escapeChar) {
                expectEscape = true;
                continue;
            }

            out.append(ch);
        }

        // A lone escape character at the very end, as in "ab%", has no code after it.
        if (expectEscape) {
            throw new IllegalArgumentException(
                "Escape character at index "+(str.length()-1)+" is not part of a valid "+
                    "escape sequence in string: "+str);
        }

        return out.toString();
    }

    /**
     * Find the index of a character that isn't preceded by the escape character.
     */
    public int find(CharSequence escapedString, char c, int fromIndex) {
        boolean escaped = false;
        // fromIndex must not point at the character right after an escape character, or that
        // character is treated as unescaped.
        for (int e = fromIndex; e < escapedString.length(); e++) {
            char ec = escapedString.charAt(e);
            if (escaped) {
                escaped = false;
                continue;
            } else if (ec == escapeChar) {
                escaped = true;
                continue;
            }

            if (ec == c) {
                return e;
            }
        }

        return -1;
    }
}
