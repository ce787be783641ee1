/*
 * Checks escape and unescape round trips, with '%' as the escape character and codes n and t for
 * newline and tab, plus one rejected input, using assert statements.
 */
package owg.util.stringescaper;

/**
 * Tests for CharEscaper.
 */
public class CharEscaperTest {
    public static void main(String[] args) {
        // Without the -ea flag every assert below is skipped, so only this warning is printed.
        if (!CharEscaperTest.class.desiredAssertionStatus()) {
            System.err.println("Assertions are not enabled...");
        }

        CharEscaper ce = new CharEscaper('%', 'n', '\n', 't', '\t');

        String out;
        assert (out = ce.escape("What is\tnyeow,\n\ncow")).equals(
            "What is%tnyeow,%n%ncow") : out;

        assert (out = ce.unescape("What is%tnyeow,%n%ncow")).equals(
            "What is\tnyeow,\n\ncow") : out;

        try {
            ce.unescape("%% Jank%e");
            assert false;
        } catch (IllegalArgumentException err) {
            // Expected exception, pass.
        }

        // Each %% decodes to one %, so "%%%%t%%n" gives "%%t%n", and the next check shows escape
        // doubles them back.
        assert (out = ce.unescape("%%%%t%%n")).equals(
            "%%t%n") : out;

        assert (out = ce.escape("%%t%n")).equals(
            "%%%%t%%n") : out;
    }
}
