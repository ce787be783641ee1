package owg.risvm;

import java.io.IOException;

/**
 * A simple exception subtype representing a tokenizer syntax error, such as
 * unterminated or empty string/character literals.
 */
public class TokenizerException extends IOException {
	/**
	 * The message gives the file, line and one-based position, then the offending line on a line
	 * of its own.
	 */
	public TokenizerException(String fname, int lineNumber, int charPos, String desc, String line) {
		super("In file " + fname + " at line " + lineNumber + ", position " + charPos + ": " + desc + ":\n" + line);
	}
}
