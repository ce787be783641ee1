package owg.risvm;

import java.util.ArrayList;

import owg.risvm.tokens.CharLiteral;
import owg.risvm.tokens.CodeLabel;
import owg.risvm.tokens.DataLabel;
import owg.risvm.tokens.DataType;
import owg.risvm.tokens.FloatLiteral;
import owg.risvm.tokens.IntLiteral;
import owg.risvm.tokens.Opcode;
import owg.risvm.tokens.Punctuation;
import owg.risvm.tokens.Register;
import owg.risvm.tokens.StringLiteral;
import owg.risvm.tokens.Token;

/**
 * Splits one source line per call into tokens. Its buffers are reused across calls, so an instance
 * handles one line at a time.
 */
public class Tokenizer {
	public final String			fname;
	/**
	 * A buffer for reading string/char literals and tokens.
	 */
	protected final StringBuilder	stringBuffer;
	protected final ArrayList<Token>	tokenBuffer;
	
	public Tokenizer(String fname) {
		this.fname = fname;
		this.stringBuffer = new StringBuilder();
		this.tokenBuffer = new ArrayList<>();
	}
	
	/**
	 * Tokenizes an input line and returns an array of the tokens on the line.
	 * 
	 * @param line
	 *        The line to process.
	 * @param lineNumber
	 *        The line number, used for diagnostic messages.
	 * @return An array of tokens specified in the line, which is empty if the
	 *         line has no tokens.
	 */
	public Token[] tokenize(String line, int lineNumber) throws TokenizerException {
		/**
		 * The tokenizer has three modes, "normal":
		 * 0, "string": 1, "character": 2.
		 */
		byte mode = 0;
		boolean escape = false;
		stringBuffer.setLength(0);
		tokenBuffer.clear();
		char c;
		String text;
		
		// Runs one step past the end so the terminator flushes the last word and an open literal
		// is reported as unterminated.
		for (int i = 0; i <= line.length(); ++i) {
			// Add a null terminator character.
			c = (i == line.length() ? '\0' : line.charAt(i));
			if (mode == 0) {
				// Any of these ends the current word. Quotes and brackets also start something, so
				// the pending word is converted first.
				if (c == '\0' || c == ';' || c == ':' || c == '\"' || c == '\'' || c == '[' || c == ']' || c == ',' || Character.isWhitespace(c)) {
					/*
					 * The current token has ended.
					 * Convert it to an appropriate type, and add to the token
					 * buffer.
					 */
					if (stringBuffer.length() > 0) {
						text = stringBuffer.toString();
						stringBuffer.setLength(0);
						try {
							// Prefixes are checked before keyword lookup, so a word starting with
							// '.' or '$' is always a label.
							if (text.startsWith(".")) {
								tokenBuffer.add(new CodeLabel(text));
							} else if (text.startsWith("$")) {
								tokenBuffer.add(new DataLabel(text));
							} else if (text.startsWith("0x")) {
								int num = parseSignedOrUnsignedInt(text.substring(2), 16);
								tokenBuffer.add(new IntLiteral(num));
							} else {
								// Lookup order is opcode, then data type, then register. Only
								// words that match none of them are parsed as numbers.
								String upper = text.toUpperCase();
								try {
									tokenBuffer.add(Opcode.valueOf(upper));
								} catch (IllegalArgumentException e) {
									try {
										tokenBuffer.add(DataType.valueOf(upper));
									} catch (IllegalArgumentException e2) {
										try {
											tokenBuffer.add(Register.valueOf(upper));
										} catch (IllegalArgumentException e3) {
											// Any other word containing a dot is read as a float,
											// e.g. "1.5". An unparsable word ends up as a
											// TokenizerException.
											if (text.contains(".")) {
												// Float literal
												float num = Float.parseFloat(text);
												tokenBuffer.add(new FloatLiteral(num));
											} else {
												// Integer literal
												int num;
												// Negative decimals must fit a signed int.
												// Non-negative ones may use the unsigned range, e.g.
												// "4294967295" gives -1.
												if (text.startsWith("-")) {
													num = Integer.parseInt(text);
												} else {
													num = parseSignedOrUnsignedInt(text, 10);
												}
												tokenBuffer.add(new IntLiteral(num));
											}
										}
									}
								}
							}
						} catch (NumberFormatException e) {
							// The reported position is one-based and points at the character that
							// ended the word.
							throw new TokenizerException(fname, lineNumber, i + 1, "Failed to parse '" + text + "': " + e.getMessage(), line);
						}
					}
					if (c == ';') {
						// Comment, we can ignore the rest of the line.
						break;
					}
					if (c == '[') {
						tokenBuffer.add(Punctuation.SQL);
					} else if (c == ']') {
						tokenBuffer.add(Punctuation.SQR);
					} else if (c == ':') {
						tokenBuffer.add(Punctuation.COLON);
					} else if (c == '\"') {
						mode = 1;
					} else if (c == '\'') {
						mode = 2;
					}
					// Whitespace, commas and the terminator are just ignored.
				} else {
					stringBuffer.append(c);
				}
			} else {
				// Reaching the terminator here means the closing quote never came.
				if (c == '\0') {
					throw new TokenizerException(fname, lineNumber, i + 1, "unterminated " + (mode == 1 ? " string literal" : " character literal"), line);
				}
				char delimiter = (mode == 1 ? '\"' : '\'');
				if (escape) {
					// Only the current delimiter can be escaped, so \' inside a string literal is
					// rejected, and so is \" inside a character literal.
					if (c == delimiter) {
						stringBuffer.append(c);
					} else if (c == 't') {
						stringBuffer.append('\t');
					} else if (c == 'n') {
						stringBuffer.append('\n');
					} else if (c == '\\') {
						stringBuffer.append('\\');
					} else if (c == '0') {
						stringBuffer.append('\0');
					} else {
						throw new TokenizerException(fname, lineNumber, i + 1, "'\\" + c + "' is not a valid escape sequence " + (mode == 1 ? "in string literal" : "in character literal"), line);
					}
					escape = false;
				} else if (c == delimiter) {
					if (mode == 1) {
						tokenBuffer.add(new StringLiteral(stringBuffer.toString()));
					} else {
						// A character literal must hold exactly one character. Extra characters
						// are rejected below.
						if (stringBuffer.length() == 0) {
							throw new TokenizerException(fname, lineNumber, i + 1, "empty character literal", line);
						}
						tokenBuffer.add(new CharLiteral(stringBuffer.charAt(0)));
					}
					stringBuffer.setLength(0);
					mode = 0;
				} else if (mode == 2 && stringBuffer.length() > 0) {
					throw new TokenizerException(fname, lineNumber, i + 1, "extra character '" + c + "' in character literal", line);
				} else if (c == '\\') {
					escape = true;
				} else {
					stringBuffer.append(c);
				}
			}
		}
		Token[] result = tokenBuffer.toArray(new Token[tokenBuffer.size()]);
		// Cleared after copying so the next line starts with no tokens.
		tokenBuffer.clear();
		return result;
	}
	
	/**
	 * Parses an input string to a number, applying a numeric base and ensures
	 * that the resulting number can be represented as either an signed or an
	 * unsigned 32 bit integer.
	 * <p>
	 * Values above the signed range are accepted and keep their bit pattern, so
	 * 0xDEADBEEF yields the same int as -559038737.
	 */
	public static int parseSignedOrUnsignedInt(String text, int base) throws NumberFormatException {
		// Parsed as a long so values up to 0xFFFFFFFF pass before the range check.
		long tmp = Long.parseLong(text, base);
		// The accepted range is -2147483648 to 4294967295. The cast keeps the low 32 bits.
		if (tmp < Integer.MIN_VALUE || tmp > 0xFFFFFFFFL)
			throw new NumberFormatException("Number not representable as 32 bit int: " + tmp);
		return (int) tmp;
	}
}
